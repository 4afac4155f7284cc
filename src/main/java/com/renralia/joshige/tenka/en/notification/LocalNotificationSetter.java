/*
 * Schedules a one-time alarm that later broadcasts to LocalNotificationReceiver with the message,
 * tag and channel id. set reads the message, the type and either a target date or a delay in
 * seconds from a ParameterHolder. It builds a LocalNotificationSetEntity and, if that is valid,
 * calls setLocalPushInJava and records success in isSuccess. setLocalPushInJava can also be called
 * directly with an entity, as LocalNotificationSetterFromUrl does; because the tag is the request
 * code, setting a tag again replaces its earlier alarm.
 */
package com.renralia.joshige.tenka.en.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.ParameterHolder;

import java.net.URLDecoder;

public class LocalNotificationSetter {

	private boolean isSuccess = false;
	private final ParameterHolder paramHolder;

	/**
	 * パラメーター取得が不要な場合のコンストラクター
	 */
	public LocalNotificationSetter() {
		this.paramHolder = null;
	}
	
	/**
	 * パラメーター取得がある場合のコンストラクター
	 */
	public LocalNotificationSetter(ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	public void set() {

		LocalNotificationSetEntity setEntity;
		
		// Any exception while reading or parsing parameters leaves isSuccess false and schedules
		// nothing.
		try {
			String messageParamName = App.getInstance().getString(R.string.param_name_notification_message);
			String encodedMessage = paramHolder.getString(messageParamName);
			// The message arrives URL-encoded as UTF-8; an empty one stops before any alarm work.
			if (encodedMessage.equals("")) {
				return;
			}
			String message = URLDecoder.decode(encodedMessage, "UTF-8");
			
			String typeParamName = App.getInstance().getString(R.string.param_name_notification_type);
			int type = paramHolder.getInt(typeParamName);

			String dateParamName = App.getInstance().getString(R.string.param_name_notification_date);
			// A date parameter takes priority; the delay parameter is read only when no date is
			// given.
			if (paramHolder.containsParam(dateParamName)) {
				
				String targetDay = paramHolder.getString(dateParamName);
				setEntity = new LocalNotificationSetEntity(message, type, targetDay);
				
			} else {
				String delayParamName = App.getInstance().getString(R.string.param_name_notification_delay);
				int delay = paramHolder.getInt(delayParamName);
				setEntity = new LocalNotificationSetEntity(message, type, delay);
			}
			
		} catch (Exception e) {
			return;
		}

		if (!setEntity.isValid()) {
			return;
		}

		setLocalPushInJava(setEntity);
		this.isSuccess = true;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setLocalPushInJava(LocalNotificationSetEntity entity) {
		String messages = entity.getMessages();
		long delay = entity.getDelay();
		int tag = entity.getTag();

		if (messages.equals("")) {
			return;
		}
		
		//
		// インテントを作成
		//
		Intent localPushIntent = LocalPushSingleton.getInstance().localPushIntent;

		// The action matches the one the canceler uses, so both build the same pending intent for
		// a tag. Extras are written into the shared singleton intent, so they stay on it for its
		// next user.
		localPushIntent.setAction("alartAction");

		localPushIntent.putExtra("message", messages);
		localPushIntent.putExtra("notification_id", tag);
		localPushIntent.putExtra("channel_id", NotificationSettings.getChannelIdByTag(tag));

		PendingIntent pending = null;
		// From Android S onward a pending intent must declare its mutability, so FLAG_IMMUTABLE is
		// added there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pending = PendingIntent.getBroadcast(
					App.getInstance().getApplicationContext(),
					tag,
					localPushIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);
		} else {
			pending = PendingIntent.getBroadcast(
					App.getInstance().getApplicationContext(),
					tag,
					localPushIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
		}

		// set時刻
		final long TIME_NOW = System.currentTimeMillis();
		
		//
		// アラームを設定
		//
		LocalPushSingleton.getInstance().alarmManager.cancel(pending);
		// Canceling first clears any alarm for this tag. RTC uses wall-clock time and does not
		// wake the device; a 90-second entity fires at now + 90,000 ms.
		LocalPushSingleton.getInstance().alarmManager.set(
				AlarmManager.RTC,
				TIME_NOW + delay,
				pending
		);
		
	}
}
