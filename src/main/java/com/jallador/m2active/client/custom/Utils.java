package com.jallador.m2active.client.custom;

import com.jallador.m2active.client.android.M2ActiveClient;

class Utils
{
	/**
	 * The input is treated as millimetres, so 10 at 254 dpi gives 100 pixels.
	 */
	public static int dpToPx(double dp) {
		int displayDensity = M2ActiveClient.appContext.getResources().getDisplayMetrics().densityDpi;
		
		// the value is in millimetres: 25.4 mm per inch
		return (int) (dp / 25.4 * M2ActiveClient.dpi);
	}
}
