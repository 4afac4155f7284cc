/*
 * Helpers for a device identifier, network state and the private preferences file "VLINK". Every
 * method returns a default ("" or false), or does nothing, when the context is null. Writes use
 * commit, so they finish before returning.
 */
package com.renralia.vlink.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class VLinkUtil {
    /**
     * Joins the serial and ANDROID_ID with "_". Example: "ABC" and "123" give "ABC_123"; a null
     * serial gives "_123", and a null ID gives "ABC_".
     */
    public static String getUniqueID(Context context) {
        if (context == null) {
            return "";
        }

        String androidID = Build.SERIAL;
        String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID != null) {
            androidID += "_";
        } else {
            androidID = "_";
        }

        if (strAndroidId != null) {
            androidID += strAndroidId;
        }

        return androidID;
    }


    /**
     * True means offline: there is no active network, or it is not connected. A null context
     * returns false, which counts as online.
     */
    public static boolean isConnectOutofRange (Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info == null || info.isConnected() == false);
    }

    public static void setBoolPreferences(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * True only when the key exists and holds true; a missing key gives false.
     */
    public static boolean isPreferences(Context context, String key){
        if (context == null) {
            return false;
        }

        SharedPreferences settings = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
        if(!settings.contains(key)){
            return false;
        }
        return settings.getBoolean(key, false);
    }

    public static void setStrPreferences(Context context, String key, String value){
        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" both for a missing key and for a null context, so callers cannot tell these apart
     * from a stored empty string.
     */
    public static String getPreferences(Context context, String key){
        if (context == null) {
            return "";
        }

        SharedPreferences settings = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
        if(!settings.contains(key)){
            return "";
        }
        return settings.getString(key, "");
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public static void deletePreferences(Context context, String key) {
        if (context == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }
}
