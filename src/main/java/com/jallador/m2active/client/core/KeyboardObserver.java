package com.jallador.m2active.client.core;

/**
 * Told when the soft keyboard shows and hides.
 */
public interface KeyboardObserver {
	/**
	 * Called once the soft keyboard is detected as showing.
	 */
	void onKeyboardShown();

	void onKeyboardHidden();
}
