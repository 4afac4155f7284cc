/*
 * Uses every step of BaseNotificationReceiver unchanged; alarms set by LocalNotificationSetter
 * target this class.
 */
package com.renralia.joshige.tenka.en.notification;

public class LocalNotificationReceiver extends BaseNotificationReceiver {
}
