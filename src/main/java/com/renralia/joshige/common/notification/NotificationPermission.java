/*
 * Checks whether the app may show notifications and reports the outcome through a
 * NotificationPermissionInterface. When notifications are enabled, onHasPermission is called at
 * once and no dialog appears. Otherwise a non-cancelable alert offers two buttons: one opens the
 * system's per-app notification settings and then calls onClickToSetting, the other calls
 * onClickCancel. The alert field keeps the latest dialog so that clearAlert can close it, for
 * instance before the activity goes away.
 */
package com.renralia.joshige.common.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.renralia.joshige.tenka.en.R;

/**
 * Checks that the app may post notifications. When it may not, an alert offers the app's
 * notification settings.
 */
public class NotificationPermission {

    /**
     * Null until checkPermission finds notifications off, and null again after clearAlert.
     */
    private AlertDialog alert;

    public void checkPermission(final Activity activity, final NotificationPermissionInterface callback) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            callback.onHasPermission();
            return;
        }
        alert = new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setMessage("Notifications are turned off for this app. Please allow them in your device settings.")
                .setPositiveButton("To Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        activity.startActivity(intent);
                        // This fires right after the settings screen is launched, not after the
                        // user changes anything, so callers must check again to learn the new
                        // state.
                        callback.onClickToSetting();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClickCancel();
                    }
                })
                .setCancelable(false)
                .create();
        alert.show();
    }

    public void clearAlert() {
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        alert = null;
    }
}
