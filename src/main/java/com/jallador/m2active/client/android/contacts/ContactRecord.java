package com.jallador.m2active.client.android.contacts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A picked contact: its name, and its phone numbers and e-mail addresses each with its type label.
 */
public class ContactRecord {
	public String name;
	/**
	 * Keyed by the number or address, with its type label as value; insertion order is kept and
	 * duplicates collapse.
	 */
	public final Map<String, String> phoneNumbers = new LinkedHashMap<String, String>();
	public final Map<String, String> emailAddresses = new LinkedHashMap<String, String>();

	public boolean hasPhoneNumbers() {
		return !phoneNumbers.isEmpty();
	}

	public boolean hasEmailAddresses() {
		return !emailAddresses.isEmpty();
	}
}
