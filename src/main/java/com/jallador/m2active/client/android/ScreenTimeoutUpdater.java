package com.jallador.m2active.client.android;

import android.view.WindowManager;

/**
 * Keeps the screen on exactly while the client does not allow it to time out.
 */
class ScreenTimeoutUpdater implements Runnable {
	private final M2ActiveClient client;

	ScreenTimeoutUpdater(M2ActiveClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		// Each run sets the flag from the client's current setting, so running it again is
		// harmless.
		if (client.getAllowScreenTimeout())
			client.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			client.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
