package com.renralia.vcode.fcm;

/**
 * Receives the push token; null when it could not be had.
 */
public interface VCFirebaseInstanceIdDelegate {
    void onCompletedGetToken(String token);
}
