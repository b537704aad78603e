/*
 * Tests the contact pickers and the result-code launcher against a fake contacts provider. A
 * script call starts an activity, and answer sends a result back. The client then delivers the
 * value to the delegate, asks the user to choose among several, or says there is none. The
 * provider answers contact queries with one row named after the id, and phone or email queries
 * with the DATA rows whose id matches the first selection argument. tearDown restores the US
 * locale and clears ActivityResultHub's listener so neither carries into the next test.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.jallador.m2active.client.android.contacts.ContactRecord;
import com.jallador.m2active.client.results.ActivityResultHub;
import com.jallador.m2active.client.results.ActivityResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/** Contact 1 has one number and one address, 2 has two of each, 3 has none. */
	static final String[][] DATA = { { "1", "111", "one@x.nl" }, { "2", "221", "a@x.nl" }, { "2", "222", "b@x.nl" } };

	M2ActiveClient client;
	final List<String> calls = new ArrayList<String>();
	ContactRecord contact;
	LuaTable delegate;

	@Before
	public void setUp() {
		client = Scripts.start();
		delegate = Scripts.delegate(calls, "onPhoneNumber", "onEmail", "onCancel", "onResult");
		// onContact is replaced by a function that keeps the ContactRecord, so tests read its
		// fields; a contact pick therefore adds nothing to calls.
		delegate.set("onContact", new NativeFunction() {
			@Override
			public int call(CallFrame args, int n) {
				contact = (ContactRecord) args.get(0);
				return 0;
			}
		});
		new Scripts.Provider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Contact lookups arrive on a uri whose first path segment is contacts; any other
				// uri is treated as a phone or email data query.
				if (uri.getPathSegments().get(0).equals("contacts")) {
					MatrixCursor cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
					cursor.addRow(new Object[] { uri.getLastPathSegment(), "Contact " + uri.getLastPathSegment() });
					return cursor;
				}
				MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL });
				for (String[] row : DATA)
					if (row[0].equals(args[0]))
						cursor.addRow(new Object[] { row[uri.equals(Phone.CONTENT_URI) ? 1 : 2], Phone.TYPE_HOME, null });
				return cursor;
			}
		}.register("com.android.contacts");
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.US);
		ActivityResultHub.setCurrentListener(null);
	}

	void pick(String function, int contactId) {
		Scripts.call("ContactPicker", function, delegate);
		// The picked contact is given as the contacts content uri with its id appended.
		answer(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "" + contactId)));
	}

	void answer(int resultCode, Intent data) {
		// Takes the next started activity off Robolectric's record and returns the result to it,
		// so each answer must pair with one earlier launch.
		shadowOf(client).receiveResult(shadowOf(client).getNextStartedActivity(), resultCode, data);
	}

	@Test
	public void phoneNumberPickDeliversChoosesOrSaysThereIsNone() {
		pick("pickPhoneNumber", 1);
		// Contact 1 has a single number, delivered at once without a chooser.
		assertEquals("[onPhoneNumber(111)]", calls.toString());

		pick("pickPhoneNumber", 2);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Contact 2 has two numbers, so a chooser lists them, and item 1 is 222.
		assertEquals("222", shadowOf(chooser).getItems()[1]);
		shadowOf(chooser).clickOnItem(1);
		assertEquals("[onPhoneNumber(111), onPhoneNumber(222)]", calls.toString());

		pick("pickPhoneNumber", 3);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// Contact 3 has none. Closing the message with its positive button leads to onCancel,
		// which is checked only after Scripts.idle.
		assertEquals("No phone numbers are listed for this contact.", shadowOf(message).getMessage());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Scripts.idle();
		assertEquals("onCancel()", calls.get(2));
	}

	@Test
	public void emailPickDeliversChoosesOrSaysThereIsNone() {
		pick("pickEmail", 1);
		pick("pickEmail", 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick("pickEmail", 3);
		assertEquals("No e-mail addresses are listed for this contact.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cancelling the message instead of clicking its button also ends in onCancel.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Scripts.idle();
		assertEquals("[onEmail(one@x.nl), onEmail(a@x.nl), onCancel()]", calls.toString());
	}

	@Test
	public void contactPickDeliversTheWholeContactAndCancels() {
		pick("pickContact", 2);
		assertEquals("Contact 2", contact.name);
		// Both maps are expected to keep the provider's row order, 221 before 222 and a@ before
		// b@.
		assertEquals("[221, 222]", contact.phoneNumbers.keySet().toString());
		assertEquals("Home", contact.phoneNumbers.get("221"));
		assertEquals("[a@x.nl, b@x.nl]", contact.emailAddresses.keySet().toString());

		Scripts.call("ContactPicker", "pickContact", delegate);
		// A cancelled contact pick calls only onCancel, with no arguments.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("[onCancel()]", calls.toString());
	}

	@Test
	public void requestEightGivesZeroWhenDoneAndFourWhenNot() {
		Scripts.call("ResultCodeHandler", "startActivity", Intent.ACTION_DIAL, "tel:123", delegate);
		assertEquals(Intent.ACTION_DIAL, shadowOf(client).peekNextStartedActivity().getAction());
		answer(Activity.RESULT_OK, null);
		Scripts.call("ResultCodeHandler", "startActivity", Intent.ACTION_DIAL, "tel:123", delegate);
		answer(Activity.RESULT_CANCELED, null);
		// RESULT_OK comes back to the delegate as 0 and RESULT_CANCELED as 4.
		assertEquals("[onResult(0), onResult(4)]", calls.toString());
	}

	@Test
	public void currentListenerTakesTheResultFirst() {
		final List<Integer> taken = new ArrayList<Integer>();
		ActivityResultHub.setCurrentListener(new ActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// ArrayList.add always returns true, so the listener always reports the result
				// handled and the delegate must never be called.
				return taken.add(requestCode);
			}
		});
		Scripts.call("ResultCodeHandler", "startActivity", Intent.ACTION_DIAL, "tel:123", delegate);
		answer(Activity.RESULT_OK, null);
		// The result-code launcher's request code is 8, and the current listener sees it before
		// any delegate.
		assertEquals("[8]", taken.toString());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void dialogsSpeakDutchUnderTheDutchLocale() {
		// Localizer reloads its table whenever the default language changes, so nl gives Dutch
		// texts; tearDown's reset to US makes the next test load English again.
		Locale.setDefault(new Locale("nl"));
		pick("pickPhoneNumber", 3);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bij dit contact staan geen telefoonnummers.", shadowOf(message).getMessage());
		assertEquals("Sluiten", message.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}
}
