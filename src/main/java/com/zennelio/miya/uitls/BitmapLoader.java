/*
 * Loads and caches images for ImageViews in chat, user avatar and icon screens, on top of the
 * xUtils BitmapUtils library. CachedBitmapUtils.display is the entry point. It checks the uri,
 * tries the shared soft-reference memory cache, then either joins a pending download for the same
 * uri through LoadResultHandler or starts one with loadFromNetwork. DownloadTaskCallback reports
 * the outcome back through notifyLoadResult, and the handler then serves every view that waited on
 * that uri. The same hashed file naming is used to locate cached files on disk, so a url always
 * maps to one storage file.
 */
package com.zennelio.miya.uitls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.UrlDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapLoader {
	/**
	 * Maps a lowercase image extension to a one-character code that is appended to cache file
	 * names. Lookups are case-sensitive, so "JPG" is not found and is passed through unchanged.
	 */
	private static Map<String, String> extensionCodes = new HashMap<String, String>();
    /**
     * Shared by getImageFile, CachedBitmapUtils and DownloadTaskCallback, so the downloaded file
     * and every later disk lookup resolve to the same name.
     */
    public static final MD5FileNameGenerator fileNameGenerator = new ZipAwareFileNameGenerator();
    
  //发送、接收聊天图片处理
	private DefaultBitmapLoadCallBack<ImageView> chatCallback;
	private DefaultBitmapLoadCallBack<ImageView> smallCallback;
	/**
	 * Keyed by uri and holding the rounded bitmaps that RoundedLoadCallBack stores and
	 * loadFromMemory reads. Values are soft references, so a key can outlive its bitmap and the
	 * lookup then misses.
	 */
	static final Map<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**缩放图片的回调*/
	public DefaultBitmapLoadCallBack<ImageView> scaleCallback = new ScaleLoadCallBack(this);

	private static BitmapDisplayConfig displayConfig = null;

	/**
	 * Stays 0 until getChatBitmapUtils reads the display width; ScaleLoadCallBack falls back to
	 * 400 until then.
	 */
	int screenWidth = 0;
	/**
	 * Created lazily by the first caching display call. A Handler built with the no-argument
	 * constructor binds to the looper of the thread that creates it.
	 */
	LoadResultHandler loadHandler = null;
	
    // 显示用户头像的BitmapUtils
    private BitmapUtils userBitmapUtils;
    ApplicationUtil application;
    private BitmapUtils utils;
    
	static {
		extensionCodes.put("jpg", "0");
		extensionCodes.put("jpeg", "0");
		extensionCodes.put("gif", "1");
		extensionCodes.put("png", "2");
	}
	
	/**
	 * Chat images get corner radius 200 and small images 150; avatar decoding is capped at 150x150
	 * pixels.
	 */
	protected BitmapLoader(ApplicationUtil app) {
		application = app;
      	chatCallback = createCallback(200);
      	smallCallback = createCallback(150);
      	
      	userBitmapUtils = createBitmapUtils(true, "miya/user", R.drawable.user_pic, R.drawable.user_pic);
      	userBitmapUtils.configDefaultBitmapMaxSize(150,
      			150);
	}
	
	public final File getImageDir() {
		File f = application.getStorageFile("miya/chat/img");
		f.mkdirs();
		return f;
	}
	
	public final File getImageFile(String uri) {
		// An absolute local path is used as is; any other uri maps to its hashed name in the chat
		// image directory, the same place CachedBitmapUtils looks for "miya/chat/img".
		if (uri.startsWith("/")) {
			return new File(uri);
		}
		return application.getStorageFile("miya/chat/img/" + fileNameGenerator.generate(uri));
	}
	
    /**
     * 获取聊天图片的图片处理callback
     */
    public final DefaultBitmapLoadCallBack<ImageView> getChatCallback() {
        return chatCallback;
    }
    
    /**
     * 获取圆角为150的图片处理callback
     */
    public final DefaultBitmapLoadCallBack<ImageView> getSmallCallback() {
        return smallCallback;
    }
	
    /**
     * 高度小于400时把图片缩放为screenWidth*screenWidth
     */
    static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth) {
        Bitmap newbmp = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // With a height of 400 or more the matrix stays identity, so createBitmap only makes a
            // same-size copy.
            if (height >= 400) {

            } else {
                // Both axes scale to screenWidth, so the result is square: 200x100 with
                // screenWidth 1080 scales by 5.4 and 10.8, giving 1080x1080.
                float scaleWidht = screenWidth * 1.0f / width;
                float scaleHeight = screenWidth * 1.0f / height;
                matrix.postScale(scaleWidht, scaleHeight);
            }
            // Any Throwable, OutOfMemoryError included, leaves the input bitmap returned unscaled.
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Throwable e) {
        }

        return newbmp;
    }
    
	private DefaultBitmapLoadCallBack<ImageView> createCallback(final int size) {
		return new RoundedLoadCallBack(this, size);
	}
	
	/**
	 * 图片转换为圆角
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, float corner) {
		Bitmap output = bitmap;
		try {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final int color = 0xFFFFFFFF;

			// An opaque white rounded rectangle is drawn as a mask. SRC_IN then keeps source
			// pixels only where the mask is opaque, so the corners become transparent. On any
			// Exception, a null bitmap included, the input is returned as is.
			Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rounded);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);
			final RectF rectF = new RectF(rect);
			paint.setColor(color);
			// 抗锯齿
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, corner, corner, paint);
			// 掩膜
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			output = rounded;
		} catch (Exception e) {

		}
		return output;
	}
	
	private BitmapUtils createBitmapUtils(boolean cache, String cacheDir,
			Integer failedBitmap, Integer loadBitmap) {
		BitmapUtils utils = new CachedBitmapUtils(cacheDir, cache);
		if (failedBitmap != null) {
			utils.configDefaultLoadFailedImage(failedBitmap);
		}
		if (loadBitmap != null) {
			utils.configDefaultLoadingImage(loadBitmap);
		}
		utils.configDownloader(new UrlDownloader());
		utils.configDiskCacheFileNameGenerator(fileNameGenerator);
		// At most three loads run at once for each BitmapUtils instance.
		utils.configThreadPoolSize(3);
		utils.configDefaultCacheExpiry(System.currentTimeMillis());
		return utils;
	}
	
    /**
     * 获取用户头像的BitmapUtils
     */
    public final BitmapUtils getUserBitmapUtils() {
        return userBitmapUtils;
    }
    
    /**
     * 获取聊天图片的BitmapUtils
     */
    public final BitmapUtils getChatBitmapUtils(Activity activity) {
        // Created only once, so the first activity's screen size caps the decode size for good;
        // later calls just fill in screenWidth while it is still 0.
        if (utils == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (screenWidth == 0) {
                screenWidth = width;
            }
            displayConfig = new BitmapDisplayConfig();
            displayConfig.setBitmapMaxSize(new BitmapSize(width, height));

            utils = createBitmapUtils(true, "miya/chat/img", R.drawable.img_default,
                    R.drawable.download_error);
            utils.configDefaultBitmapMaxSize(width, height);
        } else if (screenWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return utils;
    }
    
    /**
     * Builds a new instance on each call, with caching off. Display then skips the memory cache
     * and the pending-load grouping and always goes to the network. It shows iconId on failure and
     * has no loading image.
     */
    public final BitmapUtils getBitmapUtils(Integer iconId) {
        return createBitmapUtils(false, "miya/chat/img", iconId, null);
    }

    /**
     * Example: "jpeg" gives "0", "png" gives "2", and "webp" is returned as "webp".
     */
    public static String getExtensionCode(String extension) {
        String code = extensionCodes.get(extension);
        return code != null ? code : extension;
    }
    
	/**
	 * BitmapUtils variant whose display replaces the library's loading with the memory cache, the
	 * shared download grouping and loadFromNetwork.
	 */
	private final class CachedBitmapUtils extends BitmapUtils {
		private String subDir;

		public CachedBitmapUtils(String subDir, boolean cache) {
			super(BitmapLoader.this.application, BitmapLoader.this.application.getStorageFile(subDir).getAbsolutePath());
			this.subDir = subDir;
			this.cacheEnabled = cache;
		}

		@Override
        public final File getBitmapFileFromDiskCache(String uri) {
            if (uri.startsWith("/")) {
                return new File(uri);
            }
            return BitmapLoader.this.application.getStorageFile(subDir + "/"
                    + fileNameGenerator.generate(uri));
        }

        private boolean cacheEnabled;
		private Map<String, Object> fieldCache = new ConcurrentHashMap<String, Object>();
        
		@SuppressWarnings("unchecked")
		@Override
        public final <T extends View> void display(T imageView, String uri,
                BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
            // While paused, nothing happens at all, not even a callback.
            if (isPaused()) {
                return;
            }
            // The tag records the uri the view currently wants. Download and handler results are
            // delivered only while the tag still equals their uri, so late results for a reused
            // view are dropped.
            imageView.setTag(uri);
            if (callBack == null) {
                callBack = new DefaultBitmapLoadCallBack<T>();
            }
            // The library's private default config is cloned so that callbacks working on this
            // call's config never change the shared default.
            BitmapDisplayConfig defaultConfig = (BitmapDisplayConfig) getLibraryField("defaultDisplayConfig");
            if (config == null || config == defaultConfig) {
                config = ((BitmapDisplayConfig) defaultConfig).cloneNew();
            }
            if (uri == null || (!uri.startsWith("/") && !uri.startsWith("http://"))) {
                imageView.setTag("null");
                callBack.onLoadFailed(imageView, uri, config.getLoadFailedDrawable());
                return;
            }
            if (cacheEnabled) {
            	// A live memory-cache hit completes synchronously and ends the call.
            	if (BitmapLoader.loadFromMemory(imageView, uri, config, callBack)) {
                    return;
                }
            }
            // Chat images show the loading state. Other directories show the failed drawable as a
            // placeholder while the download runs.
            if ("miya/chat/img".equals(subDir)) {
                callBack.onLoadStarted(imageView, uri, config);
            } else {
                callBack.onLoadFailed(imageView, uri, config.getLoadFailedDrawable());
            }
            if (cacheEnabled) {
                synchronized (BitmapLoader.this) {
                    if (BitmapLoader.this.loadHandler == null) {
                    	BitmapLoader.this.loadHandler = new LoadResultHandler();
                    }
                }
                // enqueue returns true when a download for this uri is already pending, so this
                // view is served by that download's result.
                if (BitmapLoader.this.loadHandler
                        .enqueue(imageView, uri, config, callBack)) {
                    return;
                }
            }
            // Reached for the first request of a uri, or every time when caching is off.
            BitmapLoader.loadFromNetwork(BitmapLoader.this, subDir, imageView, uri, config, callBack);
        }

		// 通过反射读取BitmapUtils的私有字段并缓存
		@SuppressWarnings("unchecked")
		private <T> T getLibraryField(String field) {
        	// Values are cached by field name, but a null value is not, so it is looked up again
        	// next time. A reflection failure is printed and null is returned.
        	T value = null;
            
            try {
            	if ((value = (T) this.fieldCache.get(field)) == null) {
                	
                	Field f = BitmapUtils.class.getDeclaredField(field);
                	
                    f.setAccessible(true);
                    value = (T) f.get(this);
                    
                    this.fieldCache.put(field, value);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            return value;
        }
    }
	
	/**
	 * Groups the views waiting on each uri so that one download result serves all of them.
	 */
	private static final class LoadResultHandler<T extends View> extends Handler {
		private Map<String, List<PendingLoad<T>>> pending = new ConcurrentHashMap<String, List<PendingLoad<T>>>();
		
		@Override
		public final void handleMessage(Message msg) {
            // obj is {uri, bitmap}; what is 1 when notifyLoadResult had a bitmap and 0 when it had
            // none.
            Object[] messages = (Object[]) msg.obj;
            String uri = (String) messages[0];
            // The entry is removed first, so the next display of this uri starts a fresh download.
            List<PendingLoad<T>> waiting = this.pending.remove(uri);
            
            if (waiting != null) {
            	
            	for (PendingLoad<T> load : waiting) {
            		T view = load.viewRef.get();
            		
            		// Skips views that were collected or now show a different uri.
            		if (view != null && uri.equals(view.getTag())) {
            			if (msg.what == 0) {
            				// 从网络下载失败
            				load.callback.onLoadFailed(view, uri, load.config.getLoadFailedDrawable());
            			} else {
            				load.callback.onLoadCompleted(view, uri, (Bitmap) messages[1], load.config,
                                    BitmapLoadFrom.MEMORY_CACHE);
            			}
            		}
                }
            	
            	waiting.clear();
            }
        }
		
		/**
		 * The first caller for a uri gets false and must start the download. Its own entry is
		 * queued too, so handleMessage notifies it as well. Views are held softly, so waiting does
		 * not keep them alive.
		 */
		public final boolean enqueue(T v, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> c) {
			PendingLoad<T> pl = new PendingLoad<T>();
	        pl.viewRef = new SoftReference<T>(v);
	        pl.callback = c;
	        pl.config = config;
	        
	        List<PendingLoad<T>> waiting = this.pending.get(uri);
	        boolean ret = true;
	        if (waiting == null) {
	        	waiting = new ArrayList<PendingLoad<T>>();
	            this.pending.put(uri, waiting);
	            ret = false;
	        }
	        synchronized (waiting) {
	            waiting.add(pl);
	        }
	        return ret;
		}
	}
	private static final class PendingLoad<T extends View> {
		private SoftReference<T> viewRef;
		private BitmapDisplayConfig config;
		private BitmapLoadCallBack<T> callback;
	}
	private static final class ZipAwareFileNameGenerator extends MD5FileNameGenerator {
		@Override
		public final String generate(String url) {
			String result = super.generate(url);
			// Uses the text after the last dot anywhere in the url as the extension.
			int dotIndex = url.lastIndexOf('.');
			
			if (dotIndex != -1) {
				if ("zip".equalsIgnoreCase(url.substring(dotIndex + 1))) {
					int lastPathDotIndex = url.lastIndexOf('/');
					int realDotIndex = url.lastIndexOf('.', dotIndex - 1);
					
	                if ((realDotIndex != -1) && (realDotIndex > lastPathDotIndex)) {
	                	result = result + url.substring(realDotIndex, dotIndex);
	                } else {
	                	result = result + ".zip";
	                }
				} else {
					result = result + BitmapLoader.getExtensionCode(url.substring(dotIndex + 1));
				}
            }
	        return result;
		}
	}
	
	/**
	 * Downloads into an in-memory buffer; DownloadTaskCallback decodes it and reports the result
	 * to the view and the handler.
	 */
	static void loadFromNetwork(BitmapLoader loader, String baseDir, View view, String uri, 
			BitmapDisplayConfig config, BitmapLoadCallBack callback) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileTransfer.loadResource(new DownloadTaskCallback(loader, baseDir,
				uri, bos, view, callback, config), uri, bos);
	}

	/**
	 * A null bitmap is sent as a failure (what 0) to every view waiting on the uri.
	 */
	static void notifyLoadResult(BitmapLoader loader, String uri, Bitmap bitmap) {
        if (uri != null) {
            Message msg = new Message();
            msg.obj = new Object[] {
            	uri, bitmap
            };
            msg.what = bitmap != null ? 1 : 0;
            msg.setTarget(loader.loadHandler);
            try {
                msg.sendToTarget();
            } catch (Exception e) {
                // loadHandler尚未创建时忽略
            }
        }
    }
	
	/**
	 * Returns true only when the cached soft reference still holds a bitmap, and reports it as
	 * MEMORY_CACHE.
	 */
	private static boolean loadFromMemory(View imageView, String uri, BitmapDisplayConfig config,
			BitmapLoadCallBack callBack) {
        if (uri != null) {
            SoftReference<Bitmap> ref = bitmapCache.get(uri);
            if (ref != null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null) {
                    callBack.onLoadCompleted(imageView, uri, bitmap, config, BitmapLoadFrom.MEMORY_CACHE);
                    return true;
                }
            }
        }
        return false;
    }
}
