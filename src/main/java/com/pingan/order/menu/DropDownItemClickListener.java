/*
 * Handles a tap on a drop-down list entry: it stores the chosen position in the adapter, sets the
 * menu tab's label and closes the menu.
 */
package com.pingan.order.menu;

import android.view.View;
import android.widget.AdapterView;

import com.pingan.common.base.adapter.DropDownAdapter;
import com.pingan.common.widget.DropDownMenu;

public class DropDownItemClickListener implements AdapterView.OnItemClickListener {

    DropDownMenu menu;
    DropDownAdapter callback;
    String defaultTitle;
    String[] items;

    public DropDownItemClickListener(DropDownMenu menu,
                                     DropDownAdapter callback,
                                     String defaultTitle,
                                     String[] items) {
        this.menu = menu;
        this.callback = callback;
        this.defaultTitle = defaultTitle;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        callback.setSelectedPosition(position);
        // Position 0 shows defaultTitle instead of items[0]. Any other position indexes items
        // directly, so items must have more entries than the highest position the list can report.
        menu.setTabText(position == 0 ? defaultTitle : items[position]);
        menu.closeMenu();
    }
}
