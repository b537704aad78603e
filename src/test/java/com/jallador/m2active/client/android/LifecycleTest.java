/*
 * Drives one client through pause, resume and destroy. It checks that a lifecycle listener and the
 * script delegate hear each step in order, that pausing hides the soft keyboard, and that
 * destroying calls System.exit(0). A SecurityManager turns that exit into an exception, so the
 * test can assert on it and go on.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Alone in its class: destroying the client ends the script registry and the process. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	final List<String> calls = new ArrayList<String>();

	@Test
	public void lifecycleReachesListenersAndDelegate() {
		M2ActiveClient.createdClient = null;
		ActivityController<M2ActiveClient> controller = Robolectric.buildActivity(M2ActiveClient.class).setup();
		M2ActiveClient client = controller.get();
		Scripts.call("ClientState", "setDelegate", Scripts.delegate(calls, "onPause", "onResume"));
		client.addLifecycleListener(new LifecycleListener() {
			public void onActivityResumed() {
				calls.add("resumed");
			}

			public void onActivityPaused() {
				calls.add("paused");
			}

			public void onActivityDestroyed() {
				calls.add("destroyed");
			}
		});
		InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(client.getRootView().getView(), 0);
		// The keyboard is shown and the client told of it, so the pause below has an open keyboard
		// to hide.
		M2ActiveClient.notifyKeyboardShowing();

		controller.pause();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		controller.resume();

		SecurityManager exitTrap = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Every other permission check passes, so installing the trap changes nothing but
			// exit.
			@Override
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(exitTrap);
		try {
			controller.pause().stop().destroy();
			fail("onDestroy ends the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Removed in finally so the trap never outlives this test, even if the assertion
			// fails.
			System.setSecurityManager(null);
		}
		// At each step the listener hears it before the delegate; destroy is heard only by the
		// listener here.
		assertEquals("[paused, onPause(), resumed, onResume(), paused, onPause(), destroyed]", calls.toString());
	}
}
