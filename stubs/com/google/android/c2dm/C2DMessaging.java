/*
 * Stand-in for Google's C2DM client library: asks the C2DM service for a registration id. The
 * service answers with a REGISTRATION broadcast.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(REQUEST_REGISTRATION_INTENT);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}
}
