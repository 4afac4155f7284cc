/*
 * Gate run before the app proceeds. serviceCheck either reuses the cached answer or posts a status
 * request on an AsyncTask; both paths end in showResult. showResult calls onCompleteCheck when
 * maintenanceMessage is null, and otherwise shows a buttonless, non-cancelable dialog that only
 * dismissDialog closes. The cache is maintenanceMessage plus lastCheckTime, both written on the UI
 * thread in onPostExecute. initJsgServiceCheck must run first, since the request body and the
 * dialog use appId and icon.
 */
package com.renralia.joshige.common.servicecheck;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.renralia.joshige.tenka.en.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the platform whether the service is up. Up, or no answer, calls back on the UI thread;
 * maintenance shows a dialog with the app icon and calls nothing back. Between forced checks the
 * last answer is reused for a while.
 */
public class JsgServiceCheck {

    public interface CompleteCheckInterface {
        void onCompleteCheck();
    }

    /**
     * Answers younger than 60,000 ms are reused unless a forced check is pending.
     */
    private static final long CHECK_INTERVAL_MILLIS = 60 * 1000;
    private static final String STATUS_MAINTENANCE = "1";

    private String appId;
    private Drawable icon;
    private boolean isDebug;
    /**
     * Starts true, so the very first serviceCheck always asks the server.
     */
    private boolean forceCheck = true;
    private long lastCheckTime = 0;
    /** null while the service is up, else the maintenance message. */
    private String maintenanceMessage = null;
    private AlertDialog dialog;

    public void initJsgServiceCheck(String appId, Drawable icon, boolean isDebug) {
        this.appId = appId;
        this.icon = icon;
        this.isDebug = isDebug;
    }

    /**
     * The next serviceCheck asks the server whatever the interval.
     */
    public void onceForceCheck() {
        forceCheck = true;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void serviceCheck(final Activity activity, final String userAgent, final String snsId, final CompleteCheckInterface callback) {
        // Example: last answer at 1,000,000 ms and a call at 1,030,000. The gap is 30,000 <
        // 60,000, so the cached result is shown again without a request. At 1,061,000 a new
        // request is made.
        if (!forceCheck && System.currentTimeMillis() - lastCheckTime < CHECK_INTERVAL_MILLIS) {
            showResult(activity, callback);
            return;
        }
        // Cleared as the request starts, so onceForceCheck forces exactly one request.
        forceCheck = false;
        // Base URL (the test one when isDebug is set) followed by the service check path, both
        // taken from string resources.
        final String url = activity.getString(isDebug ? R.string.joshige_test_url : R.string.joshige_url)
                + activity.getString(R.string.service_check_url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return requestMaintenanceMessage(url, userAgent, snsId);
            }

            @Override
            protected void onPostExecute(String message) {
                // Set whenever an answer arrives, failed or not, so a failed request is also
                // treated as up for the next interval.
                lastCheckTime = System.currentTimeMillis();
                maintenanceMessage = message;
                showResult(activity, callback);
            }
        }.execute();
    }

    private void showResult(Activity activity, CompleteCheckInterface callback) {
        if (maintenanceMessage == null) {
            callback.onCompleteCheck();
            return;
        }
        // No dialog is shown on a finishing activity, and no second one over a dialog still
        // showing.
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                .setIcon(icon)
                .setTitle("Maintenance")
                .setMessage(maintenanceMessage)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * POSTs app_id and sns_id. The answer is JSON whose "status" is "1" during maintenance, with
     * the text to show in "message". Any failure counts as up, so the app stays usable offline.
     */
    private String requestMaintenanceMessage(String url, String userAgent, String snsId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setDoOutput(true);
            // URL-encoded form body; for example, appId "my app" gives app_id=my+app.
            String body = "app_id=" + URLEncoder.encode(appId, "UTF-8") + "&sns_id=" + URLEncoder.encode(snsId, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // A non-200 status, like the exceptions caught below, yields null, and the service
            // counts as up.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                buffer.write(buf, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(buffer.toString("UTF-8"));
            if (STATUS_MAINTENANCE.equals(json.optString("status"))) {
                // A maintenance answer without a "message" falls back to this default text.
                return json.optString("message", "The service is under maintenance.");
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
