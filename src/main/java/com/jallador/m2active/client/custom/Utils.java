package com.jallador.m2active.client.custom;

import com.jallador.m2active.client.android.M2ActiveClient;

class Utils
{
	/**
	 * The input is treated as millimetres, so 10 at 254 dpi gives 100 pixels.
	 */
	public static int mmToPx(double mm) {
		// the value is in millimetres: 25.4 mm per inch
		return (int) (mm / 25.4 * M2ActiveClient.dpi);
	}
}
