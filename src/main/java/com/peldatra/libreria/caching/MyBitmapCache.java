/*
 * Keeps one process-wide object that holds bitmaps by string key. Every accessor is synchronized,
 * so tasks on different threads share a single LruCache.
 */
package com.peldatra.libreria.caching;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache shared by the download and thumbnail tasks, bounded to an eighth of the
 * heap. The least recently used bitmaps are dropped, never recycled, since they may still be on
 * screen.
 */
public class MyBitmapCache {
	private static MyBitmapCache instance;
	private LruCache<String, Bitmap> cache;

	private MyBitmapCache() {
		// The limit and sizeOf are both in bytes, so a 64 MB maximum heap gives an 8 MB cache. A
		// single bitmap larger than the limit is evicted by LruCache as soon as it is put.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized MyBitmapCache getInstance() {
		if (instance == null)
			instance = new MyBitmapCache();
		return instance;
	}

	public synchronized boolean contains(String key) {
		// Goes through get, so a hit also marks the entry as recently used.
		return cache.get(key) != null;
	}

	/**
	 * Returns null when the key is absent or was evicted.
	 */
	public synchronized Bitmap get(String key) {
		return cache.get(key);
	}

	/**
	 * A null bitmap is ignored.
	 */
	public synchronized void put(String key, Bitmap bmp) {
		if (bmp != null)
			cache.put(key, bmp);
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}
}
