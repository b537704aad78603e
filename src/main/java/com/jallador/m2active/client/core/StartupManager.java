/*
 * initialize records the uptime and initializes each runtime script class, so its static block
 * registers it with the script registry. completeInitialization logs the time since then, and
 * shutdown clears the registry. Without initialize first, startTime is 0 and the logged time
 * counts from boot.
 */
package com.jallador.m2active.client.core;

import android.os.SystemClock;

import com.jallador.m2active.client.android.media.MediaPicker;
import com.jallador.m2active.client.android.ui.ContactPicker;
import com.jallador.m2active.client.android.ui.OptionsMenuProvider;
import com.jallador.m2active.client.push.PushMessageHandler;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.logging.Logger;

/**
 * Starts and stops the runtime: registers its script classes and times the start-up.
 */
public class StartupManager {
	private static final String TAG = StartupManager.class.getSimpleName();

	/** The runtime's own script classes; loading one runs its registration. */
	private static final Class<?>[] SCRIPT_CLASSES = { ClientState.class, OptionsMenuProvider.class,
			ResultCodeHandler.class, AlarmHandler.class, MediaPicker.class, ContactPicker.class,
			PushMessageHandler.class };

	private static long startTime;

	public static void initialize() {
		// uptimeMillis is not moved by wall-clock changes but stops during deep sleep.
		startTime = SystemClock.uptimeMillis();
		for (Class<?> cls : SCRIPT_CLASSES) {
			try {
				// A class literal does not initialize its class; forName with true does, which
				// runs the static registration.
				Class.forName(cls.getName(), true, cls.getClassLoader());
			} catch (ClassNotFoundException e) {
				Logger.error(TAG, "Can't load script class " + cls.getName(), e);
			}
		}
	}

	public static void completeInitialization() {
		Logger.info(TAG, "M2Active client started in " + (SystemClock.uptimeMillis() - startTime) + " ms");
	}

	public static void shutdown() {
		// The classes stay initialized, so a later initialize does not run their registration
		// again.
		ScriptObject.clearRegistry();
	}
}
