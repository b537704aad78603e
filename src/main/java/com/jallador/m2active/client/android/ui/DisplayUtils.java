package com.jallador.m2active.client.android.ui;

import android.content.res.Configuration;
import android.view.KeyEvent;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The screen's size and kind, and the keys and navigation changes that concern the root view.
 */
public class DisplayUtils {

	/**
	 * Zero until setScreenSize runs; MainView then treats any drop in height as the keyboard
	 * showing.
	 */
	static int screenWidth;
	static int screenHeight;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static boolean isTablet() {
		int size = M2ActiveClient.appContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// LARGE and XLARGE count as tablets; the size values are ordered, so >= covers both.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** BACK closes the slide menu when it shows. */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		SlidingMenu menu = M2ActiveClient.getInstance().getRootView().getSlidingMenu();
		// Returns true only when it used BACK, so every other key goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && menu != null && menu.isMenuShowing()) {
			menu.showContent();
			return true;
		}
		return false;
	}

	/** The root view takes focus only where there is a non-touch navigation. */
	public static void onNavigationChanged() {
		M2ActiveClient client = M2ActiveClient.getInstance();
		client.getRootView().getView().setFocusable(client.hasNonTouchNavigation());
	}
}
