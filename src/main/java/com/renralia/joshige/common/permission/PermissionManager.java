/*
 * Handles Android runtime permissions for an activity: checking whether any are missing, asking
 * the system for them, and reacting to the answer. A caller checks with isCheckPermission,
 * requests with showDialogToRequestPermission, and in onRequestPermissionsResult can test the
 * grant array with checkPermissionGrantResults and call showDialogToRequestPermissionResult. That
 * method picks between a plain notice and a dialog that opens app settings or finishes the
 * activity. PERMISSION_REQUEST_CODE links the request to the settings dialog, which acts only when
 * the codes match.
 */
package com.renralia.joshige.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renralia.joshige.tenka.en.R;

public class PermissionManager {
    /**
     * The negative button ("To Settings") opens the settings page and the positive button ("Exit
     * App") finishes the activity.
     */
    static final String NEGATIVE_OF_LAUNCH_SETTINGS = "To Settings";
    static final String TITLE_OF_LAUNCH_SETTINGS = "Permission Error";
    static final String POSITIVE_OF_LAUNCH_SETTINGS = "Exit App";
    static final String MESSAGE_OF_REQUEST_PERMISSION_RESULT = "Access must be granted in order to play this app.";
    static final String POSITIVE_OF_REQUEST_PERMISSION_RESULT = "OK";

    /**
     * Public, static and not final, so other code can reassign it; showDialogToLaunchSettings
     * compares against whatever value it holds at call time.
     */
    public static int PERMISSION_REQUEST_CODE        = 1;

    public static int getPermissionRequestCode() {
        return PERMISSION_REQUEST_CODE;
    }

    /**
     * True when any of the permissions is not granted yet; an empty list gives false.
     */
    public static boolean isCheckPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The results for this request come back to the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static void showDialogToRequestPermission(Activity context, String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    public static void showDialogToRequestPermissionResult(final Activity context, final int requestCode, final String[] permissions, final String message, final boolean denied) {
        // 権限周り
        boolean rationale = false;
        // OR-accumulation makes rationale true if any single permission wants a rationale; with
        // two permissions, one refused once and one never asked, it is true and the plain OK
        // dialog is shown; an empty array leaves it false.
        for (String permission : permissions) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
        }
        // Every rationale flag is false when the user chose "don't ask again", and also when
        // everything was granted. Only the settings dialog can help in the first case, and its own
        // denied check filters out the second.
        if (!rationale) {
            showDialogToLaunchSettings(context, requestCode, message, denied);
        } else {
            new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setMessage(MESSAGE_OF_REQUEST_PERMISSION_RESULT)
                    .setPositiveButton(POSITIVE_OF_REQUEST_PERMISSION_RESULT, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only closes the dialog; no new permission request is made here.
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void showDialogToLaunchSettings(final Activity context, final int requestCode, final String message, final boolean denied) {
        // Acts only on this class's request code when a permission was denied.
        if(PERMISSION_REQUEST_CODE == requestCode && denied) {
            new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setTitle(TITLE_OF_LAUNCH_SETTINGS)
                    .setMessage(message)
                    .setNegativeButton(NEGATIVE_OF_LAUNCH_SETTINGS,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is not dismissed first; settings start as a
                                    // separate activity on top.
                                    launchSettings(context);
                                }
                            })
                    .setPositiveButton(POSITIVE_OF_LAUNCH_SETTINGS, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing the activity is the only exit; the process is not killed.
                            if (context != null) {
                                context.finish();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * True only when every entry equals PERMISSION_GRANTED; for {GRANTED, DENIED} the loop returns
     * false on the second entry, and an empty array returns true.
     */
    public static boolean checkPermissionGrantResults(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void launchSettings(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI with this app's package name so the details page of this app
        // opens rather than a general settings list.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starts the settings screen in its own task, separate from the app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
