package com.jallador.m2active.client.android;

import com.jallador.m2active.client.script.ScriptObject;

import org.robolectric.Robolectric;

import java.util.List;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/** Test helper: starts the client and plays the Lua VM's part. */
public class Scripts {

	/** Starts a new client as the launcher does. */
	public static M2ActiveClient start() {
		M2ActiveClient.createdClient = null;
		return Robolectric.buildActivity(M2ActiveClient.class).setup().get();
	}

	/** Calls a script function as the VM does; returns the frame with what it pushed. */
	public static CallFrame call(String className, String function, Object... args) {
		CallFrame frame = new CallFrame(args);
		ScriptObject.getFunction(className, function).call(frame, args.length);
		return frame;
	}

	/** A delegate table whose functions note "name(args)" in calls. */
	public static LuaTable delegate(final List<String> calls, String... functions) {
		LuaTable table = new LuaTable();
		for (final String name : functions) {
			table.set(name, new NativeFunction() {
				@Override
				public int call(CallFrame args, int n) {
					StringBuilder text = new StringBuilder(name).append('(');
					for (int i = 0; i < n; i++)
						text.append(i > 0 ? "," : "").append(args.get(i));
					calls.add(text.append(')').toString());
					return 0;
				}
			});
		}
		return table;
	}
}
