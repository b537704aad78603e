/*
 * Stand-in for Google's C2DM client library: passes the RECEIVE and REGISTRATION broadcasts on to
 * the app's <package>.C2DMReceiver service.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
		context.startService(intent);
	}
}
