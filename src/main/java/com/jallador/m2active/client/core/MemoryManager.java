package com.jallador.m2active.client.core;

import com.jallador.m2active.client.httpimageview.ImageCache;

/**
 * Frees what can be rebuilt when memory runs low.
 */
public class MemoryManager {
	private static final MemoryManager instance = new MemoryManager();

	public static MemoryManager getInstance() {
		return instance;
	}

	public void releaseMemory() {
		// Only the in-memory image cache is emptied; nothing else is released.
		ImageCache.getInstance().clearMemoryCache();
	}
}
