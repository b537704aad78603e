/*
 * Stand-in for Google's C2DM client library (the push service is not rebuilt): the service that
 * the app's C2DMReceiver extends. It hands a RECEIVE intent to onMessage and a REGISTRATION
 * intent to onRegistered, onUnregistered or onError.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String name) {
		super(name);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null)
				onError(this, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this);
			else
				onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}
}
