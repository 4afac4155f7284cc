/*
 * Cancels scheduled local-push alarms, either one tag read from a ParameterHolder via cancel, or
 * every LocalNotificationTag via cancelAllLocalNotification. Both rebuild a broadcast pending
 * intent from the shared LocalPushSingleton intent, with the tag as request code, and pass it to
 * AlarmManager.cancel. isSuccess reports whether cancel reached that step.
 */
package com.renralia.joshige.tenka.en.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.ParameterHolder;

import java.util.ArrayList;

public class LocalNotificationCanceler {

	private boolean isSuccess = false;
	private final ParameterHolder paramHolder;
	
	/**
	 * パラメーター取得が不要な場合のコンストラクター
	 */
	public LocalNotificationCanceler() {
		this.paramHolder = null;
	}
	
	public LocalNotificationCanceler(ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	public void cancel() {
		
		LocalNotificationCancelEntity cancelEntity;
		
		// Any failure reading the type parameter leaves isSuccess false and cancels nothing.
		try {
			String typeParamName = App.getInstance().getString(R.string.param_name_notification_type);
			int type = paramHolder.getInt(typeParamName);

			cancelEntity = new LocalNotificationCancelEntity(type);
		} catch (Exception e) {
			return;
		}

		if (!cancelEntity.isValid()) {
			return;
		}

		localPushCancelInJava(cancelEntity);
		this.isSuccess = true;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void localPushCancelInJava(LocalNotificationCancelEntity entity) {
	
		int type = entity.getTag();
		
		//
		//	インテントを作成
		//
		Intent localPushIntent = LocalPushSingleton.getInstance().localPushIntent;
		
		// The action must equal the one used when setting the alarm, since pending intents match
		// on action, component and request code but not on extras.
		localPushIntent.setAction("alartAction");
		
		localPushIntent.putExtra("message", "");
		localPushIntent.putExtra("notification_id", type);
		
		//
		//	アラームを解除
		//
		int requestCode = type;
		PendingIntent pending = null;
		// FLAG_UPDATE_CURRENT also overwrites the extras of a matching pending intent, here with
		// an empty message.
		pending = PendingIntent.getBroadcast(
				App.getInstance().getApplicationContext(),
				requestCode,
				localPushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
		// アラーム解除
		LocalPushSingleton.getInstance().alarmManager.cancel(pending);
	}
	
	public void cancelAllLocalNotification() {
		
		ArrayList<Integer> tagList = LocalNotificationTag.getAllTags();
		if (tagList.size() <= 0) {
			return;
		}
		
		for (Integer tag : tagList) {
			LocalNotificationCancelEntity cancelEntity;
			try {
				cancelEntity = new LocalNotificationCancelEntity(tag);
				localPushCancelInJava(cancelEntity);
			} catch (Exception e) {
				// A failure for one tag skips to the next, so one bad tag does not stop the rest.
				continue;
			}
		}
	}

}
