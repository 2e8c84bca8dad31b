/*
 * Pager adapter for guide pages built from drawable resource ids. Each page is a full-screen,
 * center-cropped ImageView filled through Universal Image Loader. Only the last page gets a click
 * listener, and a tap there hands control to the presenter's routeToNextScreen to leave the guide.
 */
package com.pingan.splash.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pingan.splash.presenter.SplashPresenter;

public class SplashPagerAdapter extends PagerAdapter {

    public Context context;
    public SplashPresenter presenter;
    public int[] guideImages;

    public SplashPagerAdapter(Context context, int[] images, SplashPresenter presenter) {
        this.context = context;
        this.guideImages = images;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {

        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        //设置ImageView的参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(context);
        //设置ImageView的scaletype属性
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        // This runs on every page creation. After the first call, ImageLoader keeps its existing
        // configuration and ignores further init calls.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        ImageLoader.getInstance().displayImage("drawable://" + guideImages[position], imageView);
        ((ViewPager) container).addView(imageView, 0);
        // With three images only position 2 gets the listener. With a single image, that one page
        // is the last one.
        if (position == guideImages.length - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    presenter.routeToNextScreen(context);
                }
            });
        }
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }
}
