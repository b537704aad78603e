/*
 * Holds one script delegate, set by setDelegate, and passes resume, pause and open-url events to
 * it; each event is dropped while no delegate is set. The delegate is static, so the whole process
 * shares it, and each setDelegate call replaces it.
 */
package com.jallador.m2active.client.core;

import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/**
 * Tells the script delegate when the client resumes, pauses and is asked to open a url.
 */
public class ClientState extends ScriptObject {

	private static LuaTable delegate;

	static {
		registerClass("ClientState", ClientState.class);

		registerFunction("setDelegate", new SetDelegate());

		endRegistration();
	}

	public static void resume() {
		if (delegate != null)
			delegate.callFunction("onResume");
	}

	public static void pause() {
		if (delegate != null)
			delegate.callFunction("onPause");
	}

	public static void openUrl(String url) {
		if (delegate != null)
			delegate.callFunction("openUrl", url);
	}

	@Override
	protected String getClassName() {
		return "ClientState";
	}

	private static class SetDelegate implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (1 != n) {
				throw new ArgumentCountException(1, n, "delegate");
			}
			// nil stores null and silences later events; a value that is not a table throws
			// ClassCastException.
			delegate = (LuaTable) args.get(0);
			return 0;
		}
	}
}
