/*
 * Stand-in for the Google Mobile Ads service (an ad service, not rebuilt): extra parameters of a
 * request.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import java.util.TreeMap;

public class AdMobExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		TreeMap<String, Object> values = new TreeMap<String, Object>();
		for (String key : extras.keySet())
			values.put(key, extras.get(key));
		return values.toString();
	}
}
