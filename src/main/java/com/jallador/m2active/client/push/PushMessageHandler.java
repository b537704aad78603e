/*
 * Connects scripts to C2DM push messaging. The static block registers the script class, its
 * register function and the single instance. A script's register call stores the delegate and
 * starts a registration. The registration id and each message payload then go to the delegate's
 * onRegistered and onPushMessage functions, and both calls are skipped while no delegate is set.
 */
package com.jallador.m2active.client.push;

import com.google.android.c2dm.C2DMessaging;
import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/**
 * Registers the app for push messages and hands the registration id and each message's payload
 * to the script delegate.
 */
public class PushMessageHandler extends ScriptObject {

	private static final PushMessageHandler instance = new PushMessageHandler();

	private LuaTable delegate;

	private boolean registering = false;

	static {
		registerClass("PushMessageHandler", PushMessageHandler.class);

		registerFunction("register", new Register());

		registerInstance(instance);

		endRegistration();
	}

	public static PushMessageHandler getInstance() {
		return instance;
	}

	/** Asks C2DM for a registration id unless a registration is still running. */
	public void register(String senderId, LuaTable delegate) {
		this.delegate = delegate;
		// A second register call while one is running only replaces the delegate, so the running
		// registration reports to the newest one.
		if (!registering) {
			registering = true;
			C2DMessaging.register(M2ActiveClient.appContext, senderId);
		}
	}

	public void registrationFinished() {
		registering = false;
	}

	public void setRegistrationId(String id) {
		if (delegate != null)
			delegate.callFunction("onRegistered", id);
	}

	public static void handlePayload(String payload) {
		if (instance.delegate != null)
			instance.delegate.callFunction("onPushMessage", payload);
	}

	@Override
	protected String getClassName() {
		return "PushMessageHandler";
	}

	private static class Register implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			// Any count other than two raises ArgumentCountException naming both expected
			// parameters.
			if (2 != n) {
				throw new ArgumentCountException(2, n, "senderId", "delegate");
			}
			instance.register((String) args.get(0), (LuaTable) args.get(1));
			return 0;
		}
	}
}
