/*
 * Handles each intent on the IntentService worker thread. The GCM message type decides the action:
 * send errors, server-side deletions and normal messages each post a notification showing the
 * extras, and other types are ignored. It then calls completeWakefulIntent on GcmBroadcastReceiver
 * for the intent.
 */
package pl.mirotro.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.receivers.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(String msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent launchIntent = new Intent(this, MiroTroActivity.class);
        // Tapping the notification launches MiroTroActivity, with request code and flags both
        // zero.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);
        builder.setContentIntent(contentIntent);
        // The fixed id 1 means each new notification replaces the one already shown instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The type sorts the intent into a send error, a deletion on the server or a normal
        // message.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message type is ignored.
             */
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    showNotification("Send error: " + extras.toString());
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    showNotification("Deleted messages on server: " + extras.toString());
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    // Post notification of received message.
                    Log.i("GCM Demo", "Completed work @ " + SystemClock.elapsedRealtime());
                    showNotification("Received: " + extras.toString());
                    Log.i("GCM Demo", "Received: " + extras.toString());
                    break;
            }
        }
        // Reached after handled and ignored messages alike, including intents with empty extras.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
