/*
 * Handles a tap in the e-mail chooser dialog by passing the tapped address, as a string, to the
 * contact picker, which calls the script delegate's onEmail with it.
 */
package com.jallador.m2active.client.android;

import android.content.DialogInterface;

import com.jallador.m2active.client.android.ui.ContactPicker;

/**
 * Delivers the e-mail address chosen in the chooser dialog.
 */
class EmailSelectListener implements DialogInterface.OnClickListener {
	/**
	 * The addresses in the order the dialog lists them; onClick uses the tapped position as the
	 * index.
	 */
	private final CharSequence[] items;

	EmailSelectListener(M2ActiveClient client, CharSequence[] items) {
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No label is passed along.
		ContactPicker.getInstance().deliverEmail(items[which].toString(), null);
	}
}
