/*
 * Keeps app state in SharedPreferences files named by string resources: the login callback URL and
 * cookie, data-recovery values, the app-start SNS ID and start time, and popup-banner IDs and read
 * time. Several readers fall back to a lazily created helper when a stored value is empty, then
 * write that value back. Recovery and app-start values sit in fields, so callers either call the
 * setters and then the matching save method, or call the load method and then the getters. The
 * class also builds site URLs and a user-agent fragment from the debug flag and device settings,
 * pulls values out of query, link and simple JSON strings, and checks popup and session time
 * windows.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.renralia.joshige.tenka.en.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsgCommonHelper {

    /**
     * Hours of the day, on a 24-hour clock, at which checkPopupBannerRead starts a new window: one
     * runs from 4:00 to 16:00, the other from 16:00 to 4:00 the next day.
     */
    private static final int POP_UP_BANNER_FIRST_RESET = 4;
    private static final int POP_UP_BANNER_SECOND_RESET = 16;

    public final static String PREFERENCE_KEY_COOKIE = "Cookie";
    public final static String PREFERENCE_KEY_CALLBACKURL = "CallbackUrl";
    private final static String PREFERENCE_KEY_RECOVERY_STATUS = "Status";
    private final static String PREFERENCE_KEY_RECOVERY_CONFIRM = "ConfirmStatus";
    private final static String PREFERENCE_KEY_RECOVERY_SNSID = "SnsId";
    private final static String PREFERENCE_KEY_APP_SNS_ID = "SnsId";
    private final static String PREFERENCE_KEY_APP_START_TIME = "AppStartTime";
    private final static String PREFERENCE_KEY_POPUP_ID = "PopupIds";
    private final static String PREFERENCE_KEY_POPUP_READ_DATE = "PopupReadDate";

    /**
     * Recovery values held in memory: the setters or loadRecoveryData fill them, saveRecoveryData
     * writes them out, and init empties them.
     */
    String mDataRecoveryStatus = "";
    String mDataRecoveryConfirmStatus = "";
    String mDataRecoverySnsId = "";
    String mDataRecoveryConfirmResult = "";
    /**
     * App-start values read by getUA, getAccessUrlForContents and saveAppStartData;
     * loadAppStartData refreshes them from preferences.
     */
    String mSnsId = "";
    String mAppStartTime = "";
    Context mContext = null;

    /**
     * Created on first use by whichever method needs the fallback when a preference is empty, then
     * reused by this instance.
     */
    XamarinPreferences xamarinPreferences;

    public JsgCommonHelper(Context context){
        mContext = context;
    }
    /**
     * 初回起動
     */
    public boolean checkFirstLogin() {
        // Reports a first launch when no callback URL is stored. An empty stored value sends the
        // lookup to the fallback helper, and its result is written back even when empty, so the
        // method returns true only if both sources are empty.
        String callbackUrl = "";
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_login), Context.MODE_PRIVATE);

        callbackUrl = sp.getString(PREFERENCE_KEY_CALLBACKURL, "");
        if(callbackUrl.length() == 0){
            if(null == xamarinPreferences){
                xamarinPreferences = new XamarinPreferences();
            }
            callbackUrl = xamarinPreferences.getCallbackUrl();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREFERENCE_KEY_CALLBACKURL, callbackUrl);
            editor.commit();
        }

        return callbackUrl.length() == 0 ? true : false;
    }

    /**
     * 保存されたstart_urlを返却します。
     * @return
     */
    public String getStartUrl() {
        // Reads the key that saveCallbackUrl and checkFirstLogin write, and returns empty when
        // nothing is stored; unlike checkFirstLogin it does not use the fallback.
        SharedPreferences preference = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_login),
                Context.MODE_PRIVATE);
        return preference.getString(PREFERENCE_KEY_CALLBACKURL, "");
    }

    /**
     * callback_urlの保存
     * @param callbackUrl
     */
    public void saveCallbackUrl(String callbackUrl) {
        // 取得したcallbackurlを保存する。
        if (0 == callbackUrl.length()) return;
        // An empty argument has already returned above, so this method never blanks a stored URL.
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_login),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFERENCE_KEY_CALLBACKURL, callbackUrl);
        editor.commit();
    }

    /**
     * Cookieの保存
     */
    public void saveCookie(String cookie) {

        // Write-once: a non-empty stored cookie is kept and the argument is dropped until the
        // preference file is cleared, for example with clearPreferences.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        String get_cookie = sp.getString(PREFERENCE_KEY_COOKIE, "");
        if(get_cookie.length() == 0){

            // Cookieを保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREFERENCE_KEY_COOKIE, cookie);
            editor.commit();
        }
    }

    public void saveWebviewCookie(String url) {

        // Same write-once rule as saveCookie, but the value comes from the WebView cookie store
        // for the given URL, and that store is only read when nothing is saved yet.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_login), Context.MODE_PRIVATE);
        String get_cookie = sp.getString(PREFERENCE_KEY_COOKIE, "");
        if(get_cookie.length() == 0){

            CookieManager cm = CookieManager.getInstance();	// CookieManagerのインスタンス化
            String cookie = cm.getCookie(url);        // WebViewにセットされたCookieを取得

            // Cookieを保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREFERENCE_KEY_COOKIE, cookie);
            editor.commit();
        }
    }

    /**
     * Empties the recovery fields; loadRecoveryData calls this before it reads.
     */
    private void init(){
        mDataRecoveryStatus = "";
        mDataRecoveryConfirmStatus = "";
        mDataRecoverySnsId = "";
    }

    private void appStartDataInit(){
        mSnsId= "";
        mAppStartTime = "";
    }

    public String getStatus(){ return mDataRecoveryStatus; }

    public String getConfirmStatus(){ return mDataRecoveryConfirmStatus; }

    public String getRecoverySnsId(){ return mDataRecoverySnsId; }

    public String getAppSnsId(){ return mSnsId; }

    /**
     * A debug_flag resource equal to "1" selects the test site and any other value selects the
     * live site; getUA and getAccessUrlForJoshige choose the same way.
     */
    public String getSiteUrl(){

        String retUrl = "";
        if(mContext.getString(R.string.debug_flag).equals("1")){
            retUrl = mContext.getString(R.string.site_test_url);
        }
        else{
            retUrl = mContext.getString(R.string.site_url);
        }

        return retUrl;
    }

    public String getAppStartTime(){
        return mAppStartTime;
    }

    public void setAppSnsId(String snsId){
        mSnsId = snsId;
    }

    public void setAppStartTime(String appStartTime){
        mAppStartTime = appStartTime;
    }

    public void setStatus(String status){
        mDataRecoveryStatus = status;
    }

    public void setConfirmStatus(String Confirm){
        mDataRecoveryConfirmStatus = Confirm;
    }

    public void setRecoverySnsId(String snsId){
        mDataRecoverySnsId = snsId;
    }

    public void saveRecoveryData(){

        // Writes the three recovery fields exactly as they are now, so set or load them first;
        // commit writes synchronously.
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_recovery),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFERENCE_KEY_RECOVERY_STATUS, getStatus());
        editor.putString(PREFERENCE_KEY_RECOVERY_CONFIRM, getConfirmStatus());
        editor.putString(PREFERENCE_KEY_RECOVERY_SNSID, getRecoverySnsId());
        editor.commit();

    }

    public void loadRecoveryData(){
        init();
        // Every field is replaced from preferences, and a missing key yields empty, never the
        // earlier in-memory value.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_recovery), Context.MODE_PRIVATE);
        mDataRecoveryStatus = sp.getString(PREFERENCE_KEY_RECOVERY_STATUS, "");
        mDataRecoveryConfirmStatus = sp.getString(PREFERENCE_KEY_RECOVERY_CONFIRM, "");
        mDataRecoverySnsId = sp.getString(PREFERENCE_KEY_RECOVERY_SNSID, "");
    }

    public void saveAppStartData(){

        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_app_start_data),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFERENCE_KEY_APP_SNS_ID, getAppSnsId());
        editor.putString(PREFERENCE_KEY_APP_START_TIME, getAppStartTime());
        editor.commit();

    }

    public void loadAppStartData(){

        // Missing keys keep the current field values as defaults, unlike loadRecoveryData. An
        // empty SNS ID is taken from the fallback helper and stored, so later loads read a
        // non-empty ID straight from preferences.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_app_start_data),
                Context.MODE_PRIVATE);
        mSnsId = sp.getString(PREFERENCE_KEY_APP_SNS_ID, mSnsId);
        mAppStartTime = sp.getString(PREFERENCE_KEY_APP_START_TIME, mAppStartTime);
        if(mSnsId.length() == 0){
            if(null == xamarinPreferences){
                xamarinPreferences = new XamarinPreferences();
            }
            mSnsId = xamarinPreferences.getSnsId();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREFERENCE_KEY_APP_SNS_ID, mSnsId);
            editor.commit();
        }

    }

    public void savePopupIds(String ids){
        // Overwrites the stored ID string as given; getPopupIds returns it, or empty when nothing
        // is stored.
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_popup_bannaer),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFERENCE_KEY_POPUP_ID, ids);
        editor.commit();
    }

    public String getPopupIds(){
        SharedPreferences preference = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_popup_bannaer),
                Context.MODE_PRIVATE);
        String ids = preference.getString(PREFERENCE_KEY_POPUP_ID, "");

        return ids;
    }

    public void savePopupReadDate(String date){
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_popup_bannaer),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PREFERENCE_KEY_POPUP_READ_DATE, date);
        editor.commit();
    }

    public String getPopupReadDate(){
        // Returns the stored read time and, when that is empty, takes the fallback helper's last
        // popup date and saves it. checkPopupBannerRead parses any non-empty result as epoch
        // milliseconds.
        SharedPreferences preference = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_popup_bannaer),
                Context.MODE_PRIVATE);
        String date = preference.getString(PREFERENCE_KEY_POPUP_READ_DATE, "");
        if(date.length() == 0){
            if(null == xamarinPreferences){
                xamarinPreferences = new XamarinPreferences();
            }
            date = xamarinPreferences.getLastPopupDate();
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(PREFERENCE_KEY_POPUP_READ_DATE, date);
            editor.commit();
        }

        return date;
    }

    /**
     * パラメータの取得
     * @param param
     * @param findName
     * @return
     */
    public String get_parameter(String param , String findName){
        String[] getsplit;
        String pram = "";

        // The count of '&' segments is taken before the first character of param is dropped, for
        // example a leading '?'. The first segment that starts with findName wins, otherwise the
        // result is empty. Example: "?x=1&y=2" with "y" gives count 1, segments x=1 and y=2,
        // result "2"; "?x=1" with "x" takes the else branch and gives "1".
        int count = param.split("&").length -1;
        // An empty param makes this substring throw StringIndexOutOfBoundsException.
        pram = param.substring(1 , param.length());
        if(0 != count){
            getsplit = pram.split("&");

            for(int i = 0 ; i < getsplit.length ; i ++){
                if(getsplit[i].startsWith(findName)){
                    pram = getsplit[i].replace(findName + "=" , "");
                    return pram;
                }
            }
            pram = "";

        }else{
            if(pram.startsWith(findName + "=")){
                pram = pram.replace(findName + "=" , "");
            }else{
                pram = "";
            }
        }
        return pram;
    }

    /**
     * JSONからの値の取得
     * @param param
     * @param findName
     * @return
     */
    public String get_json_parameter(String param , String findName){
        String[] getsplit;
        String pram = param;
        String result = "";
        // Json処理
        try{
            // Flattens one-level JSON text by removing every brace and double quote, then takes
            // the text that follows findName and one separator character. Example:
            // {"a":"1","b":"2"} with "b" becomes a:1,b:2, matches segment b:2 and returns "2". If
            // several segments match, the last one wins; no match gives empty.
            pram = pram.replace("{","");//始めの括弧を取り除く。
            pram = pram.replace("}","");//終わりの包括を取り除く。
            pram = pram.replaceAll("\"", "");//ダブルクォーテーションを取り除く。
        }catch(IllegalArgumentException e){
            // nothing process;
        }catch(Exception e){
            throw new RuntimeException(e);
        }

        if(-1 != pram.indexOf(',')){
            getsplit = pram.split(",");

            for(int i = 0 ; i < getsplit.length ; i ++){
                if(getsplit[i].startsWith(findName)){
                    result = getsplit[i].substring(findName.length() + 1);
                }
            }
        }else{
            if(pram.startsWith(findName)){
                result = pram.substring(findName.length() + 1);
            }
        }

        return result;
    }

    /**
     * UA情報取得
     * @return
     */
    public String getUA(){

        // AppStartTime SnsIdを読込み
        loadAppStartData();

        // loadAppStartData, called above, fills the SNS ID that goes into the OpensocialOwnerId
        // field.
        String osVer = android.os.Build.VERSION.RELEASE;
        String deviceType = "";
        String appId = "";

        // A smallest screen width of 600dp or more reports Tablet; see checkIsTablet.
        if( checkIsTablet() ) {
            deviceType = "Tablet";
        }
        else {
            deviceType = "Mobile";
        }
        if(mContext.getString(R.string.debug_flag).equals("1")){
            appId = mContext.getString(R.string.test_app_id);
        }
        else{
            appId = mContext.getString(R.string.app_id);
        }

        // Every field is written as "; Name/value", so the text opens with "; " and ends with ";".
        String ua =   "; Android " + osVer +
                "; VoltageWebviewAndroid/" + getVersionCode() +
                "; DeviceName/" + android.os.Build.MODEL +
                "; DeviceType/" + deviceType +
                "; TelService/" + getTelephonyService() +
                "; OpensocialOwnerId/" + getAppSnsId() +
                "; AppId/" + appId +
                "; Locale/" + getLocale() +
                "; CountryCode/" + getCountry() + ";";
        return ua;
    }

    public String getVersionCode() {
        int appVersion = 0;
        try {
            // Returns versionCode as text, or "0" when the package lookup fails.
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(appVersion);
    }
    /**
     * Terminal Serviceの取得
     * @return
     */
    public String getTelephonyService() {

        String telService = null;
        TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Compares the SIM operator code with three fixed codes, each mapped to a carrier label.
        // Any other code, or no telephony service, gives "unknown".
        if(tManager != null && tManager.getSimOperator().equals("44010")){
            telService = "docomo";
        }else if(tManager != null && tManager.getSimOperator().equals("44020")){
            telService = "softbank";
        }else if(tManager != null && tManager.getSimOperator().equals("44070")){
            telService = "au";
        }else {
            telService = "unknown";
        }

        return telService;

    }


    /**
     * JADE仕様のTerminalKey取得
     *
     * @return
     */
    public String getTerminalKey() {

        String serial;
        String androidId;

        // The result joins the serial and the Android ID with '_'. When the serial is null, only
        // the Android ID is returned; a null Android ID becomes empty.
        serial = android.os.Build.SERIAL;
        androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Androidは、普通だと一つは取れる計算になる
        if(serial == null){
            serial = "";
        }
        if(androidId == null){
            androidId = "";
        }
        String rtnStr = "";
        if(serial != ""){
            rtnStr = serial + '_' + androidId;
        }else{
            rtnStr = androidId;
        }

        return rtnStr;
    }

    public String get_link_value(String param, String findName){
        String[] getsplit;
        String pram = "";
        // Works like get_parameter but splits on '@', and strips '@' from findName first. Example:
        // "#a=1@b=2" with "@b" looks for b, finds count 1 and segments a=1 and b=2, and returns
        // "2".
        findName = findName.replace("@","");
        int count = param.split("@").length -1;
        pram = param.substring(1 , param.length());
        if(0 != count){
            getsplit = pram.split("@");

            for(int i = 0 ; i < getsplit.length ; i ++){
                if(getsplit[i].startsWith(findName)){
                    pram = getsplit[i].replace(findName + "=" , "");
                    return pram;
                }
            }
            pram = "";

        }else{
            if(pram.startsWith(findName + "=")){
                pram = pram.replace(findName + "=" , "");
            }else{
                pram = "";
            }
        }
        return pram;
    }

    public boolean checkPopupBannerRead() {
        // True means the banner counts as unread: either no read time is stored, or the stored
        // read time is not after the start of the current window.
        boolean checkResult = true;
        //今日の時間とデバイスにセットされた日時の取得と比較
        //比較には24時間表記の時を使用
        //都度判定用インスタンス化となる為処理内順次
        String date = getPopupReadDate();
        if(!date.equals("")){
            // The stored value must be epoch milliseconds; any other text makes parseLong throw
            // NumberFormatException.
            long longDate = Long.parseLong(date);
            Date oldDate = new Date();
            oldDate.setTime(longDate);
            Calendar oldCal = Calendar.getInstance();
            oldCal.setTime(oldDate);
            Date nowDate = new java.util.Date();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(nowDate);

            //比較用カレンダー作成
            Calendar calPerFirst = Calendar.getInstance();
            calPerFirst.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE), POP_UP_BANNER_FIRST_RESET, 0, 0);
            Calendar calPerSecond = Calendar.getInstance();
            calPerSecond.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE), POP_UP_BANNER_SECOND_RESET, 0, 0);

            //リセット時間場合分け
            Calendar chkH = Calendar.getInstance();
            // Picks the start of the current window. At 10:00 it is today 4:00 and at 20:00 it is
            // today 16:00. At 2:00, which is before 4:00, it moves back to yesterday 16:00. A read
            // at 5:00 checked at 10:00 is after 4:00, so the result is false.
            if(nowCal.after(calPerFirst)&&nowCal.before(calPerSecond)){
                chkH = calPerFirst;
            }else{
                if(nowCal.before(calPerFirst)){
                    //切り替わり時刻以前の場合、リセット時刻を一日前の同時刻に設定
                    calPerSecond.add(Calendar.DATE, -1);
                }
                chkH = calPerSecond;
            }
            if(oldCal.after(chkH)){
                checkResult = false;
            }
        }
        return checkResult;
    }

    public boolean checkIsTablet() {
        // The smallest width does not change when the device rotates, so the tablet answer stays
        // the same in both orientations.
        int device_size = mContext.getResources().getConfiguration().smallestScreenWidthDp;
        return device_size >= 600;
    }

    public String getAccessUrlForJoshige(String pageUrl) {
        String site_url = "";
        if(mContext.getString(R.string.debug_flag).equals("1")){
            site_url = mContext.getString(R.string.joshige_test_url);
        }
        else{
            site_url = mContext.getString(R.string.joshige_url);
        }

        // No separator is added, so pageUrl must bring its own leading slash if the site URL lacks
        // a trailing one.
        return site_url + pageUrl;
    }


    public String getAccessUrlForContents(String pageUrl) {
        // Only the bbs page gets the SNS ID appended, and the ID is loaded fresh first.
        if(pageUrl.equals(mContext.getString(R.string.bbs_url))){
            //AppStartTime SnsIdの読込み
            loadAppStartData();
            pageUrl += this.getAppSnsId();
        }

        // サイトURL取得
        String site_url = getSiteUrl();
        // timestampを付与する
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = sdf.format(now);
        // Appends '?', the parameter prefix from resources and the local time formatted as
        // yyyyMMddHHmmss.
        String url = site_url + pageUrl + "?" + mContext.getString(R.string.site_param_timestamp) + timestamp;

        return url;
    }

    public void clearPreferences(String prefName){
        try {
            // Clears the whole named file synchronously; any exception is swallowed.
            SharedPreferences preference = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.clear();
            editor.commit();
        }catch(Exception e){
            // nothing process;
        }
    }

    public boolean checkKeyWordList(ArrayList<String> keywordList, String url){

        // A null list counts as no match.
        if(keywordList == null){
            return false;
        }

        Iterator<String> iterator = keywordList.iterator();
        String keyword;
        while (iterator.hasNext()){
            keyword = iterator.next();

            // An entry equal to "NULL" in any letter case ends the scan with false, so entries
            // after it are never tried; entries before it can still return true.
            if(keyword.equalsIgnoreCase("NULL")){
                return false;
            }

            if(checkKeyword(keyword, url)){
                return true;
            }
        }

        return false;
    }

    public boolean checkKeyword(String keyword, String url){
        boolean ret = false;

        // keyword is a regular expression and find() accepts a match anywhere, so "abc" matches
        // "x/abc/y". An invalid pattern throws PatternSyntaxException.
        Pattern keywordPattern = Pattern.compile(keyword);
        Matcher keywordMatcher= keywordPattern.matcher(url);
        ret = keywordMatcher.find();

        return ret;

    }

    /** 端末の言語設定を取得 */
    public String getLocale(){
        // Full locale text such as en_US, while getCountry returns only the region part such as
        // US; getUA uses both.
        return mContext.getResources().getConfiguration().locale.toString(); }

    /** 端末の国設定を取得 */
    public String getCountry() {
        return mContext.getResources().getConfiguration().locale.getCountry();
    }

    /* 端末の時刻を取得 */
    public String getDeviceTime(){
        Date date = new Date();
        return getDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss").format(date);
    }

    /* TimeStamp取得 */
    public String getTimeStamp(){
        Date date = new Date();
        return getDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * callers or threads.
     */
    private SimpleDateFormat getDateFormat(String pattern){
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /* セッション時間切れ判定 */
    public boolean isOverSessionTime(long sessionStartTime){

        // Zero stands for no started session and never counts as expired.
        if(sessionStartTime == 0){
            return false;
        }

        Date getLongDate = new Date(sessionStartTime);
        Calendar getLongCal = Calendar.getInstance();
        getLongCal.setTime(getLongDate);
        // Expired only once more than 120 minutes have passed: a session started at 10:00 returns
        // true only after 12:00.
        getLongCal.add(Calendar.MINUTE, 120);

        Date nowDate = new java.util.Date();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(nowDate);

        return nowCal.after(getLongCal);

    }
}
