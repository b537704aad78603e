/*
 * Drives the client's script functions through Scripts.call, the way the Lua VM would, and checks
 * their effects on Android views and services under Robolectric. The first test opens and closes
 * the sliding menu from script, by swipe and by the back key, and checks the keyboard, the content
 * offset, child resizing and argument checking. The second builds an interstitial ad from a Lua
 * config table and follows its delegate callbacks. The third checks millimetre conversion at a
 * fixed density, and each test starts its own client with Scripts.start.
 */
package com.jallador.m2active.client.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.Scripts;
import com.jallador.m2active.client.android.views.NativeView;
import com.jallador.m2active.client.script.errors.ArgumentCountException;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import scripting.lua.vm.api.LuaTable;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {
	/**
	 * Collects focus events in the first test and delegate calls in the second; JUnit makes a new
	 * instance per test method, so each test starts with an empty list.
	 */
	final List<String> calls = new ArrayList<String>();

	/**
	 * Reads the first value that SlideMenu.isOpen pushed; the asserts expect a Boolean, not a Lua
	 * number.
	 */
	static Object isOpen() {
		return Scripts.call("SlideMenu", "isOpen").getResult(0);
	}

	/**
	 * All three events share one timestamp and move 190 px to the right (x 10 to 200), far past
	 * the touch slop, so SlidingMenu's onTouchEvent sees an opening swipe on ACTION_UP.
	 */
	static void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
	}

	@Test
	public void scriptsSetOpenAndCloseTheSlideMenu() {
		M2ActiveClient client = Scripts.start();
		ViewGroup root = client.getRootView().getView();
		EditText field = new EditText(client);
		root.addView(field);
		// Given 10 by 10 layout params so the check after menu.layout can show that a layout pass
		// resized it to the root's size.
		NativeView<View> child = new NativeView<View>(new View(client));
		root.addView(child.getView(), new FrameLayout.LayoutParams(10, 10));

		// The arguments are menuView, behindWidth and behindOffset, as the error message below
		// names them; the width is in millimetres, since the content later moves by
		// Utils.mmToPx(50).
		Scripts.call("SlideMenu", "setSlideMenu", new NativeView<FrameLayout>(new FrameLayout(client)), 50.0, 10.0);
		SlidingMenu menu = client.getRootView().getSlidingMenu();
		assertEquals(Boolean.FALSE, isOpen());

		InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
		field.requestFocus();
		// The listener is attached after requestFocus, so only later focus changes are recorded
		// and the first entry must be the field losing focus.
		field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				calls.add(hasFocus ? "focus" : "blur");
			}
		});
		imm.showSoftInput(field, 0);
		Scripts.call("SlideMenu", "open");
		assertEquals(Boolean.TRUE, isOpen());
		// Opening the menu must hide the keyboard that showSoftInput just showed.
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// SlidingMenu.showMenu uses behindWidth whenever it is above zero, so the offset of 10 mm
		// plays no part here.
		assertEquals(Utils.mmToPx(50), menu.getContent().getTranslationX(), 0);

		Scripts.call("SlideMenu", "close");
		assertEquals(Boolean.FALSE, isOpen());
		assertEquals("blur", calls.get(0));

		// With sliding disabled, the same swipe must leave the menu closed; after re-enabling, it
		// must open it.
		Scripts.call("SlideMenu", "enableSliding", false);
		swipe(menu);
		assertEquals(Boolean.FALSE, isOpen());
		Scripts.call("SlideMenu", "enableSliding", true);
		swipe(menu);
		assertEquals(Boolean.TRUE, isOpen());

		// Laying out the menu runs its layout delegate, after which the 10 by 10 child must match
		// the root view's size.
		menu.layout(0, 0, 300, 400);
		assertEquals(root.getWidth(), child.getView().getWidth());
		assertEquals(root.getHeight(), child.getView().getHeight());

		// The back key is consumed (onKeyDown returns true) while the menu is open, and it closes
		// the menu.
		assertTrue(client.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Boolean.FALSE, isOpen());

		try {
			Scripts.call("SlideMenu", "setSlideMenu", child);
			fail();
		} catch (ArgumentCountException e) {
			// The count check names each expected parameter, so one argument instead of three
			// fails before any view is touched.
			assertEquals("Expected 3 argument(s) [menuView, behindWidth, behindOffset] but got 1", e.getMessage());
		}
	}

	@Test
	public void interstitialLoadsWithTheConfigAndShows() {
		Scripts.start();
		LuaTable delegate = Scripts.delegate(calls, "onAdLoaded", "onAdFailedToLoad", "onPresentScreen", "onDismissScreen");
		// A non-empty unit id lets InterstitialAd.loadAd succeed; the created ad is the first
		// value pushed.
		Object ad = Scripts.call("M2AGadInterstitial", "new", "unit-1", delegate).getResult(0);

		// Config keys are numbers 0, 1, 2, 4 and 5; no key 3 is set. The expected log shows the
		// mapping: Female becomes gender 2, and 86400.5 becomes birthday 86400000, so the fraction
		// is dropped before scaling seconds to milliseconds.
		LuaTable devices = new LuaTable(), location = new LuaTable(), extras = new LuaTable(), config = new LuaTable();
		devices.set(1.0, "device-1");
		location.set(1.0, 52.5);
		location.set(2.0, 4.5);
		extras.set("color", "red");
		extras.set("size", 2.0);
		extras.set("flag", Boolean.TRUE);
		// Per the expected log, only string-keyed string and number extras survive: the numeric
		// key 1 and the Boolean flag are left out.
		extras.set(1.0, "skipped");
		config.set(0.0, devices);
		config.set(1.0, "Female");
		config.set(2.0, location);
		config.set(4.0, 86400.5);
		config.set(5.0, extras);
		Scripts.call("M2AGadInterstitial", "loadInterstitial", ad, config);
		// InterstitialAd.loadAd logs each request under its own tag; entry 0 is this first
		// request, printed through AdRequest.toString.
		assertEquals("loadAd AdRequest{testDevices=[device-1], gender=2, birthday=86400000, location=52.5,4.5, extras={color=red, size=2.0}}",
				ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

		Scripts.call("M2AGadInterstitial", "show", ad);
		// Dismissing the ad dialog fires onAdClosed; idle then runs the work queued on the main
		// looper, so the dismissal callback reaches the delegate before the assertion.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Scripts.idle();

		// A null unit id makes loadAd fail with code 1, which the delegate receives as
		// onAdFailedToLoad(1); an empty config table is enough.
		Object failing = Scripts.call("M2AGadInterstitial", "new", null, delegate).getResult(0);
		Scripts.call("M2AGadInterstitial", "loadInterstitial", failing, new LuaTable());
		// The expected order shows the opened and closed events reaching the Lua delegate as
		// onPresentScreen and onDismissScreen.
		assertEquals("[onAdLoaded(), onPresentScreen(), onDismissScreen(), onAdFailedToLoad(1)]", calls.toString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void millimetresBecomePixelsAtTheScreenDensity() {
		Scripts.start();
		// The xhdpi qualifier gives 320 dpi; 25.4 mm is one inch, so it converts to exactly 320
		// px.
		assertEquals(320, M2ActiveClient.dpi, 0);
		assertEquals(320, Utils.mmToPx(25.4));
	}
}
