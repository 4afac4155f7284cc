/*
 * Lets the base messaging service handle each message, then keeps the text of the latest one. One
 * hook takes the "message" data entry and the other takes the notification body.
 */
package com.renralia.joshige.tenka.en.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

public class RemoteNotificationReceiver extends VCFirebaseMessagingService {
    private String message = "";

    @Override
    protected void DataMessageReceived(RemoteMessage message) {
        super.DataMessageReceived(message);
        this.message = message.getData().get("message");
    }

    @Override
    protected void MessageReceived(RemoteMessage message) {
        super.MessageReceived(message);
        this.message = message.getNotification().getBody();
    }
}
