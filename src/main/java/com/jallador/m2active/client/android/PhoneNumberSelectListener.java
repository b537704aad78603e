/*
 * Handles a tap in the phone-number chooser dialog by passing the tapped number, as a string, to
 * the contact picker, which calls the script delegate's onPhoneNumber with it.
 */
package com.jallador.m2active.client.android;

import android.content.DialogInterface;

import com.jallador.m2active.client.android.ui.ContactPicker;

/**
 * Delivers the phone number chosen in the chooser dialog.
 */
class PhoneNumberSelectListener implements DialogInterface.OnClickListener {
	/**
	 * The numbers in the order the dialog lists them; onClick uses the tapped position as the
	 * index.
	 */
	private final CharSequence[] items;

	PhoneNumberSelectListener(M2ActiveClient client, CharSequence[] items) {
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No label is passed along.
		ContactPicker.getInstance().deliverPhoneNumber(items[which].toString(), null);
	}
}
