package com.jallador.m2active.client.results;

import android.content.Intent;

/**
 * Takes the result of an activity it launched; returns true when it handled it.
 */
public interface ActivityResultListener {
	/**
	 * Return false for a requestCode this listener did not start, so the result is not counted as
	 * handled.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
