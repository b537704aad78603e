/*
 * Checks what one launch sets up. The root view must be the content's first child, and script
 * classes must be registered. The screen must be locked to portrait, a user agent and cookie store
 * must exist, and the static createdClient must point at this activity.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.jallador.m2active.client.script.ScriptObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {

	@Test
	public void launchSetsUpTheClient() {
		M2ActiveClient client = Scripts.start();

		ViewGroup content = client.findViewById(android.R.id.content);
		assertSame(client.getRootView().getView(), content.getChildAt(0));
		assertNotNull(ScriptObject.getFunction("SlideMenu", "open"));
		assertNotNull(ScriptObject.getFunction("ClientState", "setDelegate"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, client.getRequestedOrientation());
		assertNotNull(client.getWebViewUserAgent());
		assertNotNull(client.getCookieStore());
		assertSame(client, M2ActiveClient.createdClient);
	}
}
