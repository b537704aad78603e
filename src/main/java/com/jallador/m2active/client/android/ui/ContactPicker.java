/*
 * Offers scripts three functions that open the system contact picker with request codes 3, 4 and
 * 5, and each stores its delegate argument. The activity reports the outcome through
 * deliverContact, deliverPhoneNumber, deliverEmail or cancel. Each of these calls the named
 * delegate function at once on the calling thread. A new request replaces the delegate of one
 * still pending.
 */
package com.jallador.m2active.client.android.ui;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.contacts.ContactRecord;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/**
 * Lets scripts pick a contact (request 3), one of its phone numbers (4) or e-mail addresses (5);
 * the activity hands the choice back here for the script delegate.
 */
public class ContactPicker extends ScriptObject {

	private static final ContactPicker instance = new ContactPicker();

	/**
	 * Set by the last pick call; a delivery before any pick finds it null and is dropped.
	 */
	private LuaTable delegate;

	static {
		registerClass("ContactPicker", ContactPicker.class);

		// All three open the same picker; only the request code differs, and it is what tells the
		// three requests apart in the result.
		registerFunction("pickContact", new Pick(3));
		registerFunction("pickPhoneNumber", new Pick(4));
		registerFunction("pickEmail", new Pick(5));

		registerInstance(instance);

		endRegistration();
	}

	public static ContactPicker getInstance() {
		return instance;
	}

	public void deliverContact(ContactRecord record, String label) {
		callDelegate("onContact", record);
	}

	public void deliverPhoneNumber(String number, String label) {
		callDelegate("onPhoneNumber", number);
	}

	public void deliverEmail(String address, String label) {
		callDelegate("onEmail", address);
	}

	public void cancel() {
		callDelegate("onCancel");
	}

	/**
	 * Calls the delegate synchronously on the calling thread, unlike MediaPicker, which posts to
	 * the UI handler.
	 */
	private void callDelegate(String function, Object... args) {
		if (delegate != null)
			delegate.callFunction(function, args);
	}

	@Override
	protected String getClassName() {
		return "ContactPicker";
	}

	private static class Pick implements NativeFunction {
		private final int requestCode;

		Pick(int requestCode) {
			this.requestCode = requestCode;
		}

		@Override
		public int call(CallFrame args, int n) {
			if (1 != n) {
				throw new ArgumentCountException(1, n, "delegate");
			}
			// A value that is not a table throws ClassCastException here, before the picker
			// starts.
			instance.delegate = (LuaTable) args.get(0);
			// ACTION_PICK on the contacts uri lets the user choose one contact from the system
			// contacts.
			M2ActiveClient.getInstance().startActivityForResult(
					new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), requestCode);
			return 0;
		}
	}
}
