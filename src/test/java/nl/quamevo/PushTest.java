/*
 * Follows push messages from the C2DM broadcast through the C2DMReceiver service into the client.
 * A payload that arrives while the client is paused is posted as a notification whose intent
 * carries the payload. One that arrives in the foreground starts the activity, which hands the
 * payload to the script delegate. Registration hands the id to the delegate, and after an error
 * another registration can start. setUp builds a fresh client and registers a delegate that
 * records into calls, so every test begins with a REGISTER service already started.
 */
package nl.quamevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMBroadcastReceiver;
import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.Scripts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final List<String> calls = new ArrayList<String>();
	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager notifications;
	ActivityController<M2ActiveClient> controller;

	@Before
	public void setUp() {
		// Clearing createdClient forces a new client per test, as Scripts.start does.
		M2ActiveClient.createdClient = null;
		controller = Robolectric.buildActivity(M2ActiveClient.class).setup();
		// The delegate records onRegistered and onPushMessage into calls; this call also starts
		// the REGISTER service that the last test checks.
		Scripts.call("PushMessageHandler", "register", "sender-1", Scripts.delegate(calls, "onRegistered", "onPushMessage"));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** C2DM's broadcast, through the app's receiver to the C2DMReceiver service. */
	void deliver(String action, String key, String value) {
		// C2DMBroadcastReceiver names the component as the package name plus ".C2DMReceiver", so
		// the assertion below holds only while the application package is the one that holds
		// C2DMReceiver.
		new C2DMBroadcastReceiver().onReceive(app, new Intent(action).putExtra(key, value));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services, so the test builds the IntentService from the
		// started intent and runs handleIntent itself, where the action decides between message
		// and registration handling.
		Robolectric.buildIntentService(C2DMReceiver.class, started).create().handleIntent();
	}

	void push(String payload) {
		deliver("com.google.android.c2dm.intent.RECEIVE", "payload", payload);
	}

	@Test
	public void backgroundPushPostsANotificationThatOpensThePayload() {
		// Pausing puts the client in the background, where a push is posted as a notification
		// instead of starting the activity.
		controller.pause();
		push("{\"aps\":{\"alert\":\"Hi\",\"sound\":\"default\"}}");
		// The second payload gives alert as a dictionary with a body instead of a plain string.
		push("{\"aps\":{\"alert\":{\"body\":\"Hello\"}}}");

		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(2, posted.size());
		// The test does not rely on the order of posted notifications; it picks the one whose text
		// is Hi.
		Notification first = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Hi") ? posted.get(0) : posted.get(1);
		assertEquals("M2Active", first.extras.getString(Notification.EXTRA_TITLE));
		// The sound value default must set the DEFAULT_SOUND bit.
		assertTrue((first.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent opens = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals("{\"aps\":{\"alert\":\"Hi\",\"sound\":\"default\"}}", opens.getStringExtra("pushMessagePayload"));
		// XOR with 1 picks the other of the two indices: 0 gives 1, and 1 gives 0.
		assertEquals("Hello", posted.get(posted.indexOf(first) ^ 1).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void foregroundPushOpensTheClientWithThePayload() {
		// The client is still resumed here, so no notification is expected; an activity start is
		// queued instead.
		push("{\"aps\":{\"alert\":\"Hi\"}}");
		assertTrue(notifications.getAllNotifications().isEmpty());
		Intent started = shadowOf(app).getNextStartedActivity();
		// The started intent reaches the client through onNewIntent, and the payload is delivered
		// to the delegate unchanged.
		controller.pause().newIntent(started).resume();
		assertEquals("[onPushMessage({\"aps\":{\"alert\":\"Hi\"}})]", calls.toString());
	}

	@Test
	public void payloadWithoutJsonApsOrAlertShowsNothing() {
		controller.pause();
		// The three payloads are: not JSON, no aps key, and an aps without alert; none may notify
		// or start the activity.
		push("not json");
		push("{\"alert\":\"Hi\"}");
		push("{\"aps\":{\"badge\":1}}");
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registrationHandsTheIdOnOrEndsOnError() {
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "id-1");
		assertEquals("[onRegistered(id-1)]", calls.toString());

		// The first registration has finished, so this one starts a service, and the next call
		// drains it from the queue.
		Scripts.call("PushMessageHandler", "register", "sender-1", Scripts.delegate(calls));
		shadowOf(app).getNextStartedService();
		Scripts.call("PushMessageHandler", "register", "sender-1", Scripts.delegate(calls));
		// A second register while one is pending must start nothing.
		assertNull("one registration at a time", shadowOf(app).getNextStartedService());
		deliver("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// An error reply is logged under the Push tag and ends the pending registration, so the
		// register below starts a service again.
		assertEquals("C2DM error: SERVICE_NOT_AVAILABLE", ShadowLog.getLogsForTag("Push").get(0).msg);
		Scripts.call("PushMessageHandler", "register", "sender-1", Scripts.delegate(calls));
		assertNotNull(shadowOf(app).getNextStartedService());
	}
}
