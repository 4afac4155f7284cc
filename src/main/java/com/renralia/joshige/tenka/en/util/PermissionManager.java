package com.renralia.joshige.tenka.en.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.renralia.joshige.tenka.en.R;

public class PermissionManager {
    static final String NEGATIVE_OF_LAUNCH_SETTINGS = "To Settings";
    static final String MESSAGE_OF_LAUNCH_SETTINGS = "Please go to your device settings and grant storage access in order to play this app.";
    static final String TITLE_OF_LAUNCH_SETTINGS = "Permission Error";
    static final String POSITIVE_OF_LAUNCH_SETTINGS = "Exit App";
    static final String MESSAGE_OF_REQUEST_PERMISSION_RESULT = "Access must be granted in order to play this app.";
    static final String POSITIVE_OF_REQUEST_PERMISSION_RESULT = "OK";
    static final int MAX_PERMISSION = 2;

    public static int PERMISSION_REQUEST_CODE        = 1;

    /**
     * The results for this request come back with PERMISSION_REQUEST_CODE, which
     * showDialogToLaunchSettings checks for.
     */
    public static void showDialogToRequestPermission(Activity context){
        ActivityCompat.requestPermissions
                (context,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        PERMISSION_REQUEST_CODE);
    }

    public static void showDialogToRequestPermissionResult(final Activity context, final int requestCode, final int[] grantResults) {
        // 権限周り
        boolean r_func =  ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean w_func =  ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean p_func =  ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE);
        // All three rationale flags are false when the user chose "don't ask again", and also when
        // everything was granted. Only the settings dialog can help in the first case, and its own
        // grant check filters out the second.
        if ( !(r_func || w_func || p_func)) {
            showDialogToLaunchSettings(context, requestCode, grantResults);
        } else {
            // At least one permission was denied but can still be asked for again, so only a plain
            // notice is shown here.
            new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setMessage(MESSAGE_OF_REQUEST_PERMISSION_RESULT)
                    .setPositiveButton(POSITIVE_OF_REQUEST_PERMISSION_RESULT, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void showDialogToLaunchSettings(final Activity context, final int requestCode, final int[] grantResults) {
        // Acts only on this class's request code and at least two results with one denied. A
        // cancelled request (empty results) shows nothing.
        if(PERMISSION_REQUEST_CODE == requestCode && MAX_PERMISSION <= grantResults.length &&
                !checkPermissionGrantResults(grantResults)) {
            new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setTitle(TITLE_OF_LAUNCH_SETTINGS)
                    .setMessage(MESSAGE_OF_LAUNCH_SETTINGS)
                    .setNegativeButton(NEGATIVE_OF_LAUNCH_SETTINGS,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    launchSettings(context);
                                }
                            })
                    .setPositiveButton(POSITIVE_OF_LAUNCH_SETTINGS, new DialogInterface.OnClickListener() {
                        // The positive button is labelled "Exit App" and closes the activity,
                        // while the negative button opens settings.
                        public void onClick(DialogInterface dialog, int which) {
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
     * An empty array counts as all granted.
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
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Settings opens in its own task instead of on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
