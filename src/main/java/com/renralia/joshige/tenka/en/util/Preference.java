/*
 * Keeps small pieces of app state in Android SharedPreferences, reached through the App singleton:
 * the three version strings of a download record, two push token values each in its own
 * preferences file, and a stored login cookie from which one session value is read. Every save
 * writes with commit, so the values are on disk when the method returns. The token checks return
 * true only for a non-empty token that differs from the stored one. getSessionId reads the cookie
 * through getLoadCookie, then parses it with getSessionIdFromCookieStr.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.task.DownloadFileVersion;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * オプション用
 */
public class Preference {

    /** SharedPreferencesのキー */
    private static final String PREFERENCE_KEY_DOWNLOAD_VERSION = "DownloadVersion";
    /**
     * These two keys and the one above are written together by saveDownloadVersion and read back
     * together by loadDownloadVersion, so a key changed in one place changes both.
     */
    private static final String PREFERENCE_KEY_SETTING_VERSION = "SettingVersion";
    private static final String PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION = "LocalPushMessageVersion";

    /**
     * Cookie name whose value getSessionIdFromCookieStr returns.
     */
    private static final String JSG_LOGIN_SESSION_KEY = "OVERSEAS_JSG_SESSION";

    /** 保存処理 */
    public static void saveDownloadVersion(DownloadFileVersion downloadFileVersion) {
        // Save and load must open the same file, named by the same string resource; otherwise load
        // sees only its "" defaults.
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_download), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PREFERENCE_KEY_DOWNLOAD_VERSION, downloadFileVersion.getDownloadVersion());
        editor.putString(PREFERENCE_KEY_SETTING_VERSION, downloadFileVersion.getSettingVersion());
        editor.putString(PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION, downloadFileVersion.getLocalPushMessageVersion());
        // commit writes synchronously and blocks the calling thread until done; its boolean result
        // is not checked.
        editor.commit();
    }

    /** 読み込み処理 */
    public static void loadDownloadVersion(DownloadFileVersion downloadFileVersion) {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_download), Context.MODE_PRIVATE);

        // A key that was never saved comes back as "", so before the first save all three versions
        // are empty strings.
        downloadFileVersion.setDownloadVersion(sharedPreferences.getString(PREFERENCE_KEY_DOWNLOAD_VERSION, ""));
        downloadFileVersion.setSettingVersion(sharedPreferences.getString(PREFERENCE_KEY_SETTING_VERSION, ""));
        downloadFileVersion.setLocalPushMessageVersion(sharedPreferences.getString(PREFERENCE_KEY_LOCAL_PUSH_MESSAGE_VERSION, ""));
    }

    public static void saveToken(String token){
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(App.getInstance().getString(R.string.preference_key_token), token);
        editor.commit();
    }

    /**
     * Example: stored "" and new "abc" gives true; stored "abc" and new "abc" gives false; a null
     * or "" new token gives false without reading preferences.
     */
    public static boolean isRegisterToken(String newToken){
        if(StringUtils.isEmpty(newToken)){
            return false;
        }
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_token), Context.MODE_PRIVATE);
        String nowToken = sharedPreferences.getString(App.getInstance().getString(R.string.preference_key_token), "");
        return !nowToken.equals(newToken);
    }

    public static void saveReproToken(String token){
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_repro_token), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(App.getInstance().getString(R.string.preference_key_repro_token), token);
        editor.commit();
    }

    /**
     * Same rule as isRegisterToken, but against the separate file and key that saveReproToken
     * writes.
     */
    public static boolean isSendRegisterToReproToken(String newToken){
        if(StringUtils.isEmpty(newToken)){
            return false;
        }
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_repro_token), Context.MODE_PRIVATE);
        String nowToken = sharedPreferences.getString(App.getInstance().getString(R.string.preference_key_repro_token), "");
        // An empty stored value means nothing has been saved yet, so any non-empty new token
        // counts as new.
        if(StringUtils.isEmpty(nowToken)){
            return true;
        }
        return !newToken.equals(nowToken);
    }

    public static String getSessionId() {
        String cookie = getLoadCookie();
        String sessionId = "";
        // cookieが読み込めれば、セッションIDを取得する
        if (!StringUtils.isEmpty(cookie)) {
            sessionId = getSessionIdFromCookieStr(cookie);
        }
        return sessionId;
    }

    /**
     * Example: "a=1; OVERSEAS_JSG_SESSION=xyz" loses its spaces, giving
     * "a=1;OVERSEAS_JSG_SESSION=xyz", splits into {a=1, OVERSEAS_JSG_SESSION=xyz} and returns
     * "xyz". Spaces inside values are removed too.
     */
    private static String getSessionIdFromCookieStr(String cookie) {
        // 空白を削除
        cookie = cookie.replace(" ", "");

        // 正規表現でcookieからセッションを取り出す
        Pattern pattern = Pattern.compile("([^;=]+)=([^;]*)");
        // The name part excludes ';' and '=', and the value runs to the next ';', so "k=a=b" gives
        // value "a=b". Segments without '=' never match and are skipped.
        Matcher matcher = pattern.matcher(cookie);
        Map<String, String> cookieMap = new HashMap<String, String>();
        while (matcher.find()) {
            // If a name appears twice, the later pair overwrites the earlier one.
            cookieMap.put(matcher.group(1), matcher.group(2));
        }
        if(cookieMap.size() == 0) {
            return "";
        }
        // A cookie that has pairs but not the session name also yields "", so callers never get
        // null.
        if (!cookieMap.containsKey(JSG_LOGIN_SESSION_KEY)) {
            return "";
        }
        return cookieMap.get(JSG_LOGIN_SESSION_KEY);
    }

    public static String getLoadCookie() {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        // The "Cookie" key is not written in this class. An absent value gives "", which
        // getSessionId treats as no session.
        return sharedPreferences.getString("Cookie", "");
    }
}
