/*
 * A vertical layout whose first child is a tab label created in code; tapping the tab toggles
 * every other child between visible and gone. Children declared in XML are added after the tab and
 * hidden by onFinishInflate, so the menu starts closed.
 */
package com.pingan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉菜单：第一个子控件是代码创建的标签，点击标签展开/收起菜单；
 * 布局中声明的其余子控件为菜单内容，默认收起。
 */
public class DropDownMenu extends LinearLayout {

    private TextView tabTextView;
    private boolean menuShowing = false;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        tabTextView = new TextView(context);
        tabTextView.setGravity(Gravity.CENTER);
        // Converts 10dp to pixels and truncates the result: at density 1.5 this gives 15px.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tabTextView.setPadding(padding, padding, padding, padding);
        tabTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击标签切换菜单
                menuShowing = !menuShowing;
                updateMenu();
            }
        });
        addView(tabTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hides the XML children, which do not exist yet while the constructor runs.
        updateMenu();
    }

    /**
     * 设置标签文字
     */
    public void setTabText(String text) {
        tabTextView.setText(text);
    }

    /**
     * 收起菜单
     */
    public void closeMenu() {
        menuShowing = false;
        updateMenu();
    }

    // 标签以外的子控件按菜单状态显示或隐藏
    private void updateMenu() {
        // The tab is matched by reference, so it always stays visible. Children added later in
        // code keep their own visibility until the next toggle or closeMenu.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != tabTextView) {
                child.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
            }
        }
    }
}
