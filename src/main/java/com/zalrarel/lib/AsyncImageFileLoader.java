package com.zalrarel.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Decodes picture files off the UI thread and keeps the results, so a grid cell that comes back
 * gets its bitmap at once.
 */
public class AsyncImageFileLoader
{
	/**
	 * The keys are file paths. A soft reference lets the bitmap be reclaimed under memory
	 * pressure, and a cleared entry then counts as a miss.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback
	{
		void imageCallback(Bitmap imageBitmap, String imageFile, String imageType);
	}

	/**
	 * Returns the cached bitmap of the file, or null after starting to decode it within
	 * maxWidth x maxHeight; the callback then gets it, with imageType, on the UI thread.
	 */
	public Bitmap loadBitmap(final String file, final int maxWidth, final int maxHeight,
			final String imageType, final ImageCallback callback)
	{
		synchronized(mCache)
		{
			SoftReference<Bitmap> ref = mCache.get(file);
			// If the reference has been cleared, the file is decoded again.
			if(ref != null && ref.get() != null)
				return ref.get();
		}
		// Each miss starts its own thread, so two requests for one file before either finishes
		// both decode it.
		new Thread() {
			public void run() {
				final Bitmap bmp = BitmapUtil.getLimitBitmap(file, maxWidth, maxHeight);
				// A failed decode is not cached, so the next request tries again.
				if(bmp != null)
				{
					synchronized(mCache)
					{
						mCache.put(file, new SoftReference<Bitmap>(bmp));
					}
				}
				// The callback runs on the main looper whether or not the decode worked, with bmp
				// null on failure.
				mHandler.post(new Runnable() {
					public void run() {
						callback.imageCallback(bmp, file, imageType);
					}
				});
			}
		}.start();
		return null;
	}
}
