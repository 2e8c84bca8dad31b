/*
 * Wraps Universal Image Loader. init configures the library's shared ImageLoader once, and each
 * display helper then picks one of several option presets per call: default, exact scaling, a
 * fixed shop photo, or a caller-supplied placeholder. Every preset caches in memory and on disk
 * and decodes as RGB_565, which uses half the bytes per pixel of ARGB_8888. removeFromCache evicts
 * a URI from both caches, so the next display fetches it again.
 */
package com.pingan.common.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pingan.R;

public class ImageLoaderUtils {
    /**
     * Sizes in bytes: 8 * 1024 * 1024 = 8,388,608 for memory, and ten times that for disk.
     */
    private static final int MEMORY_CACHE_SIZE = 8 * 1024 * 1024;
    private static final int DISK_CACHE_SIZE = 80 * 1024 * 1024;
    private static boolean initialized = false;
    private static ImageLoader imageLoader;

    /**
     * The library getter returns the same object on every call, so every call here yields one
     * shared loader.
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (ImageLoaderUtils.class) {
                imageLoader = ImageLoader.getInstance();
            }
        }
        return imageLoader;
    }

    public static void init(final Context context) {

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        // LIFO processes the most recently requested image first.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.diskCacheSize(DISK_CACHE_SIZE);
        configBuilder.memoryCacheSize(MEMORY_CACHE_SIZE);
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(getDefaultOptions());
        // Bitmaps kept in the memory cache are decoded to at most 400 by 800 pixels.
        configBuilder.memoryCacheExtraOptions(400, 800);
        getImageLoader().init(configBuilder.build());
    }

    /**
     * The helpers below use the imageLoader field directly, and only getImageLoader sets it, so
     * init (or getImageLoader) must have run before any of them.
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(uri, imageView, options);
    }

    public static void displayImageOrFile(final String uri, ImageView imageView, boolean flag) {
//   flag为true时按本地文件路径显示
        if (flag) {
            getImageLoader().displayImage("file://" + uri, imageView);
        } else {
            getImageLoader().displayImage(uri, imageView);
        }
    }

    /**
     * Shows the shop_photo drawable while loading, when the URL is empty and when loading fails.
     */
    public static void displayImageWithDefault(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, getShopPhotoOptions());
    }

    /**
     * Scales exactly to the view size and honours EXIF rotation; the view is cleared first, so an
     * old image does not show while loading.
     */
    public static void displayImageWithListener(String url, ImageView imageView, SimpleImageLoadingListener listener) {
        imageLoader.displayImage(url, imageView, getExactScaleOptions(), listener);
    }

    public static void displayImageWithProgress(String url, ImageView imageView, int defaultImageResId,
                                                SimpleImageLoadingListener listener, ImageLoadingProgressListener progress) {
        imageLoader.displayImage(url, imageView, getPlaceholderOptions(defaultImageResId), listener, progress);
    }

    public static void displayImageWithPlaceholder(String url, ImageView imageView, int defaultImageResId) {
        imageLoader.displayImage(url, imageView, getPlaceholderOptions(defaultImageResId));
    }

    /**
     * Loads a bitmap without a target view, so the result reaches only the listener.
     */
    public static void loadImage(String url, SimpleImageLoadingListener listener) {
        imageLoader.loadImage(url, getExactScaleOptions(), listener);
    }

    public static DisplayImageOptions getDefaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getExactScaleOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public static DisplayImageOptions getShopPhotoOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.shop_photo)
                .showImageOnFail(R.mipmap.shop_photo)
                .showImageOnLoading(R.mipmap.shop_photo)
                .build();
    }

    /**
     * The view is cleared first, and the caller's drawable then shows during loading, for an empty
     * URI and on failure.
     */
    public static DisplayImageOptions getPlaceholderOptions(int defaultImageResId) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .showImageOnFail(defaultImageResId)
                .build();
    }

    /**
     * Evicts the URI from the memory cache and deletes its disk file, so the next display
     * downloads it again.
     */
    public static void removeFromCache(String uri) {
        MemoryCacheUtils.removeFromCache(uri, getImageLoader().getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, getImageLoader().getDiskCache());
    }
}
