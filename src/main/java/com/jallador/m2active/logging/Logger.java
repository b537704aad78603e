/*
 * Wraps android.util.Log with one static method per level, where log and info both write at info
 * level. Debug and verbose lines are dropped until initialize() sets the shared flag from the
 * application's FLAG_DEBUGGABLE bit.
 */
package com.jallador.m2active.logging;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jallador.m2active.client.android.M2ActiveClient;

/**
 * The client's log, written to android.util.Log. Debug and verbose lines pass only once
 * initialize() has found the app debuggable.
 */
public class Logger {

	private static final Logger instance = new Logger();

	/**
	 * False by default, so debug output stays off if initialize is never called or finds a
	 * non-debuggable build.
	 */
	private static boolean debuggable = false;

	public static Logger getInstance() {
		return instance;
	}

	public void initialize() {
		debuggable = (M2ActiveClient.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void debug(String tag, String msg) {
		if (debuggable)
			Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		if (debuggable)
			Log.v(tag, msg);
	}
}
