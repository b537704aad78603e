package com.jallador.m2active.client.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallador.m2active.client.core.AlarmHandler;

/**
 * Shows an alarm either as a dialog or as a status bar notification, depending on whether the main
 * activity is in the foreground.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Receives the notifications arriving because of the alarm setup
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// M2ActiveClient sets resumed in onResume and clears it in onPause and onDestroy. The
		// alarm's identifier travels as the action of the incoming intent.
		if (M2ActiveClient.resumed) {
			//display the dialog as we are in foreground
			AlarmHandler.getInstance().showAlarm(intent.getAction());
		} else {

			 Intent notificationIntent = new Intent(context,
			 M2ActiveClient.class);
			 // M2ActiveClient.handleMessageFromIntent reads this extra when the activity resumes
			 // and shows the alarm then.
			 notificationIntent.putExtra("alarmAlertID", intent.getAction());
			 // unique action so every notification gets its own pending intent
			 notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
			//don't create another app instance
			 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					      Intent.FLAG_ACTIVITY_SINGLE_TOP);

			 int notificationIcon = context.getResources().getIdentifier(
			 "icon", "drawable", context.getPackageName());
			 long when = System.currentTimeMillis();

			 String tickerText = intent.getExtras().getString("content");
			 String scheduleTitle = intent.getExtras().getString("title");
			 int notificationID = intent.getExtras().getInt("notificationID");

			 String androidSound = intent.getExtras().getString("ANDROID_SOUND");

			//holds the notification to be displayed in the status bar
			 Notification notification = new Notification(notificationIcon,
			 tickerText, when);

			//the notification is removed once the user selects it
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// The literal string "null" in the extra means no sound is configured for this alarm.
			if(androidSound.equals("null")==false){
				/**
				 * Set the sound of the notification based on the sound settings
				 */
				NotificationSoundHelper.applySound(context,notification, androidSound);
			}

			 PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
			 notificationIntent, 0);
			 notification.setLatestEventInfo(context, scheduleTitle,
			 tickerText, pendingIntent);

			 /**
			 * The notification ID is kept so the notification can be cancelled later
			 */
			 NotificationManager mManager = (NotificationManager) context
			 .getSystemService(Context.NOTIFICATION_SERVICE);
			 // Posting again with the same notificationID replaces the notification already shown
			 // under that ID.
			 mManager.notify(notificationID, notification);
		}
	}

}
