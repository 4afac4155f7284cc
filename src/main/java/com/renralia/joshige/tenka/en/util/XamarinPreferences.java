/*
 * Reads settings kept as JSON text files in a fixed directory under the app's data folder, with
 * one file for each group: user base info, user options, game settings, popup date, notification,
 * ad and product id list. Each public getter loads its group lazily. While its field is still
 * null, it reads and parses that group's file, which sets every field of the group at once, so
 * later getters of the same group on the same instance reuse the cached values. Missing, empty or
 * unparsable files leave defaults in place of null. clearPreferences deletes the files but leaves
 * values already cached in existing instances untouched.
 */
package com.renralia.joshige.tenka.en.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xamarin側の設定ファイルを読み込むクラス
 */
public class XamarinPreferences {
    /** 設定ファイルパス */
    private static final String XAMARIN_PREF_PATH = "/data/data/com.renralia.joshige.tenka.en/files/Preference/";
    /** ユーザ基本情報 */
    private static final String XAMARIN_PREF_USERINFO = "UserBaseInfo";
    private static final String XAMARIN_PREF_KEY_SNS_ID = "SnsId";
    private static final String XAMARIN_PREF_KEY_MEMBER = "IsMember";
    /** ユーザ情報 */
    private static final String XAMARIN_PREF_USEROPTION = "UserOption";
    private static final String XAMARIN_PREF_KEY_NOTIFICATION = "IsPermitNotification";
    private static final String XAMARIN_PREF_KEY_SOUND_PERMIT = "IsPermitSound";
    private static final String XAMARIN_PREF_KEY_BGM_VOLUME = "BgmVolume";
    private static final String XAMARIN_PREF_KEY_SE_VOLUME = "SeVolume";
    /** ゲーム設定ファイル */
    private static final String XAMARIN_PREF_SETTING = "GameSetting";
    private static final String XAMARIN_PREF_KEY_CALLBACK_URL = "TopUrl";
    private static final String XAMARIN_PREF_KEY_LOGIN_ID = "JoshigeLoginId";
    /** ポップアップ */
    private static final String XAMARIN_PREF_POPUP = "PopupShow";
    private static final String XAMARIN_PREF_KEY_POPUP_DATE = "LastShowTime";
    /** Notification設定 */
    private static final String XAMARIN_PREF_NOTIFICATION = "NotificationPreferences";
    private static final String XAMARIN_PREF_KEY_ENABLE_REMOTE = "EnabledRemote";
    private static final String XAMARIN_PREF_KEY_DEVICE_TOKEN = "DeviceToken";
    /** 広告 */
    private static final String XAMARIN_PREF_ADVERTISE = "AdProperty";
    private static final String XAMARIN_PREF_KEY_AD_COMPLETED = "Completed";
    /** 商品ID */
    private static final String XAMARIN_PREF_PRODUCT = "ProductChargeIdListPreference";
    private static final String XAMARIN_PREF_KEY_PRODUCT_LIST = "ProductChargeIdList";


    /**
     * All fields start null, meaning not loaded yet. Each loader assigns every field of its group
     * on every path, so a loaded field is never null again.
     */
    private String snsId;
    private Boolean isMember;
    private Boolean isPermitNotification;
    private Boolean isPermitSound;
    private Float bgmVolume;
    private Float seVolume;
    private String callbackUrl;
    private String loginId;
    /**
     * Holds the raw text from the file until getLastPopupDate converts it to epoch milliseconds;
     * from then on it holds that number as text.
     */
    private String lastShowTime;
    private Boolean enableRemote;
    private String deviceToken;
    private Boolean adCompleted;
    private JSONObject productChargeIdList;

    /**
     * Reads nothing; files are read only on the first getter call of each group.
     */
    public XamarinPreferences() {
    }

    public String getSnsId() {
        if (snsId == null) {
            getUserBaseInfo();
        }
        return snsId;
    }
    public Boolean getMemberRegisted() {
        if (isMember == null) {
            getUserBaseInfo();
        }
        return isMember;
    }
    /**
     * The four option fields share one file, so asking for bgmVolume first also fills seVolume and
     * both permit flags.
     */
    public Float getBgmVolume() {
        if (bgmVolume == null) {
            getUserOption();
        }
        return bgmVolume;
    }
    public Float getSeVolume() {
        if (seVolume == null) {
            getUserOption();
        }
        return seVolume;
    }
    public Boolean getSoundPermit() {
        if (isPermitSound == null) {
            getUserOption();
        }
        return isPermitSound;
    }
    public Boolean getNotificationPermit() {
        if (isPermitNotification == null) {
            getUserOption();
        }
        return isPermitNotification;
    }

