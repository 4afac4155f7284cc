/*
 * Registers Android notification channels and does nothing below API 26. The no-argument create
 * uses channel "general_1" at default importance, the same id VCShowNotification posts to. The
 * four-argument form takes caller values. createFromRes reads comma-separated ids, names and
 * importances from app resources and pairs them by position.
 */
package com.renralia.vcode.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class VCRegisterNotificationChannel {

    /**
     * NotificationChannelを登録する
     * ※AndroidOSバージョン「26」(Android8)以上の場合
     * ・引数のActivityでgetSystemService(NotificationManager.class)してください
     * @param activity Activity
     */
    public void create(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "general_1";
            String channelName = "アプリからのお知らせ";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            create(activity,channelId,channelName,importance);
        }
    }

    /**
     * NotificationChannelを登録する
     * ※AndroidOSバージョン「26」(Android8)以上の場合
     * ・引数のActivityでgetSystemService(NotificationManager.class)してください
     * @param activity Activity
     * @param channelId NotificationChannel ID
     * @param channelName NotificationChannel NAME
     * @param importance NotificationChannel IMPORTANCE
     */
    public void create(Activity activity,String channelId,String channelName,int importance){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification作成
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            // Registering an id that already exists makes no second channel, so this can run on
            // every start.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            channelId,channelName,importance));
        }
    }

    /**
     * NotificationChannelを登録する
     * ※xmlの設定値を使用
     * ・引数のActivityでgetSystemService(NotificationManager.class)してください
     * @param activity Activity
     */
    public void createFromRes(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelIds = VCResourceUtil.getResourceValue(activity, "notification_channel_id");
            // A null or empty value in any of the three resources stops here with nothing
            // registered.
            if(isEmpty(channelIds)) return;
            String channelNames = VCResourceUtil.getResourceValue(activity, "notification_channel_name");
            if(isEmpty(channelNames)) return;
            String importances = VCResourceUtil.getResourceValue(activity, "notification_channel_importance");
            if(isEmpty(importances)) return;
            String[] channelIdLst;
            String[] channelNameLst;
            String[] importanceLst;
            //idが「,」区切りの場合は全ての設定値を分割する
            if(channelIds.contains(",")) {
                channelIdLst = channelIds.split(",");
                channelNameLst = channelNames.split(",");
                importanceLst = importances.split(",");
            } else {
                channelIdLst = new String[]{channelIds};
                channelNameLst = new String[]{channelNames};
                importanceLst = new String[]{importances};
            }

            // Notification作成
            NotificationManager notificationManager =
                    activity.getSystemService(NotificationManager.class);
            try {
                for( int i=0; i < channelIdLst.length; i++){
                    // Values pair by index. A shorter name or importance list, or a non-integer
                    // importance, throws at that index, which leaves earlier channels registered
                    // and skips the rest. split drops trailing empty items, so "a,b," counts as
                    // two.
                    NotificationChannel channel = new NotificationChannel(channelIdLst[i],channelNameLst[i],Integer.valueOf(importanceLst[i]));
                    notificationManager.createNotificationChannel(channel);
                }
            } catch(Exception e){
                //xmlの設定値に不備がある場合は何もせず呼び出し元に処理を戻す
            }
        }
    }

    /**
     * 文字列が空かどうかを検証
     * @param targetText 判定対象文字列
     * @return true：空, false：空以外
     */
    private boolean isEmpty(String targetText){
        // Text made only of whitespace counts as not empty.
        if( null == targetText || "".equals(targetText)) return true;
        return false;
    }
}
