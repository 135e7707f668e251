package dk.daltario.stp.dialognet.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import dk.daltario.stp.core.data.entity.push.PushEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.utils.AppConfig;

/**
 * {@code IntentService} responsible for handling GCM messages.
 */
public class GcmMessageHandler extends IntentService {

    private Handler handler;

    /**
     * Empty constructor.
     * <p/>
     * You must call the super class with a name, EXAMPLE: super("GcmIntentService")
     */
    public GcmMessageHandler() {
        // IntentService requires a name, and it is used for the worker thread.
        super("GcmMessageHandler");
    }

    /**
     * Calls {@link super#onCreate()} and creates the handler.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created on the main thread in onCreate, not on the worker thread that
        // handles intents.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Extras may be null, and then the getString call below throws; the finally block
            // still releases the wake lock.
            Bundle extras = intent.getExtras();
            // In case we don't have a user or the user cannot receive notifications, we don't continue the process.
            if (UserManager.getCurrentUser() != null && UserManager.isLoggedIn() && UserManager
                    .getCurrentUser().isCanReceivePushNotification()) {

                // In case we have a valid message and it's valid for our application
                String projectCode = extras.getString("projectCode", "unknown");
                // Messages meant for other project codes are ignored, and a missing code is read
                // as "unknown", which never matches.
                if (projectCode.equals(AppConfig.getInstance().getPushProjectCode())) {

                    String owner = extras.getString("Owner");
                    String messageText = extras.getString("Text");
                    if (!TextUtils.isEmpty(messageText)) {
                        PushEntity pushEntity = new PushEntity(messageText, owner);

                        notifyAboutPush(pushEntity);
                    }
                }
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Broadcasts the push and shows a notification that opens the home activity.
     *
     * @param pushEntity Contains message information's to display to the user.
     */
    private void notifyAboutPush(final PushEntity pushEntity) {

        // An in-app broadcast is sent first, so that open screens can react before the
        // notification is shown.
        Intent broadcastIntent = new Intent(GcmHelper.NOTIFICATION_ACTION);
        broadcastIntent.putExtra("PushEntity", pushEntity);
        sendBroadcast(broadcastIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("PushEntity", pushEntity);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its PushEntity
        // extra is replaced by the latest push.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                .setContentTitle(pushEntity.getOwner())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(pushEntity.getText()))
                .setSound(soundUri)
                .setContentText(pushEntity.getText());

        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notificationManager.notify(GcmHelper.NOTIFICATION_ID, notification);
    }

}
