/*
 * Shows one order, whose id comes from the intent extra "order_id" and is kept in orderIds.
 * initData starts location updates, creates VoucherPresenter and calls loadVerificationCode, and
 * showOrder fills every field from an OrderDto. A horizontal strip lists the order's assets. Its
 * add action asks the presenter to capture a photo, and a successful capture result makes the
 * presenter compress and upload it. Location updates stop in onDestroy.
 */
package com.pingan.order.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.location.LocationManager;
import com.pingan.order.dto.OrderDto;
import com.pingan.order.presenter.VoucherPresenter;
import com.pingan.order.ui.adapter.AssetAdapter;
import com.pingan.util.CommonUtils;
import com.pingan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderName, orderBand;
    private TextView verificationTime, verificationCode, statusView;

    private RelativeLayout commentLayout;
    private TextView approvedTime, approvedComment;

    private TextView paymentTime;
    private TextView pointView, commentTime, commentValue;
    private RatingBar orderStar;

    private RecyclerView recyclerView;
    private AssetAdapter assetAdapter;

    private VoucherPresenter presenter;
    /**
     * Seeded in onCreate with the order id from the intent, or -1 when the extra is missing.
     */
    public List<Long> orderIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        long orderId = getIntent().getLongExtra("order_id", -1L);
        orderIds.add(orderId);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("订单详情");
        orderName = (TextView) findViewById(R.id.order_name);
        // Limits the name to five ninths of the size CommonUtils.getBaseSize returns. Multiplying
        // before dividing keeps the integer result exact; for example, 1080 gives 600.
        orderName.setMaxWidth(CommonUtils.getBaseSize(this) * 5 / 9);
        orderBand = (TextView) findViewById(R.id.order_band);

        verificationTime = (TextView) findViewById(R.id.order_verification_time);
        verificationCode = (TextView) findViewById(R.id.order_verification_code);
        statusView = (TextView) findViewById(R.id.order_status);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        approvedTime = (TextView) findViewById(R.id.order_approved_time);
        approvedComment = (TextView) findViewById(R.id.order_approved_comment);
        paymentTime = (TextView) findViewById(R.id.order_payment_time);
        pointView = (TextView) findViewById(R.id.order_point);
        commentTime = (TextView) findViewById(R.id.comment_time);
        commentValue = (TextView) findViewById(R.id.comment_value);
        orderStar = (RatingBar) findViewById(R.id.order_star);

        recyclerView = (RecyclerView) findViewById(R.id.myRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no assets; showOrder supplies them later.
        assetAdapter = new AssetAdapter(this, null);
        assetAdapter.setListener(assetClickListener);
        recyclerView.setAdapter(assetAdapter);
    }

    @Override
    protected void initData() {
        // set click listener
        leftClickLayout.setOnClickListener(this);
        LocationManager.getInstance().start();

        presenter = new VoucherPresenter(this);
        presenter.loadVerificationCode();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManager.getInstance().stopLocation();
        presenter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the presenter's capture request triggers compression and
        // upload. Cancelled or unrelated results do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VoucherPresenter.REQUEST_IMAGE_CAPTURE:
                    presenter.compressAndUpload();
                    break;
            }
        }
    }

    private AssetAdapter.AddClickListener assetClickListener = new AssetAdapter.AddClickListener() {

        @Override
        public void onAddClick(View v, int position) {
            // The position is ignored; any add click starts a capture.
            presenter.capturePhoto();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Copies the order fields straight into their views. The status is shown through its enum
     * value, and the payment term and the comment block are the only parts with extra handling.
     */
    public void showOrder(OrderDto order) {
        orderName.setText(order.serviceName);
        orderBand.setText(order.plateNumber);
        verificationTime.setText(order.createDt);
        verificationCode.setText(order.verificationCode);
        statusView.setText(order.status.getValue());

        approvedTime.setText(order.approvedDt);
        approvedComment.setText(order.approvedComment);

        StringBuilder paymentTerm = new StringBuilder();
        if (StringUtils.isNotEmpty(order.paymentTerm)) {
            // A term in year.month form has its dot replaced by the year character and the month
            // character appended. An empty term leaves the label blank.
            paymentTerm.append(order.paymentTerm.replace(".", "年")).append("月");
        }
        paymentTime.setText(paymentTerm.toString());

        // The comment block is made visible only when the comment text is non-empty. The score is
        // shown both as text and as the star rating.
        if (!order.comment.comment.equals("")) {
            commentLayout.setVisibility(View.VISIBLE);
            pointView.setText(order.comment.score + "");
            commentTime.setText(order.comment.createDt);
            commentValue.setText(order.comment.comment);
            orderStar.setRating(order.comment.score);
        }

        // Replaces the strip's assets and redraws it.
        assetAdapter.setAssets(order.assets);
        assetAdapter.notifyDataSetChanged();
    }

}
