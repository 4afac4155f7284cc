/*
 * Holds one local notification to schedule: message, tag and a delay in milliseconds, built either
 * from a delay in seconds or from a target day string. For a target day the alarm is due at 10:00
 * on that month and day, but a delay is kept only within the seven days before it. Outside that
 * window the delay is 0 and isValid rejects the entity.
 */
package com.renralia.joshige.tenka.en.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocalNotificationSetEntity {

	private static final int NOTIFICATION_DAY_LEG_DATE = -7;
	private static final int NOTIFICATION_DAY_PUSH_TIME = 10;

	private final String messages;
	private final long delay;
	private final int tag;

	/**
	 * delay arrives in seconds and is stored in milliseconds, e.g. 90 becomes 90000.
	 */
	public LocalNotificationSetEntity(String messages, int type, int delay) throws Exception {
		this.messages = messages;
		this.delay = TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
		this.tag = type;
	}

	public LocalNotificationSetEntity(String messages, int type, String targetDay) throws Exception {
		this.messages = messages;
		this.delay = getDelayTime(targetDay);
		this.tag = type;
	}

	private int getDelayTime(String targetDay) throws Exception {

		// An empty day gives delay 0, which isValid treats as nothing to schedule.
		if (targetDay.equals("")) {

			return 0;

		} else {
			/* 受け取った日付からディレイを計算する */
			int targetYear = 0;
			// Only characters 4-5 (the month, one-based and turned zero-based for Calendar) and
			// 6-7 (the day) are read; the year is chosen below. A string shorter than eight
			// characters, or one with non-digits there, throws, and the caller catches it.
			int targetMonth = Integer.valueOf(targetDay.substring(4, 6)) - 1;
			int targetDate = Integer.valueOf(targetDay.substring(6, 8));

			// 現在日時
			Calendar nowCal = Calendar.getInstance();
			Date nowDate = new Date();
			nowCal.setTime(nowDate);

			int now_y = nowCal.get(Calendar.YEAR);
			int now_m = nowCal.get(Calendar.MONTH);
			int now_d = nowCal.get(Calendar.DAY_OF_MONTH);
			int now_h = nowCal.get(Calendar.HOUR_OF_DAY);

			// 過去の日付の場合は次の年になる
			if ((targetMonth == now_m)) {
				if (targetDate == now_d && now_h < NOTIFICATION_DAY_PUSH_TIME) {
					// 今日の場合&&10時前なら、今年になる
					targetYear = now_y;
				} else if (now_d < targetDate) {
					// 当月かつ、日が過ぎていない場合は今年
					targetYear = now_y;
				} else {
					targetYear = now_y + 1;
				}
			} else if (now_m < targetMonth) {
				// 月が過ぎていない場合も今年
				targetYear = now_y;
			} else {
				targetYear = now_y + 1;
			}

			//
			// ここからディレイを計算
			//
			// 発火日
			Calendar calendar = Calendar.getInstance();
			calendar.set(targetYear, targetMonth, targetDate,
					NOTIFICATION_DAY_PUSH_TIME, 0, 0);
			// 1週間前
			Calendar calendarBeforDay = Calendar.getInstance();
			calendarBeforDay = (Calendar) calendar.clone();
			calendarBeforDay.add(Calendar.DATE, NOTIFICATION_DAY_LEG_DATE);

			int delay = 0;
			// Example: a target five days ahead at 10:00 gives about 432,000,000 ms, while a
			// target ten days ahead lies before the window so the delay stays 0. The cast to int
			// holds because the window keeps the delay under about 604,800,000 ms.
			if (nowCal.after(calendarBeforDay)) {
				// 1週間前を超えてる場合ののみ、プッシュを設定。
				delay = (int) (calendar.getTimeInMillis() - nowCal.getTimeInMillis());
			} else {
				delay = 0;
			}
			return delay;
		}

	}

	public boolean isValid() {
		// All three must hold: a non-empty message, a positive delay and a tag of zero or more.
		return (!this.messages.equals("") && this.delay > 0 && this.tag >= 0);
	}

	public String getMessages() {
		return messages;
	}

	public long getDelay() {
		return delay;
	}

	public int getTag() {
		return tag;
	}
}
