/*
 * Holds one process-wide loader with an in-memory LRU cache of bitmaps keyed by URL, and fetches
 * missing images on a new thread. loadDrawable answers at once from the cache; otherwise it
 * returns null and later hands the downloaded image to the callback on the main thread, after
 * caching it. init must be called with a Context before loadDrawable, whose drawables use its
 * resources.
 */
package com.zy.student.jpushmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.zy.student.util.HttpUtil;

/**
 * Keeps bitmaps in a memory cache and loads remote images in the background.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity and sizeOf are both in kilobytes: one eighth of the heap limit, so a 256 MB limit
	 * allows 32768 KB of bitmaps.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An entry already present is kept, not replaced.
		if (key != null && bitmap != null && getBitmapFromMemoryCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/** reqWidth为0时按原尺寸解码 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while one more halving still leaves at least reqWidth; width
		// 1000 with reqWidth 200 goes 1, 2, 4 and decodes 250 wide.
		while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 有缓存时直接返回, 否则后台下载, 完成后回调 */
	public Drawable loadDrawable(ImageCacher.EnumImageType type, final String imageUrl, final ImageCallback callback) {
		Bitmap cached = getBitmapFromMemoryCache(imageUrl);
		// On a hit the drawable is returned and the callback is not called.
		if (cached != null) {
			return new BitmapDrawable(context.getResources(), cached);
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = HttpUtil.fetchImage(imageUrl);
				// A failed fetch ends the thread quietly: the callback is never called.
				if (bitmap == null) {
					return;
				}
				addBitmapToMemoryCache(imageUrl, bitmap);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(new BitmapDrawable(context.getResources(), bitmap), imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
