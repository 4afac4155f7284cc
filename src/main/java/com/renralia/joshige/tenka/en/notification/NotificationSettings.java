/*
 * Holds the ids, display names and importance levels of two notification channels: one for pushes
 * sent by the server and one for local pushes. It registers both through the channel helper and
 * maps a local notification tag to its channel id.
 */
package com.renralia.joshige.tenka.en.notification;

import android.app.Activity;
import android.app.NotificationManager;

import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings {

    /**
     * Because this field shares the helper class's name, the create calls below resolve to this
     * instance.
     */
    private final VCRegisterNotificationChannel VCRegisterNotificationChannel = new VCRegisterNotificationChannel();

    // リモートプッシュ用(サーバーからの通知)
    private static final String REMOTE_CHANNEL_ID_1 = "general_1";
    private static final String REMOTE_CHANNEL_NAME_1 = "App Notifications";
    // ローカルプッシュ用
    private static final String LOCAL_CHANNEL_ID_1 = "contents_1";
    private static final String LOCAL_CHANNEL_NAME_1 = "Energy Restored Notifications";

    public void setChannel(Activity activity) {
        // 通常時:IMPORTANCE_DEFAULT 、 重要度高:IMPORTANCE_HIGH
        VCRegisterNotificationChannel.create(activity, REMOTE_CHANNEL_ID_1, REMOTE_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_DEFAULT);
        VCRegisterNotificationChannel.create(activity, LOCAL_CHANNEL_ID_1, LOCAL_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Each tag of LocalNotificationTag (1 and 2) maps to the local channel, and tag 0 to null.
     */
    public static String getChannelIdByTag(int tag) {
        List<String> channelId = new ArrayList<>();
        channelId.add(null);
        channelId.add(1, LOCAL_CHANNEL_ID_1);
        channelId.add(2, LOCAL_CHANNEL_ID_1);
        // A tag outside 0 to 2 throws IndexOutOfBoundsException.
        return channelId.get(tag);
    }
}
