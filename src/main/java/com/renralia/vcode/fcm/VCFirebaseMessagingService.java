package com.renralia.vcode.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows each push message as a notification. A data message carries "title", "message" and
 * "reserve_id"; a notification message carries its title and body.
 */
public class VCFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "VCFirebaseMessaging";
    /** Notification id of pushes; 1 and 2 are the local notification tags. */
    private static final int PUSH_NOTIFICATION_ID = 100;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        VCLogger.debug(TAG, "onMessageReceived");
        if (message.getData() != null && !message.getData().isEmpty()) {
            DataMessageReceived(message);
        } else if (message.getNotification() != null) {
            MessageReceived(message);
        }
    }

    protected void DataMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        VCShowNotification.sendNotify(this, getPackageName(), null, data.get("title"), 0, null,
                data.get("message"), data.get("reserve_id"), PUSH_NOTIFICATION_ID, true);
    }

    protected void MessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        VCShowNotification.sendNotify(this, getPackageName(), null, notification.getTitle(), 0, null,
                notification.getBody(), PUSH_NOTIFICATION_ID, true);
    }
}
