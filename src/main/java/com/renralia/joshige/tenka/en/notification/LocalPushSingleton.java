/*
 * Keeps one broadcast intent aimed at LocalNotificationReceiver and the system AlarmManager, both
 * created when the class loads. The setter and canceler write their action and extras into this
 * same intent object before building pending intents, so each write replaces the last.
 */
package com.renralia.joshige.tenka.en.notification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.tenka.en.App;

public class LocalPushSingleton {

	private static final LocalPushSingleton instance = new LocalPushSingleton();
	
	public Intent localPushIntent;
	public AlarmManager alarmManager;

	private LocalPushSingleton() {

		//
		// インテントを作成
		//
		localPushIntent = new Intent(App.getInstance().getApplicationContext(), LocalNotificationReceiver.class);

		// アラームマネージャーを取得
		alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
	}

	public static LocalPushSingleton getInstance() {
		return instance;
	}
}
