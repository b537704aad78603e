/*
 * Tests how the client activity turns Android events into view settings, window flags and script
 * delegate calls. The events are intents, configuration changes, menu clicks and layout changes.
 * Most tests start the client through Scripts.start. They compare the toString form of the shared
 * calls list, into which delegates and observers record what they hear.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.jallador.m2active.client.core.KeyboardObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import scripting.lua.vm.api.LuaTable;

@RunWith(RobolectricTestRunner.class)
public class ActivityStateTest {
	/**
	 * JUnit builds a new instance per test, so this list starts empty each time; delegate calls
	 * land in it as name(args) strings.
	 */
	final List<String> calls = new ArrayList<String>();

	@Test
	public void deepLinkReachesTheDelegateDecodedOnce() {
		// Cleared first so no client kept in this static field from an earlier test is in the way.
		M2ActiveClient.createdClient = null;
		ActivityController<M2ActiveClient> controller = Robolectric.buildActivity(M2ActiveClient.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://host/a%20b"))).create();
		// Set after create but before start and resume, so the delegate is in place when the link
		// is handed on.
		Scripts.call("ClientState", "setDelegate", Scripts.delegate(calls, "openUrl"));
		// The extra pause and resume check that the link arrives once, and the expected string
		// shows %20 decoded to a space.
		controller.start().resume().pause().resume();
		assertEquals("[openUrl(scheme://host/a b)]", calls.toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletTakesItsOrientationAndRotationLocksToTheNaturalOne() {
		M2ActiveClient client = Scripts.start();
		// With the large qualifier the client asks for USER orientation, unlike the portrait lock
		// a default screen gets.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, client.getRequestedOrientation());
		client.enableScreenRotation(false);
		// Locking rotation here gives portrait, and enabling it again restores USER.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, client.getRequestedOrientation());
		client.enableScreenRotation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, client.getRequestedOrientation());
	}

	@Test
	public void screenStaysOnOnlyWhileTimeoutIsNotAllowed() {
		M2ActiveClient client = Scripts.start();
		client.enableAllowScreenTimeout(false);
		assertTrue((client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		client.enableAllowScreenTimeout(true);
		assertEquals(0, client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void optionsMenuListsTheTitlesAndReportsTheChoice() {
		M2ActiveClient client = Scripts.start();
		LuaTable titles = new LuaTable();
		titles.set(1.0, "Home");
		titles.set(2.0, "About");
		Scripts.call("OptionsMenu", "setMenu", titles, Scripts.delegate(calls, "onSelect"));
		RoboMenu menu = new RoboMenu(client);
		client.onPrepareOptionsMenu(menu);
		// Two titles give two items; clicking item 1, the second title, reports 2.0, a one-based
		// number passed as a double.
		assertEquals(2, menu.size());
		assertEquals("About", menu.getItem(1).getTitle());
		((RoboMenuItem) menu.getItem(1)).click();
		assertEquals("[onSelect(2.0)]", calls.toString());
	}

	@Test
	public void keyboardObserversHearTheRootViewShrinkAndGrow() {
		M2ActiveClient client = Scripts.start();
		KeyboardObserver heard = new KeyboardObserver() {
			public void onKeyboardShown() {
				calls.add("shown");
			}

			public void onKeyboardHidden() {
				calls.add("hidden");
			}
		};
		KeyboardObserver removed = new KeyboardObserver() {
			public void onKeyboardShown() {
				calls.add("removed heard it");
			}

			public void onKeyboardHidden() {
				calls.add("removed heard it");
			}
		};
		M2ActiveClient.registerSoftKeyboardObserver(heard);
		M2ActiveClient.registerSoftKeyboardObserver(removed);
		M2ActiveClient.unregisterSoftKeyboardObserver(removed);
		View root = client.getRootView().getView();
		// The first layout at 470 sets the full height. Across the shrinks to 400 and then 200,
		// exactly one shown is expected, and the return to 470 gives one hidden. The unregistered
		// observer must hear none of them.
		root.layout(0, 0, 320, 470);
		root.layout(0, 0, 320, 400);
		root.layout(0, 0, 320, 200);
		root.layout(0, 0, 320, 470);
		assertEquals("[shown, hidden]", calls.toString());
	}

	@Test
	public void navigationChangeMakesTheRootViewFocusable() {
		M2ActiveClient client = Scripts.start();
		Configuration config = new Configuration(client.getResources().getConfiguration());
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		// NAVIGATIONHIDDEN_NO makes the root view focusable, and YES makes it unfocusable again.
		client.onConfigurationChanged(config);
		assertTrue(client.getRootView().getView().isFocusable());
		config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		client.onConfigurationChanged(config);
		assertFalse(client.getRootView().getView().isFocusable());
	}
}
