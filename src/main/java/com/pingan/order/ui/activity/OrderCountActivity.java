/*
 * Shows income statistics. initData creates OrderCountPresenter and asks it to load the account
 * figures, and showAccount writes the five amounts into their text views. Three help rows each
 * load a different tip string into one shared TipsPopupWindow and show it at the bottom, anchored
 * on the title view. The close button and the back key both leave with the same slide animation.
 */
package com.pingan.order.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.order.dto.AccountDto;
import com.pingan.order.presenter.OrderCountPresenter;

public class OrderCountActivity extends BaseActivity implements View.OnClickListener {

    private OrderCountPresenter presenter;
    /**
     * One popup is reused for all three help rows; showTip replaces its text before each display.
     */
    private TipsPopupWindow tipsPopup;

    /**
     * These show, in order: unsettled, settled, accumulated, pending-order and cancelled-order
     * amounts, as filled by showAccount.
     */
    private TextView mainCount, doneCount, allCount, checkCount, notCount;
    private RelativeLayout incomeHelp, checkHelp, notHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_count);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("收入统计");
        mainCount = (TextView) findViewById(R.id.main_count);
        doneCount = (TextView) findViewById(R.id.count_done);
        allCount = (TextView) findViewById(R.id.count_all);
        checkCount = (TextView) findViewById(R.id.count_check);
        notCount = (TextView) findViewById(R.id.count_not);

        incomeHelp = (RelativeLayout) findViewById(R.id.income_help);
        checkHelp = (RelativeLayout) findViewById(R.id.check_help);
        notHelp = (RelativeLayout) findViewById(R.id.not_help);
        tipsPopup = new TipsPopupWindow(getContext());
    }

    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        incomeHelp.setOnClickListener(this);
        checkHelp.setOnClickListener(this);
        notHelp.setOnClickListener(this);

        presenter = new OrderCountPresenter(this);
        // Listeners are bound before the load starts, so the page can be closed while the figures
        // are still loading.
        presenter.loadOrderCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.income_help:
                tipsPopup.showTip(R.string.income_tips);
                tipsPopup.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.check_help:
                tipsPopup.showTip(R.string.complete_tips);
                tipsPopup.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.not_help:
                tipsPopup.showTip(R.string.fail_tips);
                tipsPopup.showAtLocation(titleTextView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.left_click:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Concatenating each amount with an empty string turns it into its default string form before
     * it is set on the view.
     */
    public void showAccount(AccountDto account) {
        mainCount.setText("" + account.unsettleAmount);
        doneCount.setText("" + account.settleAmount);
        allCount.setText("" + account.accumulationAmount);
        checkCount.setText("" + account.pendingOrderAmount);
        notCount.setText("" + account.cancelledOrderAmount);
    }
}
