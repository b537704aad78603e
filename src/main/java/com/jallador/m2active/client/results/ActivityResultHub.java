package com.jallador.m2active.client.results;

/**
 * Holds the listener of the implicitly launched intent whose result is awaited.
 */
public class ActivityResultHub {
	private static ActivityResultListener currentListener;

	public static ActivityResultListener getCurrentListener() {
		return currentListener;
	}

	/**
	 * One listener at a time; setting one replaces the last, and null clears it.
	 */
	public static void setCurrentListener(ActivityResultListener listener) {
		currentListener = listener;
	}
}
