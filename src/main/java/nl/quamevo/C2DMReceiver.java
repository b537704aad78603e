/*
 * Receives cloud-to-device push messages and turns their JSON payload into user-visible output. A
 * message's "payload" extra is parsed, and only an "aps" object that has an "alert" leads
 * anywhere. If the M2ActiveClient activity is marked resumed, it is started directly with the
 * payload. Otherwise a status bar notification is posted that opens it. Each registration callback
 * lazily fetches the shared PushMessageHandler and marks registration finished. A successful
 * registration also stores its id, and an error is logged.
 */
package nl.quamevo;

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
import com.jallador.m2active.client.push.PushLog;
import com.jallador.m2active.client.push.PushMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {

    /**
     * Static, so it is shared across receiver instances and keeps counting for every notification
     * posted in this process.
     */
    private static int notificationCounter = 0;
    private PushMessageHandler pushClient;

    public C2DMReceiver() {
        super(C2DMReceiver.class.toString());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        
        // Messages without a "payload" extra are ignored.
        if (extras.containsKey("payload")) {
            String payload = extras.getString("payload");
            
            processPushMessage(payload, context);
        }
    }

    public void processPushMessage(String payload, Context context)  {
        // Any JSON error, such as an unparsable payload or an "aps" that is not an object, is
        // swallowed here, so no notification is shown and nothing is logged.
        try {
          JSONObject apsDict;
          JSONObject json = new JSONObject(payload);
          
          if (json.has("aps")) {
              apsDict = json.getJSONObject("aps");
              
              String sound = null;
              
              if (apsDict.has("alert")) {
                  // The sound stays null when absent and is passed on to the sound helper as null.
                  if (apsDict.has("sound")) {
                    sound = apsDict.getString("sound");
                  }
                  
                  // The full original payload is passed along so the opened activity receives the
                  // whole JSON, not just the alert text.
                  showPushNotification(apsDict.get("alert"), payload, context, sound);
              }

              // The badge value is checked but not used
              apsDict.has("badge");
          }
        } catch (JSONException e) {}
    }
    
    private void showPushNotification(Object alert, String payload, Context context, String sound) {
        try {
            // The message stays empty if the alert is neither a string nor a JSON object, for
            // example a number.
            String message = "";
            if (alert instanceof String) {
                message = (String) alert;
            } else if (alert instanceof JSONObject) {
                message = ((JSONObject) alert).getString("body");
            }

            Intent pushIntent = new Intent(this, M2ActiveClient.class);
            pushIntent.putExtra("pushMessagePayload", payload);
            
            // A foreground client gets the payload immediately instead of a notification; NEW_TASK
            // is set because the activity is started from a non-activity context.
            if (M2ActiveClient.resumed) {
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pushIntent);
            } else {
                // Resolves the drawable named "icon" in this app's package; getIdentifier returns
                // 0 when no such resource exists.
                int id = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

                long when = System.currentTimeMillis();
                Notification pushNotification = new Notification(id, message, when);
                pushNotification.flags = Notification.FLAG_AUTO_CANCEL;
                
                PackageManager pm = getPackageManager();
                
                ApplicationInfo appInfo = null;
                
                try {
                    appInfo = pm.getApplicationInfo(getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
                }
                
                // The notification title is the application's label.
                CharSequence contentTitle = appInfo.loadLabel(pm);
                
                NotificationSoundHelper.applySound(context, pushNotification, sound);
                
                // The request code uses the counter before increment and notify uses it after, so
                // the first notification has request code 0 and id 1. Distinct request codes keep
                // each pending intent's payload extra from replacing another's under
                // FLAG_UPDATE_CURRENT.
                PendingIntent contentIntent = PendingIntent.getActivity(this, notificationCounter, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pushNotification.setLatestEventInfo(context, contentTitle, message, contentIntent);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(++notificationCounter, pushNotification);
            }
        } catch (JSONException e) {
          e.printStackTrace();
        }
    }

    /**
     * Caches the handler singleton on first use so each callback can call it.
     */
    private void loadAndroidPushService() {
        if(pushClient == null) {
            pushClient = PushMessageHandler.getInstance();
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        loadAndroidPushService();
        pushClient.registrationFinished();
        PushLog.getInstance().error("C2DM error: "+errorId);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        loadAndroidPushService();
        pushClient.registrationFinished();
        pushClient.setRegistrationId(registrationId);
    }

    @Override
    public void onUnregistered(Context context) {
        loadAndroidPushService();
        pushClient.registrationFinished();
    }
}
