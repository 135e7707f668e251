/*
 * Redirects each incoming broadcast to the GcmMessageHandler service through
 * WakefulBroadcastReceiver. That class holds a wake lock until the service releases it.
 */
package dk.daltario.stp.dialognet.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands them to {@link GcmMessageHandler}, keeping the device
 * awake until the handler has finished.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = new ComponentName(context, GcmMessageHandler.class);
        // setComponent changes the received intent and returns it. The same intent, with all its
        // extras, therefore starts the service.
        startWakefulService(context, intent.setComponent(component));
        setResultCode(Activity.RESULT_OK);
    }
}
