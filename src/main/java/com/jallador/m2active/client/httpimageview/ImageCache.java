/*
 * Holds decoded bitmaps in a least-recently-used memory cache keyed by uri and sized in bytes;
 * MediaItem fills it and MemoryManager empties it.
 */
package com.jallador.m2active.client.httpimageview;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The bitmaps kept in memory, by uri, up to an eighth of the heap.
 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	/**
	 * The budget is an eighth of the maximum heap: 256 MB gives 32 MB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts entries in bytes to match the budget; a 1000x1000 ARGB_8888 bitmap counts
			// 4,000,000.
			return bitmap.getByteCount();
		}
	};

	public static ImageCache getInstance() {
		return instance;
	}

	public Bitmap get(String uri) {
		return memoryCache.get(uri);
	}

	public void put(String uri, Bitmap bitmap) {
		memoryCache.put(uri, bitmap);
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}
}