    public Boolean getRemoteEnable() {
        if (enableRemote == null) {
            getNotificationSetting();
        }
        return enableRemote;
    }

    public String getDeviceToken() {
        if (deviceToken == null) {
            getNotificationSetting();
        }
        return deviceToken;
    }

    public String getCallbackUrl() {
        if ( callbackUrl == null) {
            getSettings();
        }
        return callbackUrl;
    }

    public String getLoginId() {
        if (loginId == null) {
            getSettings();
        }
        return loginId;
    }

    /** 最終ポップアップ表示日 */
    public String getLastPopupDate() {
        // The cache check comes first, so the conversion below runs only on the first call for an
        // instance.
        if (lastShowTime != null) {
            return lastShowTime;
        }
        getPopupDate();
        // An empty value, from no file or bad JSON, is returned as "" unchanged.
        if (lastShowTime.length() != 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // Only the first 19 characters, date and time to the second, are parsed. A value
                // shaped yyyy-MM-ddTHH:mm:ss.SSSSSSS+hh:mm keeps just yyyy-MM-ddTHH:mm:ss,
                // dropping fractions and offset, and the result is read in the device's default
                // time zone.
                Date date = sdf.parse(lastShowTime.substring(0, 19));
                lastShowTime = String.valueOf(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return lastShowTime;
    }

    /** 広告完了状況 */
    public Boolean getAdProp() {
        if ( adCompleted == null) {
            getAdProperty();
        }
        return adCompleted;
    }

    /** プロダクトIDリスト  */
    public JSONObject getProductChargeIdList() {
        if ( productChargeIdList == null) {
            getProductChargeIdListObj();
        }
        return productChargeIdList;
    }


    /** ユーザ基本情報の取得 */
    private void getUserBaseInfo() {
        String userBaseInfo = getFile(XAMARIN_PREF_USERINFO);
        // No file means an empty id and not a member.
        if (userBaseInfo.length() == 0) {
            snsId = "";
            isMember = false;
        } else {
            try {
                JSONObject userBaseJson = new JSONObject(userBaseInfo);
                snsId = userBaseJson.getString(XAMARIN_PREF_KEY_SNS_ID);
                isMember = userBaseJson.getBoolean(XAMARIN_PREF_KEY_MEMBER);
            } catch (JSONException e) {
                snsId = "";
                isMember = false;
                e.printStackTrace();
            }
        }
    }

    /** ユーザ情報取得 */
    private void getUserOption() {
        String userOption = getFile(XAMARIN_PREF_USEROPTION);
        // No file: notifications and sound are allowed and both volumes are 1.0.
        if (userOption.length() == 0) {
            isPermitNotification = true;
            isPermitSound = true;
            bgmVolume = 1.0f;
            seVolume = 1.0f;
        } else {
            try {
                JSONObject userOptionJson = new JSONObject(userOption);
                isPermitNotification = userOptionJson.getBoolean(XAMARIN_PREF_KEY_NOTIFICATION);
                isPermitSound = userOptionJson.getBoolean(XAMARIN_PREF_KEY_SOUND_PERMIT);
                // getDouble also accepts numeric strings, and the cast narrows the value to float.
                bgmVolume = (float) userOptionJson.getDouble(XAMARIN_PREF_KEY_BGM_VOLUME);
                seVolume = (float) userOptionJson.getDouble(XAMARIN_PREF_KEY_SE_VOLUME);
            } catch (JSONException e) {
                isPermitNotification = false;
                isPermitSound = false;
                bgmVolume = 1.0f;
                seVolume = 1.0f;
                e.printStackTrace();
            }
        }
    }

    /** ゲーム設定ファイル取得 */
    private void getSettings() {
        String settings = getFile(XAMARIN_PREF_SETTING);
        // No file or a bad one leaves both the URL and the login id as "".
        if (settings.length() == 0) {
            callbackUrl = "";
            loginId = "";
        } else {
            try {
                JSONObject settingsJson = new JSONObject(settings);
                callbackUrl = settingsJson.getString(XAMARIN_PREF_KEY_CALLBACK_URL);
                loginId = settingsJson.getString(XAMARIN_PREF_KEY_LOGIN_ID);
            } catch (JSONException e) {
                callbackUrl = "";
                loginId = "";
                e.printStackTrace();
            }
        }
    }

    /** ポップアップ表示日取得 */
    private void getPopupDate() {
        String popup = getFile(XAMARIN_PREF_POPUP);
        if (popup.length() == 0) {
            lastShowTime = "";
        } else {
            try {
                JSONObject popupJson = new JSONObject(popup);
                // The stored text is kept as it is here; getLastPopupDate reformats it.
                lastShowTime = popupJson.getString(XAMARIN_PREF_KEY_POPUP_DATE);
            } catch (JSONException e) {
                lastShowTime = "";
                e.printStackTrace();
            }
        }
    }

    /** 通知設定 */
    private void getNotificationSetting() {
        String notification = getFile(XAMARIN_PREF_NOTIFICATION);
        if (notification.length() == 0) {
            // Without a readable file, remote notifications count as disabled and the token is "".
            enableRemote = false;
            deviceToken = "";
        } else {
            try {
                JSONObject notificationJson = new JSONObject(notification);
                enableRemote = notificationJson.getBoolean(XAMARIN_PREF_KEY_ENABLE_REMOTE);
                deviceToken = notificationJson.getString(XAMARIN_PREF_KEY_DEVICE_TOKEN);
            } catch (JSONException e) {
                enableRemote = false;
                deviceToken = "";
                e.printStackTrace();
            }
        }
    }

    /** 広告プロパティ取得 */
    private void getAdProperty() {
        String ad = getFile(XAMARIN_PREF_ADVERTISE);
        if (ad.length() == 0) {
            // Without a readable file, the ad counts as not completed.
            adCompleted = false;
        } else {
            try {
                JSONObject adJSON = new JSONObject(ad);
                adCompleted = adJSON.getBoolean(XAMARIN_PREF_KEY_AD_COMPLETED);
            } catch (JSONException e) {
                adCompleted = false;
                e.printStackTrace();
            }
        }
    }

    /** プロダクトID取得 */
    private void getProductChargeIdListObj() {
        String product = getFile(XAMARIN_PREF_PRODUCT);
        if (product.length() == 0) {
            // An empty object, rather than null, so getProductChargeIdList never returns null.
            productChargeIdList = new JSONObject();
        } else {
            try {
                JSONObject productJSON = new JSONObject(product);
                // Only the nested object under the list key is kept; other top-level keys in the
                // file are dropped.
                productChargeIdList = productJSON.getJSONObject(XAMARIN_PREF_KEY_PRODUCT_LIST);
            } catch (JSONException e) {
                productChargeIdList = new JSONObject();
                e.printStackTrace();
            }
        }
    }

    /** 文字列を取得する */
    private String getFile(String fileName) {
        // Every line gets "\n" appended, so a non-empty file yields text ending in a newline. An
        // empty file yields "", just like a missing one, and the loaders treat both as no file.
        String value = "";
        try {
            // The directory constant ends with '/', so plain concatenation forms the file path.
            File file = new File(XAMARIN_PREF_PATH + fileName);
            if (!file.exists()) {
                return "";
            }
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                value += str + "\n";
            }
            br.close();
        } catch (IOException e) {
            // On a read error, the lines read before it are still returned.
            e.printStackTrace();
        }
        return value;
    }

    /** 設定ファイル削除*/
    public static void clearPreferences() {
        // Covers all seven group files, and each is deleted only if it exists. The boolean from
        // delete is not checked, so a failed delete passes silently.
        ArrayList<String> fileNames = new ArrayList<String>();
        fileNames.add(XAMARIN_PREF_USERINFO);
        fileNames.add(XAMARIN_PREF_USEROPTION);
        fileNames.add(XAMARIN_PREF_SETTING);
        fileNames.add(XAMARIN_PREF_POPUP);
        fileNames.add(XAMARIN_PREF_PRODUCT);
        fileNames.add(XAMARIN_PREF_NOTIFICATION);
        fileNames.add(XAMARIN_PREF_ADVERTISE);
        for (String fileName : fileNames) {
            try {
                File file = new File(XAMARIN_PREF_PATH + fileName);
                if (file.exists()) {
                    file.delete();

                }
            } catch (SecurityException e) {
                // A SecurityException on one file is logged and the loop moves on to the next
                // file.
                e.printStackTrace();
            }
        }
    }
}
