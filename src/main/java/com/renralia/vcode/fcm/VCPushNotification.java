package com.renralia.vcode.fcm;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push registration through Firebase Cloud Messaging.
 */
public class VCPushNotification {

    private static final String TAG = "VCPushNotification";

    /**
     * Gets this install's push token and hands it to the delegate on the activity's UI thread.
     */
    public static void getRegisterId(final Activity activity, final VCFirebaseInstanceIdDelegate delegate) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                final String token = task.isSuccessful() ? task.getResult() : null;
                VCLogger.debug(TAG, "token:" + token);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onCompletedGetToken(token);
                    }
                });
            }
        });
    }
}
