/*
 * Drives the client through script calls under Robolectric. It starts the client, gives the slide
 * menu a view and opens it. It then creates an interstitial ad with a delegate that prints each
 * callback, loads it with a config table and shows it. Android log lines go to standard out
 * through ShadowLog.stream, next to the printed results.
 */
import android.widget.FrameLayout;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.Scripts;
import com.jallador.m2active.client.android.views.NativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import scripting.lua.vm.api.LuaTable;

/**
 * Starts the client, then plays a script's part once: mvn -q test -Dtest=Example.
 * It opens the slide menu and loads and shows an interstitial, printing results and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void example() {
		ShadowLog.stream = System.out;
		M2ActiveClient client = Scripts.start();

		Scripts.call("SlideMenu", "setSlideMenu", new NativeView<FrameLayout>(new FrameLayout(client)), 60.0, 15.0);
		Scripts.call("SlideMenu", "open");
		System.out.println("SlideMenu.isOpen() -> " + Scripts.call("SlideMenu", "isOpen").getResult(0));

		// The list's add is overridden to print each delegate call it receives instead of storing
		// it.
		List<String> printed = new ArrayList<String>() {
			@Override
			public boolean add(String call) {
				System.out.println("delegate." + call);
				return true;
			}
		};
		LuaTable delegate = Scripts.delegate(printed, "onAdLoaded", "onAdFailedToLoad", "onPresentScreen", "onDismissScreen");
		Object ad = Scripts.call("M2AGadInterstitial", "new", "example-unit", delegate).getResult(0);
		LuaTable config = new LuaTable();
		config.set(1.0, "female");
		config.set(4.0, 631152000.0);
		Scripts.call("M2AGadInterstitial", "loadInterstitial", ad, config);
		Scripts.call("M2AGadInterstitial", "show", ad);
		System.out.println("Shown: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Dismissing the dialog is what lets the dismiss callback follow, which idle then gives a
		// chance to run.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Scripts.idle();
	}
}
