package com.jallador.m2active.client.android;

import android.net.Uri;

/**
 * Loads a picked image off the UI thread.
 */
class UriLoaderTask implements Runnable {
	private final M2ActiveClient client;
	private final Uri uri;

	UriLoaderTask(M2ActiveClient client, Uri uri) {
		this.client = client;
		this.uri = uri;
	}

	@Override
	public void run() {
		// The uri is held until run, so the load happens on whichever thread runs the task.
		client.pickPhotoAdaptAndScale(uri);
	}
}
