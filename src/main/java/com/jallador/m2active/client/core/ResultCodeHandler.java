/*
 * startActivity stores the delegate and starts an intent built from an action string and a parsed
 * uri, with request code 8. setResult passes the result code it is given to the delegate's
 * onResult. The delegate is static and each call replaces it, so only the latest request's
 * delegate hears a result.
 */
package com.jallador.m2active.client.core;

import android.content.Intent;
import android.net.Uri;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/**
 * Starts an intent for result (request code 8) and hands its result code to the script delegate:
 * 0 when it was done, 4 when not.
 */
public class ResultCodeHandler extends ScriptObject {

	private static LuaTable delegate;

	static {
		registerClass("ResultCodeHandler", ResultCodeHandler.class);

		registerFunction("startActivity", new StartActivity());

		endRegistration();
	}

	public static void setResult(int code) {
		if (delegate != null)
			delegate.callFunction("onResult", code);
	}

	@Override
	protected String getClassName() {
		return "ResultCodeHandler";
	}

	private static class StartActivity implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (3 != n) {
				// The delegate comes last here, unlike in the picker functions.
				throw new ArgumentCountException(3, n, "action", "uri", "delegate");
			}
			// Stored before the activity starts, so the result finds it.
			delegate = (LuaTable) args.get(2);
			// When no activity handles the intent, startActivityForResult throws
			// ActivityNotFoundException after the delegate is already stored.
			M2ActiveClient.getInstance().startActivityForResult(
					new Intent((String) args.get(0), Uri.parse((String) args.get(1))), 8);
			return 0;
		}
	}
}
