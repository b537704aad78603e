package com.jallador.m2active.client.localization;

import com.jallador.m2active.client.android.M2ActiveClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

/**
 * Translates the client's texts with the table of the current language,
 * assets/localization/&lt;language&gt;.properties.
 */
public class Localizer {

	/**
	 * The language whose table is loaded; it starts null, so the first translate call always loads
	 * a table.
	 */
	private static String language;
	private static Properties table = new Properties();

	/**
	 * Synchronized so that one thread can't read the table while another swaps it for a new
	 * language.
	 */
	public static synchronized String translate(String text) {
		String current = Locale.getDefault().getLanguage();
		if (!current.equals(language)) {
			language = current;
			// A fresh table comes first, so a failed load leaves it empty rather than keeping the
			// previous language's texts.
			table = new Properties();
			try (InputStream in = M2ActiveClient.appContext.getAssets().open("localization/" + current + ".properties")) {
				table.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				// no table for this language: texts stay as they are
			}
		}
		// Without a translation, the key text itself is returned.
		return table.getProperty(text, text);
	}
}
