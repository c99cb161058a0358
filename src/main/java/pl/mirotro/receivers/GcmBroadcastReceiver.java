/*
 * Receiver that redirects the incoming intent to GcmIntentService by setting its component, starts
 * the service wakefully and reports RESULT_OK. The service receives this same intent object,
 * extras included.
 */
package pl.mirotro.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import pl.mirotro.services.GcmIntentService;

/**
 * Hands a GCM message to GcmIntentService, holding a wake lock until the service calls
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}
