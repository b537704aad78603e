/*
 * Initializes a fixed list of app script classes by name so that each runs its static
 * registration; a class that can't be found only logs an error, and the rest still load.
 */
package com.jallador.m2active.client.android.ui;

import com.jallador.m2active.logging.Logger;

/**
 * Loads the app's own script classes so that they register themselves.
 */
public class AppInitializer {
	private static final String TAG = AppInitializer.class.getSimpleName();

	private static final String[] APP_CLASSES = { "com.jallador.m2active.client.custom.SlideMenu",
			"com.jallador.m2active.client.custom.M2AGadInterstitial" };

	private static final AppInitializer instance = new AppInitializer();

	public static AppInitializer getInstance() {
		return instance;
	}

	public void initialize() {
		for (String name : APP_CLASSES) {
			try {
				// The true flag runs static initializers; a second initialize does not rerun them,
				// as a class initializes once per class loader.
				Class.forName(name, true, AppInitializer.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				Logger.error(TAG, "Can't load script class " + name, e);
			}
		}
	}
}
