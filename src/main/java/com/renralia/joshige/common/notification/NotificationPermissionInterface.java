/*
 * Callbacks for a notification check: already enabled, declined, or sent to settings.
 */
package com.renralia.joshige.common.notification;

/**
 * Outcome of NotificationPermission.checkPermission.
 */
public interface NotificationPermissionInterface {
    void onHasPermission();

    void onClickCancel();

    void onClickToSetting();
}
