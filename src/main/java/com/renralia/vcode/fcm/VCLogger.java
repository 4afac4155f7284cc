package com.renralia.vcode.fcm;

import android.util.Log;

/**
 * Debug log output of the push library.
 */
public class VCLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
