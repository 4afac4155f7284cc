/*
 * Sends form-style POST bodies over HttpURLConnection and turns the reply into one string.
 * getHttpPostResponseData is the entry point: it picks a sender by comparing the URL with the
 * report endpoint, then passes the returned connection to readHttpPostResponse, which reads the
 * reply and disconnects. Both senders only write the body and hand back the connection, leaving
 * the reply for the reader. They log and swallow their own failures, so they may return null or a
 * connection whose request failed. The entry method then returns null on every failure path.
 */
package com.renralia.vlink.sdk;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpPost {
    private static final String TAG = "VLinkSDK";

    /**
     * Uses an 8 second connect and read timeout. A timeout while connecting or writing also passes
     * the same body and errcode to sendErrorHttpPost; the connection that call returns is not used
     * here.
     */
    public static HttpURLConnection sendHttpPost(String urlString, String postDataString, String errcode) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(8000); // タイムアウト 8秒
            con.setReadTimeout(8000); // タイムアウト 8秒
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            OutputStream os = con.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            // The string is encoded with the platform default charset, once for the bytes and once
            // for the length, so both agree.
            bos.write(postDataString.getBytes(), 0, postDataString.getBytes().length);
            // バッファに留まっているデータをすべて書き出す。
            bos.flush();
            // Closing ends the request body; the status and reply are read later by
            // readHttpPostResponse.
            bos.close();
        } catch (SocketTimeoutException te) {
            // タイムアウトエラー

            Log.e(TAG, String.format("VLinkSDK:" + "Request timed out (%s)", te));
            sendErrorHttpPost(postDataString, errcode);
        } catch (IOException ioe) {
            // IOエラー

            Log.e(TAG, String.format("VLinkSDK:" + "Request failed (%s)", ioe));
        } catch (Throwable t) {
            // 他の例外が発生(V-Link内でのエラーのこと)

            Log.e(TAG, String.format("VLinkSDK:" + "Runtime exception (%s)", t));
        }

        // Null when the URL or connection could not be created, which makes readHttpPostResponse
        // throw.
        return con;
    }

    /**
     * Returns the reply body, "-1" when the status was not 200 but a body came back, or null on an
     * empty body or any exception.
     */
    public static String getHttpPostResponseData(String urlString, String postDataString, String errcode) {
        HttpURLConnection con = null;
        String responseData = null;
        try {
            // Only an exact match with the report URL goes to sendErrorHttpPost, which adds the
            // error_code field; any other URL uses the general sender.
            if (urlString.equals("https://report.sample-sdk.example/api/error_report/")){
                con = sendErrorHttpPost(postDataString, errcode);
            } else {
                con = sendHttpPost(urlString, postDataString, errcode);
            }
            responseData = readHttpPostResponse(con);
            return responseData;
        } catch (SocketTimeoutException te) {
            // タイムアウトエラー

            Log.e(TAG, String.format("VLinkSDK:" + "ResponseData Request timed out (%s)", te));
            // A timeout while waiting for the reply falls back to a post to the report endpoint.
            // Its reply is read only to send the report; null is returned as for any failure.
            try {
                con = sendErrorHttpPost(postDataString, errcode);
                readHttpPostResponse(con);
                return responseData;
            } catch (Exception e) {
                // 例外発生

                Log.e(TAG, String.format("VLinkSDK:" + "Exception (%s)", e));
            }
        } catch (Exception e) {
            // 例外発生

            Log.e(TAG, String.format("VLinkSDK:" + "Exception (%s)", e));
        }

        return responseData;
    }


    /**
     * Codes of 400 or more are read from the error stream, others from the input stream. The
     * connection is always disconnected in finally, so it cannot be read twice.
     */
    private static String readHttpPostResponse(HttpURLConnection con) throws Exception{
        StringBuffer sb = new StringBuffer();
        Integer respCode = null;

        try {
            respCode = con.getResponseCode();
            InputStream is = (respCode >= 400) ? con.getErrorStream() : con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            // readLine drops line terminators, so a body of "a", newline, "b" becomes "ab".
            do {
                line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
            } while (line != null);

        } catch (Exception e) {
            sb = null;

            Log.e(TAG, String.format("VLinkSDK:" + "Failed to read response. (%s)", e.getMessage()));
            // Rethrowing lets getHttpPostResponseData tell a read timeout apart from other
            // failures.
            throw e;
        } finally {
            if (con != null){
                con.disconnect();
            }
        }

        // Example: status 200 with body "OK" gives "OK"; status 404 with body "Not found" gives
        // "-1"; any status with an empty body gives null, because the empty check runs first.
        String responceMessage = (sb!=null) ? sb.toString() : null;
        if (responceMessage == null || responceMessage.length() == 0) {
            responceMessage = null;
        } else if (respCode != null) {
            if (respCode != HttpURLConnection.HTTP_OK) {
                if (!responceMessage.equals("-1")) {
                    responceMessage = "-1";
                }
                Log.e(TAG, String.format("VLinkSDK:" + "HTTP ResponseCode: %s", respCode));
            }
        }
        return responceMessage;
    }


    /**
     * Always posts to the fixed report endpoint with the same timeouts as sendHttpPost. It appends
     * the error code to the body, so "a=1" with errcode "203" is sent as "a=1&error_code=203".
     */
    public static HttpURLConnection sendErrorHttpPost(String postDataString, String errcode) {
        HttpURLConnection con = null;
        try {
            URL url = new URL("https://report.sample-sdk.example/api/error_report/");
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(8000); // タイムアウト 8秒
            con.setReadTimeout(8000); // タイムアウト 8秒
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            // Reassigning the parameter changes only this method's copy; the caller's string is
            // unchanged.
            postDataString += String.format("&error_code=%s", errcode);
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes(postDataString);
            dos.flush();
            dos.close();
        } catch (SocketTimeoutException te) {
            // タイムアウトエラー

            Log.e(TAG, String.format("VLinkSDK:" + "Request timed out (%s)", te));
        } catch (IOException ioe) {
            // IOエラー

            Log.e(TAG, String.format("VLinkSDK:" + "Request failed (%s)", ioe));
        } catch (Throwable t) {
            // 他の例外が発生(V-Link内でのエラーのこと)

            Log.e(TAG, String.format("VLinkSDK:" + "Runtime exception (%s)", t));
        }

        return con;
    }
}
