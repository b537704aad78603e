package com.jallador.m2active.client.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import com.jallador.m2active.client.script.ScriptObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/** Test helper: starts the client and plays the Lua VM's part. */
public class Scripts {

	/** Starts a new client as the launcher does. */
	public static M2ActiveClient start() {
		// The static outlives each test, so it is cleared before a new activity is built rather
		// than left from an earlier test.
		M2ActiveClient.createdClient = null;
		return Robolectric.buildActivity(M2ActiveClient.class).setup().get();
	}

	/** Runs what waits on the main looper. */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a script function as the VM does; returns the frame with what it pushed. */
	public static CallFrame call(String className, String function, Object... args) {
		// The args are both the frame's arguments and, by their length, the count the VM would
		// pass with them.
		CallFrame frame = new CallFrame(args);
		// The returned count of results is not needed here; callers read the results back with
		// getResult.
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
					// Pushes nothing, so a call from the client gets no results back.
					return 0;
				}
			});
		}
		return table;
	}

	/** A content provider of a test's own: it answers queries, and nothing else unless told. */
	public abstract static class Provider extends ContentProvider {
		public void register(String authority) {
			ProviderInfo info = new ProviderInfo();
			info.authority = authority;
			// attachInfo gives the provider the application as its context and calls onCreate
			// before queries can reach it.
			attachInfo(RuntimeEnvironment.getApplication(), info);
			ShadowContentResolver.registerProviderInternal(authority, this);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
