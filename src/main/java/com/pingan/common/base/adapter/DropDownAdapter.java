/*
 * Adapter for a drop-down list of strings. Each row reuses a tagged view holder. The row at
 * selectedPosition gets the accent text colour and the check background, and every other row gets
 * the unselected colours. setSelectedPosition stores the index and triggers a redraw.
 */
package com.pingan.common.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter{
	private List<String> items;
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted before any selection is made.
	 */
	private int selectedPosition = 0;

	@Override
	public Object getItem(int position) {
		// Returns the row's String, the same value as getItemText.
		return getItemText(position);
	}

	public DropDownAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 设置选择的项
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
    	// The new value is picked up when notifyDataSetChanged makes every visible row rebind.
    	selectedPosition = position;
    	notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must be non-null from construction onward, because this is dereferenced without a
		// check.
		return items.size();
	}

	public String getItemText(int position) {
		return items.get(position);
	}

	/**
	 * Returns -1 when no entry equals text.
	 */
	public int indexOfItem(String text) {
		return items.indexOf(text);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropDownViewHolder viewHolder;
		
		// A recycled row already carries its holder in the tag, so the findViewById lookup is
		// skipped.
		if (convertView != null) {
			viewHolder = (DropDownViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_drop_down, null);
			viewHolder = new DropDownViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		bindViewHolder(position, viewHolder);

		return convertView;
	}

	private void bindViewHolder(int position, DropDownViewHolder holder) {
		holder.textView.setText(items.get(position));
		
		// With -1, no colour is applied, so a recycled row keeps whatever colours it last had. For
		// example, with selectedPosition 2, row 2 gets colorAccent on check_bg and rows 0 and 1
		// get drop_down_unselected on white.
		if (selectedPosition != -1) {
			if (this.selectedPosition == position) {
				holder.textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
				holder.textView.setBackgroundResource(R.color.check_bg);
			} else {
				holder.textView.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
				holder.textView.setBackgroundResource(R.color.common_color_white);
			}
		}
	}

	/**
	 * 下拉列表视图
	 * 
	 */
    static class DropDownViewHolder {
        public TextView textView;

        DropDownViewHolder(View layout) {
            textView = (TextView) layout.findViewById(R.id.drop_text);
        }
    }
}
