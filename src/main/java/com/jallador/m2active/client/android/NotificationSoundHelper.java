package com.jallador.m2active.client.android;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

/**
 * Sets the sound of a notification: none, the default one or a raw resource of the app.
 */
public class NotificationSoundHelper {

	/**
	 * A null sound leaves the notification as it was built.
	 */
	public static void applySound(Context context, Notification notification, String sound) {
		if (sound == null)
			return;

		int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		// getIdentifier gives 0 when no raw resource has that name, so unknown names also get the
		// default sound.
		if (!"default".equals(sound) && id != 0)
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
		else
			notification.defaults |= Notification.DEFAULT_SOUND;
	}
}
