/*
 * Turns incoming GCM intents into a single status-bar notification that opens the login screen.
 * onHandleIntent runs on the IntentService worker thread. It classifies each intent by its GCM
 * message type and passes a text to sendNotification. sendNotification does nothing when the
 * notifications setting in the "MelroLia" preferences is stored as false. Every intent, handled or
 * not, ends with completeWakefulIntent.
 */
package se.gov.melrolia.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import se.gov.melrolia.R;
import se.gov.melrolia.login.LoginActivity;
import se.gov.melrolia.settings.SettingsActivity;

public class GcmIntentService extends IntentService {

    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void sendNotification(String msg) {
        Log.d("GcmIntentService", "sendNotification msg:"+msg);

        // New-message notifications can be turned off in the settings screen.
        if (!getSharedPreferences("MelroLia", Context.MODE_PRIVATE).getBoolean(SettingsActivity.KEY_NOTIFICATIONS, true)) {
            // The default of true keeps notifications on until a false value has been stored, so
            // only an explicit opt-out returns here.
            return;
        }

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens LoginActivity, so the user must sign in before reading
        // anything.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoginActivity.class), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Min Myndighetspost").setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);

        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, mBuilder.build());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("GcmIntentService", "onHandleIntent");

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // An intent without extras produces no notification, but it still falls through to
        // completeWakefulIntent below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

                sendNotification("Deleted messages on server: "
                        + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                // Only the "header" extra is shown to the user; the rest of the payload is only
                // logged.
                sendNotification(intent.getStringExtra("header"));

                Log.i("GcmIntentService", "Received: " + extras.toString());
            }
        }

        // This sits outside the checks so it runs on every path and ends the wakeful handling of
        // this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
