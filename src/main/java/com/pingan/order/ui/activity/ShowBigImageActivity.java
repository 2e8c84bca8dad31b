/*
 * Shows asset images full screen in a swipeable pager. AssetAdapter starts it with the asset list
 * under "order_assets" and the tapped index under "order_assets_pos". The toolbar title acts as a
 * page counter: it is set once from the starting index and again on each page selection.
 */
package com.pingan.order.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pingan.R;
import com.pingan.common.base.activity.BaseActivity;
import com.pingan.order.dto.AssetDto;
import com.pingan.order.ui.adapter.ImagePagerAdapter;

import java.util.List;

public class ShowBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener
        , View.OnClickListener {
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    private List<AssetDto> assets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bigimage);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        initToolbar("");
        viewPager = (ViewPager) findViewById(R.id.show_img_view);
    }


    @Override
    protected void initData() {
        leftClickLayout.setOnClickListener(this);
        // The asset list must be read before updateIndicator runs, because the counter text uses
        // its size.
        assets = getIntent().getParcelableArrayListExtra("order_assets");
        // When the extra is missing the index is -1, and updateIndicator then leaves the title
        // empty.
        int position = getIntent().getIntExtra("order_assets_pos", -1);
        updateIndicator(position);

        pagerAdapter = new ImagePagerAdapter(this, assets);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The start page is set after the adapter is attached, so the index refers to pages that
        // exist.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /***返回键响应*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_click:
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key uses the same exit animation as the toolbar back button in onClick.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /***更新页码*/
    public void updateIndicator(int position) {
        // The counter is 1-based: position 0 of 3 assets shows "1/3".
        if (position != -1) {
            titleTextView.setText((position + 1) + "/" + assets.size());
        }
    }
}
