package io.repro.android;

import android.app.Application;

/** Stand-in for the Repro analytics SDK: it records what the app hands it and sends nothing. */
public class Repro {
    public static String sdkToken;
    public static boolean pushEnabled;
    public static String pushRegistrationId;
    public static String userId;

    public static void setup(Application application, String token) {
        sdkToken = token;
    }

    public static void enablePushNotification() {
        pushEnabled = true;
    }

    public static void setPushRegistrationID(String id) {
        pushRegistrationId = id;
    }

    public static void setUserID(String id) {
        userId = id;
    }
}
