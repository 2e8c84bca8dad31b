/*
 * Shows the result of a successful coupon redemption (name, plate number, verification time and
 * code) with a fixed pending-review status, plus a horizontal strip of photo assets. The response
 * arrives as the confirm_coupon_response extra; when it is missing, nothing is shown and the asset
 * adapter is never created. Tapping the adapter's add item asks VerificationPresenter to take a
 * photo, and a successful capture result triggers compressAndUpload. Every exit path navigates to
 * the main screen instead of returning to the previous one.
 */
package com.pingan.order.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.common.location.ActivityNavigator;
import com.pingan.common.location.LocationManager;
import com.pingan.order.dto.AssetDto;
import com.pingan.order.entity.ConfirmCouponResponse;
import com.pingan.order.presenter.VerificationPresenter;
import com.pingan.order.ui.adapter.AssetAdapter;

/**
 * 已完成
 */
public class OrderCompleteActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameText;
    private TextView bandText;
    private TextView verificationTimeText;
    private TextView verificationCodeText;
    private TextView statusText;
    private Button backButton;

    public ConfirmCouponResponse confirmResponse;
    private RecyclerView assetRecycler;
    private AssetAdapter assetAdapter;
    private VerificationPresenter couponPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        confirmResponse = getIntent().getParcelableExtra("confirm_coupon_response");
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initViews() {
        this.initToolbar("消费成功");
        // The left toolbar icon is swapped for a close image, matching its use as an exit to the
        // main screen.
        this.leftImageButton.setBackgroundResource(R.mipmap.btn_close);
        nameText = (TextView) findViewById(R.id.order_name);
        bandText = (TextView) findViewById(R.id.order_band);
        verificationTimeText = (TextView) findViewById(R.id.order_verification_time);
        verificationCodeText = (TextView) findViewById(R.id.order_verification_code);
        statusText = (TextView) findViewById(R.id.order_status);
        assetRecycler = (RecyclerView) findViewById(R.id.myRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        assetRecycler.setLayoutManager(layoutManager);
        backButton = (Button) findViewById(R.id.order_back);
    }

    @Override
    protected void initData() {
        // Location updates start here and are stopped in onDestroy, so they run for the life of
        // this screen.
        LocationManager.getInstance().start();
        couponPresenter = new VerificationPresenter(this);
        leftClickLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (confirmResponse != null) {
            showResult();
        }

    }

    public void showResult() {
        nameText.setText(confirmResponse.getName());
        bandText.setText(confirmResponse.getPlateNumber());
        verificationTimeText.setText(confirmResponse.getVerificationTime());
        verificationCodeText.setText(confirmResponse.getVerificationCode());
        statusText.setText("待审核");
        assetAdapter = new AssetAdapter(this, confirmResponse.getAssets());
        assetAdapter.setListener(assetClickListener);
        assetRecycler.setAdapter(assetAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManager.getInstance().stopLocation();
        couponPresenter=null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the presenter's image-capture request code is handled; cancelled
        // captures and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == VerificationPresenter.REQUEST_IMAGE_CAPTURE) {
            couponPresenter.compressAndUpload();
        }
    }

    /**
     * Appends a local file path as a new asset's picUrl. assetAdapter exists only after showResult
     * has run, so this needs a confirm response to have been present.
     */
    public void addAsset(String filePath) {
        AssetDto asset = new AssetDto();
        asset.picUrl = filePath;
        assetAdapter.addAsset(asset);
    }

    private AssetAdapter.AddClickListener assetClickListener = new AssetAdapter.AddClickListener() {
        @Override
        public void onAddClick(View item, int position) {
            couponPresenter.takePhoto();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click:
                // Both the toolbar close area and the back button go to the main screen, as does
                // the system back key below, rather than simply finishing this screen.
                ActivityNavigator.MainNavigator.navigateToMain(this);
                break;
            case R.id.order_back:
                ActivityNavigator.MainNavigator.navigateToMain(this);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen and
        // navigateToMain decides what is shown next.
        ActivityNavigator.MainNavigator.navigateToMain(this);
    }
}
