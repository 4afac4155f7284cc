/*
 * Lists the alarm tags for stamina recovery, one per season; the int values serve as request codes
 * and notification ids for the setter, canceler and receiver.
 */
package com.renralia.joshige.tenka.en.notification;

import java.util.ArrayList;

public enum LocalNotificationTag {

	FIRST_SEASON_STAMINA_RECOVERY (1),
	SECOND_SEASON_STAMINA_RECOVERY (2),
	;

	private int tagInt;

	LocalNotificationTag(int tagInt) {
		this.tagInt = tagInt;
	}

	public int getTagInt() {
		return tagInt;
	}
	
	/**
	 * Returns the tag values in declaration order, here 1 then 2, so cancelAllLocalNotification
	 * covers every season.
	 */
	public final static ArrayList<Integer> getAllTags() {
		
		ArrayList<Integer> tagList = new ArrayList<Integer>();
		
		LocalNotificationTag[] enums = LocalNotificationTag.values();
		
		for (LocalNotificationTag enumVal : enums) {
			tagList.add(enumVal.getTagInt());
		}
		
		return tagList;
	}
}
