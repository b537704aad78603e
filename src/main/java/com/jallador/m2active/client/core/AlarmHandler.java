/*
 * setAlarm stores an alarm's title and content in the alarms preferences under the keys id.title
 * and id.content. It then schedules a wake-up broadcast to AlarmBroadcastReceiver that carries the
 * same texts. showAlarm later reads those keys back by id and shows them in a dialog on the client
 * activity. The id is also the intent action, so setting the same id again replaces the pending
 * alarm.
 */
package com.jallador.m2active.client.core;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jallador.m2active.client.android.AlarmBroadcastReceiver;
import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.localization.Localizer;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;
import com.jallador.m2active.logging.Logger;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.NativeFunction;

/**
 * Schedules the script's alarms and shows an alarm that went off. The title and content of each
 * alarm are kept under its id.
 */
public class AlarmHandler extends ScriptObject {
	private static final String TAG = AlarmHandler.class.getSimpleName();

	private static final AlarmHandler instance = new AlarmHandler();

	static {
		registerClass("AlarmHandler", AlarmHandler.class);

		registerFunction("setAlarm", new SetAlarm());

		registerInstance(instance);

		endRegistration();
	}

	public static AlarmHandler getInstance() {
		return instance;
	}

	private static SharedPreferences getAlarms() {
		return M2ActiveClient.appContext.getSharedPreferences("alarms", Context.MODE_PRIVATE);
	}

	public void setAlarm(String id, long epochSeconds, String title, String content, String sound) {
		Context context = M2ActiveClient.appContext;
		// commit writes synchronously, so the texts are stored before the alarm is scheduled.
		getAlarms().edit().putString(id + ".title", title).putString(id + ".content", content).commit();

		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction(id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// Equal ids give the same notification id.
		intent.putExtra("notificationID", id.hashCode());
		// A null sound is sent as the string null.
		intent.putExtra("ANDROID_SOUND", sound == null ? "null" : sound);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Scripts give epoch seconds and AlarmManager takes milliseconds, so 60 becomes 60000.
		// Request code 0 is shared, the action keeps alarms apart, and FLAG_UPDATE_CURRENT
		// refreshes the extras of a reused id.
		alarmManager.set(AlarmManager.RTC_WAKEUP, epochSeconds * 1000L,
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void showAlarm(String id) {
		SharedPreferences alarms = getAlarms();
		// An id with no stored title is only logged.
		if (!alarms.contains(id + ".title")) {
			Logger.warn(TAG, "Unknown alarm " + id);
			return;
		}
		// The keys stay stored after showing, so the same id can be shown again.
		new AlertDialog.Builder(M2ActiveClient.getInstance())
				.setTitle(alarms.getString(id + ".title", null))
				.setMessage(alarms.getString(id + ".content", null))
				.setPositiveButton(Localizer.translate("Dismiss"), null)
				.show();
	}

	@Override
	protected String getClassName() {
		return "AlarmHandler";
	}

	private static class SetAlarm implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (5 != n) {
				throw new ArgumentCountException(5, n, "id", "time", "title", "content", "sound");
			}
			// Script numbers are Doubles; longValue drops any fraction of a second.
			instance.setAlarm((String) args.get(0), ((Double) args.get(1)).longValue(),
					(String) args.get(2), (String) args.get(3), (String) args.get(4));
			return 0;
		}
	}
}
