/*
 * Shows one full-size page per asset in a ViewPager, loading each page's picture from that asset's
 * picUrl. Pages are made on demand in instantiateItem and removed in destroyItem, and the
 * ImageView made for a page also serves as that page's key.
 */
package com.pingan.order.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pingan.common.location.ImageLoaderUtils;
import com.pingan.order.dto.AssetDto;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    public Context context;
    public List<AssetDto> assets;

    public ImagePagerAdapter(Context context, List<AssetDto> assets) {
        this.context = context;
        this.assets = assets;
    }

    @Override
    public int getCount() {

        // The pager reads this whenever it lays out pages, so the size of the list at that moment
        // decides how many pages exist.
        return assets.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // A plain identity check is enough because instantiateItem returns the page view itself as
        // the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        //设置ImageView的参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ImageView imageView = new ImageView(context);
        //设置ImageView的scaletype属性
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);
        // position indexes straight into assets, so it must stay below getCount().
        ImageLoaderUtils.displayImage(assets.get(position).picUrl, imageView, ImageLoaderUtils.getExactScaleOptions());
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

}
