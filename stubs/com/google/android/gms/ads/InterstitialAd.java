/*
 * Stand-in for the Google Mobile Ads service (an ad service, not rebuilt): loading succeeds once
 * an ad unit id is set (error 1, invalid request, without one), and the shown "ad" is a plain
 * dialog whose dismissal closes it. Each request is logged.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + request);
		// Loading settles at once with no network; Google Mobile Ads loads asynchronously and
		// calls the listener later.
		loaded = adUnitId != null && adUnitId.length() > 0;
		if (loaded)
			listener.onAdLoaded();
		else
			listener.onAdFailedToLoad(1);
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		listener.onAdOpened();
		new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onAdClosed();
					}
				}).show();
	}
}
