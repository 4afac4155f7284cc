/*
 * Shows a full-screen notice image on launch and, in the background, asks the server for the
 * newest app version and for recovery data, then waits for the user to tap before leaving the
 * screen. AttentionAsyncTask fills the shared fields networkError, latestAppVersionCode,
 * updateAlertType, data_request and popup_request. onTouchEvent reads those fields to choose one
 * of three paths: an update dialog, a permission request, or startAnimation. startAnimation fades
 * the image out, and the fade's end listener then opens the opening movie, the popup banner screen
 * or the web view, and finishes this activity. Taps have no effect until the flag for the current
 * launch type has been set.
 */
package com.renralia.joshige.tenka.en;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.tenka.en.adv.VLinkHelper;
import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.delegate.TaskDelegate;
import com.renralia.joshige.tenka.en.movie.ExtendedPlayMovieManager;
import com.renralia.joshige.tenka.en.task.PopUpRequestTask;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;
import com.renralia.joshige.tenka.en.util.PermissionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AttentionActivity extends BaseActivity {

    /**
     * Package name used to build the store link in pleaseUpdate.
     */
    private String packageName = "";

    /**
     * Installed version code. It stays 0 if the package lookup fails, so any positive server
     * version then counts as newer.
     */
    private int versionCode = 0;

    private String jsgpfUrl = null;
    private String app_id = null;

    /**
     * Only anim_off is started, by startAnimation.
     */
    AlphaAnimation anim_on  = new AlphaAnimation(0, 1);
    AlphaAnimation anim_off = new AlphaAnimation(1, 0);

    /**
     * Guard that lets startAnimation run once, so repeated taps cannot restart the fade or
     * navigate twice.
     */
    Boolean touch = false;

    /**
     * Read once in onCreate. It decides which readiness flag gates taps (data_request or
     * popup_request) and where the fade's end listener navigates.
     */
    private boolean first_login = false;

    private static final int CONFIRM_RETRY_COUNT = 5;
    /**
     * Failure counter for the recovery request. It is a field and is never reset, so the retry
     * budget covers the whole activity.
     */
    private int data_confirm_request_count = 0;
    private static final String STATUS = "status";          // ステータス
    private static final String CONFIRM_STATUS = "confirm_status";// 案内ステータス
    private static final String SNS_ID = "sns_id";// SNS ID
    private static final String POPUP_BANNER_STATUS_OK = "0";           // 帰還OK
    private static final String POPUP_BANNER_STATUS_PARAM_ERROR = "1";  // 連携パラメータ不足エラー
    private static final String POPUP_BANNER_STATUS_JSG_ERROR = "2";    // JSG内部 処理エラー

    /**
     * Runs the two server requests one after the other off the main thread. It only writes
     * activity fields; the UI reads them on the next tap.
     */
    public class AttentionAsyncTask extends AsyncTask<String, Integer, Long> {

        protected void onPreExecute() {
        }

        @Override
        protected Long doInBackground(String... params) {

            Boolean data_end = false;
            Boolean confirm_end = false;

            try {
                data_end = sendGetRequestLatestAppVersion();
                confirm_end = sendRecoveryConfirmRequest();

                // Both helpers return true whenever they return, so in practice only first_login
                // decides whether the popup step runs.
                if (data_end && confirm_end && first_login == false) {
                    // When the banner check passes, popup_request is set only in
                    // PopUpRequestTask's callback, so returning users cannot leave until that task
                    // completes.
                    if (mJoshigeCommonIf.checkPopupBannerRead()) {
                        new PopUpRequestTask().execute(new TaskDelegate<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                popup_request = true;
                            }
                        });

                    } else {
                        popup_request = true;
                    }
                }

            } catch (Exception e) {
            }

            return 0l;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // A version code of 0 tells onTouchEvent to skip the update check and the readiness
            // flags and to fade out on the next tap.
            if (networkError == true) {
                latestAppVersionCode = 0;
            }
        }

        protected Boolean sendRecoveryConfirmRequest() {
            InputStream is = null;
            BufferedReader br = null;
            InputStreamReader isr = null;

            String response_text = "";
            // Request URL is the base URL chosen in onCreate plus a path from resources.
            String request_url = jsgpfUrl + getString(R.string.recovery_confirm_request_url);
            HttpPost request = new HttpPost(request_url);

            String ua = mJoshigeCommonIf.getUA();

            HttpClient client = new DefaultHttpClient();
            HttpParams hp = client.getParams();
            // Redirects are not followed, so the 3xx response itself is kept and its Location
            // header is read below; the server's answer is carried in that URL.
            client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
            // Allows 5 seconds to connect and 10 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(hp, 5000);
            HttpConnectionParams.setSoTimeout(hp, 10000);
            hp.setParameter(CoreProtocolPNames.USER_AGENT, ua);

            List<NameValuePair> para = new ArrayList<NameValuePair>();
            para.add(new BasicNameValuePair("phone_identifier_key"	    , mJoshigeCommonIf.getTerminalKey()));
            para.add(new BasicNameValuePair("app_id"	                , app_id));                                 //アプリ識別子
            para.add(new BasicNameValuePair("vlink_key"                 , VLinkHelper.getUniqueID()));

            try {
                request.setEntity(new UrlEncodedFormEntity(para, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse response = client.execute(request);

                int status = response.getStatusLine().getStatusCode();
                // Any status below 400 is accepted, which includes the redirect responses this
                // method expects.
                if(status < 400) {
                    is = response.getEntity().getContent();

                    try {
                        isr = new InputStreamReader(is);
                        br = new BufferedReader(isr);
                        String buf;
                        while ((buf = br.readLine()) != null) {
                            response_text += buf + "\r\n";
                        }

                        Header[] locations = response.getHeaders("location");
                        String url = "";
                        if (locations != null && locations.length > 0) {
                            url = locations[0].getValue();
                        }
                        // Removes the known prefix so only the parameter part of the Location URL
                        // is parsed. With no Location header the string stays empty.
                        url = url.replace(getString(R.string.recovery_confirm_response_url), "");

                        String status_text = mJoshigeCommonIf.get_json_parameter(url, STATUS);
                        String confirm_status = mJoshigeCommonIf.get_json_parameter(url, CONFIRM_STATUS);
                        String confirm_sns_id = mJoshigeCommonIf.get_json_parameter(url, SNS_ID);

                        mJoshigeCommonIf.setStatus(status_text);
                        mJoshigeCommonIf.setConfirmStatus(confirm_status);
                        mJoshigeCommonIf.setRecoverySnsId(confirm_sns_id);
                        // Values are stored before the status is checked, so a failed status is
                        // persisted too.
                        mJoshigeCommonIf.saveRecoveryData();

                        if (status_text.equals(POPUP_BANNER_STATUS_OK) == false) {

                            //error: retry up to CONFIRM_RETRY_COUNT times
                            data_confirm_request_count++;
                            // The counter starts at 0 and the n-th failure makes it n. Retries
                            // continue while it is 5 or less, so there are up to six requests in
                            // total, and the sixth failure sets data_request.
                            if (CONFIRM_RETRY_COUNT >= data_confirm_request_count) {
                                // The nested call opens and shuts down its own client. The outer
                                // finally runs only after it returns, and its return value is
                                // ignored.
                                sendRecoveryConfirmRequest();
                            } else {
                                data_request = true;
                            }
                        } else {
                            //success
                            data_request = true;
                        }

                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            } finally {
                // The request has ended either way, so a first launch is not left on this screen.
                data_request = true;
                try {
                    if (br != null) br.close();
                    if (is != null) is.close();
                    if (isr != null) isr.close();
                } catch (IOException e) {
                }
                client.getConnectionManager().shutdown();
            }

            // Returns true even on failure.
            return true;
        }

        /**
         * Fetches the newest version code and, if present, the update type. Any failure sets
         * networkError, which onPostExecute turns into latestAppVersionCode 0.
         */
        protected Boolean sendGetRequestLatestAppVersion() {
            InputStream is = null;
            BufferedReader br = null;
            InputStreamReader isr = null;

            String response_text = "";
            // Unlike the recovery request, app_id is sent as part of the GET URL.
            String request_url = jsgpfUrl + getString(R.string.latest_appversion_request_url) + app_id;
            HttpGet request = new HttpGet(request_url);

            String ua = mJoshigeCommonIf.getUA();

            HttpClient client = new DefaultHttpClient();
            HttpParams hp = client.getParams();

            client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
            HttpConnectionParams.setConnectionTimeout(hp, 5000);
            HttpConnectionParams.setSoTimeout(hp, 10000);
            hp.setParameter(CoreProtocolPNames.USER_AGENT, ua);

            try {
                HttpResponse response = client.execute(request);

                int status = response.getStatusLine().getStatusCode();
                if(status < 400) {
                    is = response.getEntity().getContent();

                    try {
                        isr = new InputStreamReader(is);
                        br = new BufferedReader(isr);
                        String buf;
                        while ((buf = br.readLine()) != null) {
                            response_text += buf + "\r\n";
                        }

                        Header[] locations = response.getHeaders("location");
                        String url = "";
                        if (locations != null && locations.length > 0) {
                            url = locations[0].getValue();
                        }
                        url = url.replace(getString(R.string.latest_appversion_response_url), "");
                        // A missing or non-numeric version throws here, is caught below as
                        // networkError, and so skips the update check.
                        latestAppVersionCode = Integer.valueOf(mJoshigeCommonIf.get_parameter(url, "version"));
                        //update type
                        if (url.indexOf("update_type") != -1) {
                            // When update_type is absent, the static value kept from before
                            // (initially 1) is used.
                            updateAlertType = Integer.valueOf(mJoshigeCommonIf.get_parameter(url, "update_type"));
                        }

                    } catch (Exception e) {
                        networkError = true;
                    }
                } else {
                    networkError = true;
                }
            } catch (Exception e) {
                networkError = true;
            } finally {
                try {
                    if (br != null) br.close();
                    if (is != null) is.close();
                    if (isr != null) isr.close();
                } catch (IOException e) {
                }
                client.getConnectionManager().shutdown();
            }

            return true;
        }
    }

    /**
     * Only ever set to true; read in onPostExecute.
     */
    private boolean networkError = false;
    /**
     * Readiness flag for first launches, set when the recovery request chain ends.
     */
    private boolean data_request = false;
    /**
     * Readiness flag for returning users, set after the popup step.
     */
    private boolean popup_request = false;
    /**
     * Static and -1 until the server answers. Because versionCode is at least 0, a value of -1
     * never triggers the update dialog, so taps then wait on the readiness flags.
     */
    public static int latestAppVersionCode = -1;
    /**
     * Static, so a value received earlier in the process carries over to later instances.
     */
    private static int updateAlertType = 1;
    ImageView image;
    public static boolean isDisplayPopupView = true;
    /**
     * Set by the Later button and cleared in onPause, so the update prompt returns after the
     * activity is paused and resumed.
     */
    private boolean isLaterTap = false;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stops BGM before the notice screen is shown.
        BgmPlayer.getInstance().stopPlay();

        jsgpfUrl = getString(R.string.joshige_url);
        // A debug_flag of "1" switches both the server URL and the app id to their test values.
        if (getString(R.string.debug_flag).equals("1")) {
            jsgpfUrl = getString(R.string.joshige_test_url);
        }

        app_id = getString(R.string.app_id);
        if (getString(R.string.debug_flag).equals("1")) {
            app_id = getString(R.string.test_app_id);
        }

        // Replaces the helper already created in BaseActivity.onCreate with a new instance.
        mJoshigeCommonIf = new JsgCommonHelper(this);

        // 初回起動かどうかチェック
        first_login = mJoshigeCommonIf.checkFirstLogin();

        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        //画像の指定
        Bitmap baseBitmap;
        // Shows the permission image instead of the notice image while required permissions are
        // still missing.
        baseBitmap = getTopImageBitmap();

        image = new ImageView(this);
        image.setImageBitmap(baseBitmap);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        layout.addView(image);

        packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES);
            versionCode  = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Starts the server requests; the activity does not wait for them here.
        new AttentionAsyncTask().execute("");

        anim_off.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                // First launches play the opening movie. Other launches show the popup banner
                // screen when popup ids exist and isDisplayPopupView is set, and the web view
                // otherwise.
                if(first_login){
                    // 初回起動用オープニングがあるため、OP再生
                    new ExtendedPlayMovieManager(AttentionActivity.this, true).playMovieWithServerSetting();
                    finish();
                } else if (!mJoshigeCommonIf.getPopupIds().equals("") && isDisplayPopupView) {

                    Intent intent = new Intent(AttentionActivity.this, PopupbannerActivity.class);
                    intent.putExtra("activity_name", "attention");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(AttentionActivity.this, WebviewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationStart(Animation anim) {}
        });
    }

    public void onPause() {
        super.onPause();

        isLaterTap = false;
    }

    /**
     * Only ACTION_DOWN is handled. Each tap re-checks the permissions first, then picks the update
     * dialog, the notification request or the fade from the shared fields.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPermittedIfNeededShowDialog()) {
                if (latestAppVersionCode == 0) {
                    startAnimation();
                } else if (versionCode < latestAppVersionCode && isLaterTap == false) {
                    if ((first_login && data_request) || (!first_login && popup_request)) {
                        pleaseUpdate(updateAlertType);
                    }
                } else {
                    if (first_login && data_request) {
                        // 13以上の場合は通知について許諾を求める
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            String [] permissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};
                            // Request code 3 marks the notification request, which
                            // onRequestPermissionsResult checks to proceed to the fade.
                            int code = 3;
                            PermissionManager.showDialogToRequestPermission(this, permissions, code);
                        } else {
                            startAnimation();
                        }
                    } else if (!first_login && popup_request) {
                        startAnimation();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void pleaseUpdate(int _updateAlertType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle("An Update is Available.");
        alertDialog.setMessage(getString(R.string.store_app_name) + " has a new system update.Please update your application now.");
        // Not cancelable, so with the forced types the only button is Update, and each later tap
        // shows the dialog again.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(
                "Update",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page through a market URI. This activity stays open
                        // behind it.
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Update types are compared with integer resources. The forced types get only Update; the
        // later types also get Later.
        if (_updateAlertType == getResources().getInteger(R.integer.update_all_force) ||
                _updateAlertType == getResources().getInteger(R.integer.update_andro_force)) {


            alertDialog.show();

        } else if (_updateAlertType == getResources().getInteger(R.integer.update_all_later) ||
                _updateAlertType == getResources().getInteger(R.integer.update_andro_later)) {


            alertDialog.setNegativeButton(
                    "Later",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isLaterTap = true;
                            startAnimation();
                        }
                    });

            alertDialog.show();

        } else {
            // Any other update type does not block and goes straight to the fade.
            startAnimation();
        }
    }

    //権限許可画面の結果が返ってくる。
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial of the main permission request shows the manager's result dialog instead of
        // continuing.
        if (requestCode == PermissionManager.getPermissionRequestCode()
                && PermissionHelper.isCheckPermissionDenied(grantResults, requestCode)) {
            PermissionManager.showDialogToRequestPermissionResult(this, requestCode, PermissionHelper.getArrayPermission(), PermissionHelper.getPermissionText(), PermissionHelper.isCheckPermissionDenied(grantResults, requestCode));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startAnimation();
            } else {
                // A code-3 result that did not take the first branch proceeds to the fade, whether
                // or not the notification was granted.
                if (requestCode == 3) {
                    startAnimation();
                } else {
                    // On Android 13 and above, any other result chains into the notification
                    // request, so the fade waits for its answer.
                    String[] notificationPermissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};
                    int code = 3;
                    PermissionManager.showDialogToRequestPermission(this, notificationPermissions, code);
                }
            }
        }
    }

    /**
     * Returns true when no permissions are configured or all are granted. Otherwise it launches
     * the request and returns false, so the tap does nothing else.
     */
    private boolean isPermittedIfNeededShowDialog() {
        if (PermissionHelper.getArrayPermission().length == 0) {
            return true;
        } else {
            if (PermissionHelper.isNotPermissionGranted()) {
                PermissionManager.showDialogToRequestPermission(this, PermissionHelper.getArrayPermission(), PermissionManager.getPermissionRequestCode());
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses the same permission conditions as isPermittedIfNeededShowDialog, so the image matches
     * what a tap will do.
     */
    private Bitmap getTopImageBitmap() {
        Resources res = getResources();
        Bitmap baseBitmap;

        if (PermissionHelper.getArrayPermission().length == 0) {
            baseBitmap = BitmapFactory.decodeResource(res, R.drawable.attention);
        } else if (PermissionHelper.isNotPermissionGranted()) {
            baseBitmap = BitmapFactory.decodeResource(res, R.drawable.permission);
        } else {
            baseBitmap = BitmapFactory.decodeResource(res, R.drawable.attention);
        }

        return baseBitmap;
    }

    private void startAnimation()
    {
        if(!touch) {
            touch = true;

            // Waits 1000 ms, then fades for 1000 ms, so navigation happens about 2 seconds after
            // startAnimation. The fill settings keep the image transparent until the activity
            // finishes.
            anim_off.setStartOffset(1000);
            anim_off.setDuration(1000);
            anim_off.setFillAfter(true);
            anim_off.setFillEnabled(true);

            image.startAnimation(anim_off);
        }
    }
}
