package com.zennelio.miya.uitls;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.a.b.a.c;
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

    /**
     * Singleton created on first call; later calls ignore context and size, and null is returned
     * again if creation failed.
     */
    private static ImageLoader imageLoader = null;

    public static ImageLoader getImageLoader(Context context, int size) {
        if (imageLoader == null) {
            imageLoader = createImageLoader(context, size);
        }
        return imageLoader;
    }

    private static ImageLoader createImageLoader(Context context, int size) {
        ImageLoader loader = null;
        try {
            // Disk cache lives under "miya/chat/img".
            File cacheDir = com.nostra13.universalimageloader.b.f.a(context, "miya/chat/img");
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .a(R.drawable.img_default)
                    .b(R.drawable.img_default)
                    .c(R.drawable.download_error)
                    .b(true)
                    .a(true)
                    .a(ImageScaleType.EXACTLY).a(Bitmap.Config.RGB_565)
                    .a();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .a(options)
                    .a().a(new b(cacheDir))
                    .b(size, size)
                    .a(new c(
                            (int) Runtime.getRuntime().maxMemory() / 4))
                    .a(size, size).f();

            // A failure here is logged and leaves the loader null, so callers must handle null.
            loader = ImageLoader.a();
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
        return new DisplayImageOptions.Builder()
                .b(resId)
                .c(resId)
                .a(true)
                .b(true)
                .a(Bitmap.Config.RGB_565)
                .a(ImageScaleType.EXACTLY)
                .a();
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
        return new DisplayImageOptions.Builder()
                .b(resId)
                .c(resId)
                .b(memeoryCache)
                .a(discCacheEable)
                .a(Bitmap.Config.RGB_565)
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b(10)).a();
    }

    /**
     * 创建一个圆角显示图片规则
     *
     * @param memeoryCache   是否内存缓存
     * @param discCacheEable 是否磁盘缓存
     * @return
     */
    public static DisplayImageOptions buildUserPicOptions(boolean memeoryCache, boolean discCacheEable) {
        return new DisplayImageOptions.Builder()
                .b(R.drawable.user_pic_round)
                .c(R.drawable.user_pic_round)
                .b(memeoryCache)
                .a(discCacheEable)
                .a(Bitmap.Config.RGB_565)
                .a(ImageScaleType.EXACTLY)
                .a(new com.nostra13.universalimageloader.core.b.b(200)).a();
    }
}
