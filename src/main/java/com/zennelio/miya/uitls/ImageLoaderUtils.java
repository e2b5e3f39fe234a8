/*
 * Sets up and hands out the app's single Universal Image Loader instance, and builds display
 * option sets. getImageLoader builds the loader once and returns the same object afterwards. The
 * loader has an unlimited disk cache in a miya/chat/img folder and a frequency-limited memory
 * cache. The build methods only create DisplayImageOptions for callers to pass per request and do
 * not touch the shared loader.
 */
package com.zennelio.miya.uitls;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennelio.miya.activity.mi.R;

import java.io.File;

/**
 * 图片加载工具
 */
public final class ImageLoaderUtils {

    private static ImageLoader imageLoader = null;

    /**
     * Context and size count only on the first successful call; later calls return the cached
     * loader and ignore both. If creation failed, null is stored and the next call tries again.
     */
    public static ImageLoader getImageLoader(Context context, int size) {
        if (imageLoader == null) {
            imageLoader = createImageLoader(context, size);
        }
        return imageLoader;
    }

    private static ImageLoader createImageLoader(Context context, int size) {
        ImageLoader loader = null;
        try {
            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "miya/chat/img");
            // These are the defaults for every display call: a placeholder while loading and for
            // empty URIs, an error image on failure, and both caches on. RGB_565 stores two bytes
            // per pixel instead of four and drops alpha.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.download_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Decoded images are capped at size by size in memory and on disk, and memory keeps
            // only one size per URI. The memory cache gets a quarter of the heap limit; for
            // example, 64 MB when maxMemory is 256 MB.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiskCache(cacheDir))
                    .diskCacheExtraOptions(size, size, null)
                    .memoryCache(new UsingFreqLimitedMemoryCache(
                            (int) Runtime.getRuntime().maxMemory() / 4))
                    .memoryCacheExtraOptions(size, size).build();

            // This initialises the library's own singleton, so the loader returned is that shared
            // instance.
            loader = ImageLoader.getInstance();
            loader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loader;
    }

    /**
     * 创建一个自定义显示图片规则
     *
     * @param resId 默认资源ID
     * @return
     */
    public static DisplayImageOptions buildDisplayOptions(int resId) {
        // Like the defaults but without a loading placeholder; resId covers empty URIs and
        // failures.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * 创建一个自定义显示图片规则
     *
     * @param resId          默认资源ID
     * @param memeoryCache   是否内存缓存
     * @param discCacheEable 是否磁盘缓存
     * @return
     */
    public static DisplayImageOptions buildRoundedOptions(int resId, boolean memeoryCache, boolean discCacheEable) {
        // The caller decides caching, and corners are rounded with a radius of 10.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(memeoryCache)
                .cacheOnDisk(discCacheEable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
    }

    /**
     * 创建一个圆角显示图片规则
     *
     * @param memeoryCache   是否内存缓存
     * @param discCacheEable 是否磁盘缓存
     * @return
     */
    public static DisplayImageOptions buildUserPicOptions(boolean memeoryCache, boolean discCacheEable) {
        // Uses a fixed user picture fallback and a radius of 200, much rounder than the 10 above.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_pic_round)
                .showImageOnFail(R.drawable.user_pic_round)
                .cacheInMemory(memeoryCache)
                .cacheOnDisk(discCacheEable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200)).build();
    }
}
