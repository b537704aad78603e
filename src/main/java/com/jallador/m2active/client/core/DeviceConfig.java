/*
 * Reads the phone and tablet orientation settings from integer resources found by name at run time
 * through the application context.
 */
package com.jallador.m2active.client.core;

import android.content.Context;

import com.jallador.m2active.client.android.M2ActiveClient;

/**
 * The device settings shipped as integer resources.
 */
public class DeviceConfig {
	private static final DeviceConfig instance = new DeviceConfig();

	public static DeviceConfig getInstance() {
		return instance;
	}

	public int getPhoneOrientation() {
		return getSetting("phone_orientation");
	}

	public int getTabletOrientation() {
		return getSetting("tablet_orientation");
	}

	private int getSetting(String name) {
		Context context = M2ActiveClient.appContext;
		// getIdentifier returns 0 for an unknown name, and getInteger then throws
		// Resources.NotFoundException.
		return context.getResources().getInteger(
				context.getResources().getIdentifier(name, "integer", context.getPackageName()));
	}
}
