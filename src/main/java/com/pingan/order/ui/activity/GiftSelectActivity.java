/*
 * Shows a coupon's verification code, its remaining redemption count and its gifts, lets the user
 * pick gifts, and forwards the coupon with only the picked gifts to OrderConfirmActivity. The
 * coupon comes from the intent extra coupon_info. Views are bound and data shown only when both
 * the coupon and its vasPAHCZ detail are present. GiftItemAdapter reports selection changes
 * through onSelectionChanged, which rewrites the remaining-count text.
 */
package com.pingan.order.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.log.Logger;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.widget.Spanny;
import com.pingan.order.dto.CouponDto;
import com.pingan.order.dto.VasPahczDto;
import com.pingan.order.ui.adapter.GiftItemAdapter;

import java.util.List;

/**
 * 选择礼品页面
 */
public class GiftSelectActivity extends BaseActivity implements View.OnClickListener, GiftItemAdapter.GiftSelectionListener {
    private RelativeLayout countLayout;
    private ImageView dividerImage;
    private TextView codeText;
    private TextView leaveCountText;
    private Button confirmButton;

    private RecyclerView recyclerView;
    private GiftItemAdapter adapter;
    private CouponDto coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        Logger.e("TAG_PZ", "onCreate");

        // When either check below fails, only a message is shown: initViews and initData are
        // skipped, so the view fields stay null and nothing is filled in.
        coupon = getIntent().getParcelableExtra("coupon_info");
        if (coupon == null) {
            showMessage("券码信息为空");
        } else if (coupon.vasPAHCZ == null) {
            showMessage("券码详情为空");
        } else {
            initViews();
            initData();
        }
    }

    @Override
    protected void initViews() {

        this.initToolbar("选择兑换内容");
        countLayout = (RelativeLayout) findViewById(R.id.gift_count_layout);
        dividerImage = (ImageView) findViewById(R.id.gift_divider_1);
        codeText = (TextView) findViewById(R.id.gift_code);
        leaveCountText = (TextView) findViewById(R.id.gift_leave_count);
        confirmButton = (Button) findViewById(R.id.gift_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.gift_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        showCouponInfo();
    }

    @Override
    protected void onResume() {
        Logger.e("TAG_PZ", "onResume");
        super.onResume();

    }

    /**
     * 显示兑换码相关信息
     */
    public void showCouponInfo() {
        codeText.setText(new Spanny().append("兑换码：").append(coupon.vasPAHCZ.verificationCode, new
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange))));

        // The count row becomes visible only for a positive count; for example totalCount 3 shows
        // 3次, while 0 leaves the row's visibility untouched.
        if (coupon.vasPAHCZ.totalCount > 0) {
            dividerImage.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.VISIBLE);
            leaveCountText.setText(coupon.vasPAHCZ.totalCount + "次");
        }

        adapter = new GiftItemAdapter(coupon.vasPAHCZ);
        adapter.setGiftSelectionListener(this);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public void onSelectionChanged(int remaining) {
        leaveCountText.setText(remaining + "次");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar's back area finishes with the same slide animation as the system back
            // key.
            case R.id.left_click:
                finish();
                this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case R.id.gift_confirm:
                // The selected gifts replace the coupon's gift list before the coupon is sent on
                // under the same coupon_info key, so the next screen sees only the chosen gifts.
                // With none chosen, the user stays here with a prompt.
                List<VasPahczDto.Gift> selectedGift = adapter.getSelectedGifts();
                if (selectedGift.size() > 0) {
                    coupon.vasPAHCZ.gifts = selectedGift;
                    Intent intent = new Intent(GiftSelectActivity.this, OrderConfirmActivity.class);
                    intent.putExtra("coupon_info", coupon);
                    startActivity(intent);
                    // finish removes this screen from the back stack, so returning from the
                    // confirm screen skips gift selection.
                    finish();
                    this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    showMessage("请先选择要兑换的项目");
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
