/*
 * Receives C2DM push intents and forwards registration results to the PushMessageHandler. A
 * message's "payload" extra is parsed as JSON, and an "aps" object with an "alert" yields the text
 * and optional sound for showPushNotification. If M2ActiveClient.resumed is true, the payload is
 * handed straight to the activity; otherwise a notification carrying the payload is posted.
 * Registration, unregistration and errors all call registrationFinished on the lazily fetched
 * handler.
 */
package com.jallador.m2active.client.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.NotificationSoundHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
    private PushMessageHandler pushService;
    /**
     * Shared by all receivers in the process and bumped for every posted notification, so each
     * notification gets its own ID and does not replace an earlier one.
     */
    private static int notificationId   =   0;

    public C2DMReceiver() {
        // The base receiver is given this class's toString as its name.
        super(C2DMReceiver.class.toString());

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // Messages without a "payload" extra are ignored.
        if (data.containsKey("payload")) {
            this.processPushMessage(data.getString("payload"), context);
        }
    }

    public void processPushMessage(String payload, Context context) {
        try {
            JSONObject payloadJSON = new JSONObject(payload);

            // The expected shape is {"aps": {"alert": ..., "sound": ...}}; without "aps" or
            // "alert" nothing is shown.
            if (payloadJSON.has("aps")) {

                JSONObject apsObj = payloadJSON.getJSONObject("aps");

                if (apsObj.has("alert")) {

                    // the sound name selects a different notification sound
                    String soundName = null;
                    if(apsObj.has("sound")) {
                        soundName   =   apsObj.getString("sound");
                    }

                    showPushNotification(apsObj.get("alert"), payload, context, soundName);
                }

                if(apsObj.has("badge")) {

                }
            }

        } catch (JSONException e) {
            // payloads that are not valid JSON are ignored
        }
    }

    private void showPushNotification(Object message, String payload, Context context, String sound) {
        try {

            // The alert may be a plain string or an object whose "body" holds the text, and any
            // other type leaves the text empty. An object without "body" throws a JSONException,
            // which is caught below, so nothing is shown.
            String msgString    =   "";

            if(message instanceof String) {
                msgString   =   (String)message;
            }
            else if(message instanceof JSONObject) {
                msgString   =   ((JSONObject)message).getString("body");
            }

            Intent notificationIntent = new Intent(this,  M2ActiveClient.class);
            // The full payload rides on the intent, so the activity can read it under
            // "pushMessagePayload".
            notificationIntent.putExtra("pushMessagePayload", payload);

            // When the client is resumed, the payload goes straight to it and no notification is
            // posted.
            if (M2ActiveClient.resumed) {
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notificationIntent);
            }
            else {
                // Get resource
                int icon = context.getResources().getIdentifier(
                        "icon", "drawable",
                        context.getPackageName());

                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, msgString, when);
                // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                PackageManager manager = this.getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = manager.getApplicationInfo(this.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                CharSequence appName = info.loadLabel(manager);

                NotificationSoundHelper.applySound(context, notification, sound);

                // FLAG_UPDATE_CURRENT with the counter as request code keeps a separate
                // PendingIntent per notification. For the first one the request code is 0 and,
                // after the increment below, the notification ID is 1.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notification.setLatestEventInfo(context,
                        appName, msgString, pendingIntent);

                NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationId++;
                mManager.notify(notificationId, notification);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the PushMessageHandler singleton once and caches it on this receiver.
     */
    private void loadAndroidPushService() {
        if(this.pushService == null) {
            this.pushService = PushMessageHandler.getInstance();
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        this.loadAndroidPushService();
        // An error still ends the registration attempt before it is logged.
        this.pushService.registrationFinished();
        PushLog.getInstance().error("C2DM error: " + errorId);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        this.loadAndroidPushService();
        this.pushService.registrationFinished();
        // registrationFinished is called before the new ID is stored.
        this.pushService.setRegistrationId(registrationId);
    }

    @Override
    public void onUnregistered(Context context) {
        this.loadAndroidPushService();
        this.pushService.registrationFinished();
    }
}
