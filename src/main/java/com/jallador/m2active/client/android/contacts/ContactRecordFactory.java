/*
 * Builds a ContactRecord for the contact at a cursor row. It reads the id and display name from
 * that row, then runs two further queries on the contacts provider, one for the phone rows and one
 * for the e-mail rows of that id. Each value is stored with its localized type label. One shared
 * instance serves all callers, and both the queries and the labels go through the static
 * application context of the client.
 */
package com.jallador.m2active.client.android.contacts;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.jallador.m2active.client.android.M2ActiveClient;

/**
 * Reads a picked contact, with its phone numbers and e-mail addresses, from the contacts provider.
 */
public class ContactRecordFactory {
	private static final ContactRecordFactory instance = new ContactRecordFactory();

	public static ContactRecordFactory getInstance() {
		return instance;
	}

	/** The contact at the cursor's current row. */
	public ContactRecord fromCursor(Cursor cursor) {
		// The id selects the phone and e-mail rows below; getColumnIndexOrThrow throws
		// IllegalArgumentException when the cursor lacks a column.
		String id = cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID));
		ContactRecord record = new ContactRecord();
		record.name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

		// Gives the localized type labels; for a custom type, getTypeLabel returns the text of the
		// LABEL column.
		Resources res = M2ActiveClient.appContext.getResources();
		// try-with-resources closes each cursor, and a null cursor just yields no entries. Numbers
		// are map keys, so a number listed twice keeps its first position but the label of its
		// last row.
		try (Cursor phones = query(Phone.CONTENT_URI, Phone.CONTACT_ID, id)) {
			while (phones != null && phones.moveToNext())
				record.phoneNumbers.put(phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)),
						Phone.getTypeLabel(res, phones.getInt(phones.getColumnIndexOrThrow(Phone.TYPE)),
								phones.getString(phones.getColumnIndexOrThrow(Phone.LABEL))).toString());
		}
		try (Cursor emails = query(Email.CONTENT_URI, Email.CONTACT_ID, id)) {
			while (emails != null && emails.moveToNext())
				record.emailAddresses.put(emails.getString(emails.getColumnIndexOrThrow(Email.ADDRESS)),
						Email.getTypeLabel(res, emails.getInt(emails.getColumnIndexOrThrow(Email.TYPE)),
								emails.getString(emails.getColumnIndexOrThrow(Email.LABEL))).toString());
		}
		return record;
	}

	private static Cursor query(Uri uri, String contactIdColumn, String id) {
		ContentResolver resolver = M2ActiveClient.appContext.getContentResolver();
		// Selects the rows whose contact-id column equals id, bound as an argument; a null
		// projection returns all columns and a null sort order leaves the order to the provider.
		return resolver.query(uri, null, contactIdColumn + " = ?", new String[] { id }, null);
	}
}
