/*
 * Tests the alarm path from a script's setAlarm call to what the user sees. In the foreground that
 * is a dialog. In the background it is a notification whose tap brings the client back and then
 * shows the same dialog. setUp clears the static client and builds a fully set-up activity for
 * each test. setAndFire schedules through the script and fires through Robolectric's AlarmManager
 * shadow.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<M2ActiveClient> controller;

	@Before
	public void setUp() {
		M2ActiveClient.createdClient = null;
		controller = Robolectric.buildActivity(M2ActiveClient.class).setup();
	}

	/** Sets the alarm as a script does, then fires it as AlarmManager does at its time. */
	void setAndFire(String id, String sound) throws Exception {
		// The time goes in as seconds: 2000000000.0 must come out scheduled at 2000000000000
		// milliseconds, a factor of 1000.
		Scripts.call("AlarmHandler", "setAlarm", id, 2000000000.0, "Meeting", "Room 4", sound);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(2000000000000L, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		// Runs what firing queued, so the dialog or notification is there when the caller checks.
		Scripts.idle();
	}

	static void assertDialogShowsTheAlarm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Meeting", shadowOf(dialog).getTitle());
		assertEquals("Room 4", shadowOf(dialog).getMessage());
	}

	@Test
	public void alarmInForegroundShowsTheDialog() throws Exception {
		setAndFire("a1", null);
		assertDialogShowsTheAlarm();
	}

	@Test
	public void alarmInBackgroundNotifiesAndTheTapShowsTheDialog() throws Exception {
		controller.pause();
		setAndFire("a1", "chime");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the alarm id's hashCode.
		Notification notification = shadowOf(manager).getNotification("a1".hashCode());
		assertEquals("Meeting", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Room 4", notification.extras.getString(Notification.EXTRA_TEXT));
		// A non-null sound turns on DEFAULT_SOUND; the later a2 alarm, set with null, must have
		// neither that default nor a sound uri.
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		// While the client is paused, no dialog may appear before the notification is tapped.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(M2ActiveClient.class.getName(), tap.getComponent().getClassName());
		// The tap's intent must target the client activity, and delivering it and then resuming is
		// what shows the dialog.
		controller.newIntent(tap).resume();
		assertDialogShowsTheAlarm();

		controller.pause();
		setAndFire("a2", null);
		Notification silent = shadowOf(manager).getNotification("a2".hashCode());
		assertEquals(0, silent.defaults & Notification.DEFAULT_SOUND);
		assertNull(silent.sound);
	}

	@Test
	public void unknownAlarmOnlyLogs() {
		// An alarmAlertID the handler never set shows no dialog and writes one line under the
		// AlarmHandler tag.
		controller.newIntent(new Intent().putExtra("alarmAlertID", "unknown")).pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Unknown alarm unknown", ShadowLog.getLogsForTag("AlarmHandler").get(0).msg);
	}
}
