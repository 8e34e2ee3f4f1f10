package com.mirator.mes.asyncimage;

import android.util.SparseBooleanArray;

/**
 * Registry of the image caches; each cache id is registered once, with whether it keeps images
 * in memory.
 */
public class AsyncImageRegistry {
	private static AsyncImageRegistry sInstance;

	private SparseBooleanArray mCaches = new SparseBooleanArray();

	/**
	 * Created on first use. Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized AsyncImageRegistry getInstance() {
		if (sInstance == null) {
			sInstance = new AsyncImageRegistry();
		}
		return sInstance;
	}

	public void registerCache(int cacheId, boolean useMemoryCache) {
		// Registering the same id again replaces its memory-cache flag.
		mCaches.put(cacheId, useMemoryCache);
	}
}
