/*
 * Holds the tag of an alarm to cancel; isValid accepts only tags of zero or more.
 */
package com.renralia.joshige.tenka.en.notification;

public class LocalNotificationCancelEntity {
	
	private final int tag;
	
	public LocalNotificationCancelEntity(int tag) throws Exception {
		this.tag = tag;
	}
	
	public boolean isValid() {
		return (tag >= 0);
	}
	
	public int getTag() {
		return tag;
	}
}
