/*
 * Static entry points for the host app: reading the device ID and stored results, clearing them,
 * recording a result once, and opening store links. accessVLinkAPI and openStoreLink both save the
 * given activity in a shared static field, move their work onto the UI thread and post through
 * AsyncPost. The callbacks treat null as nothing to do and "-1" as a failure that triggers a
 * second post to the report endpoint; any other reply counts as success. Results persist through
 * VLinkUtil preferences under "set_vlink_result" and "vlink_accd".
 */
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class VLinkManager {
    /**
     * Guard for openStoreLink. It is set after a tracking-link request starts and cleared in its
     * callback, and while it is set, later tracking-link calls return without posting.
     */
    static boolean synchronizedFlag = false;
    /**
     * The last activity passed to either entry method. Callbacks read this field, so a later call
     * changes the activity that an earlier pending callback uses.
     */
    static Activity activity;

    static public String getUniqueID(Activity activity_) {
        return VLinkUtil.getUniqueID(activity_);
    }

    /**
     * Returns "" when nothing is stored or the activity is null.
     */
    static public String getVLinkAccd(Activity activity_) {
        return VLinkUtil.getPreferences(activity_, "vlink_accd");
    }

    static public void deleteAccessVLinkAPIResult(Activity activity_) {
        VLinkUtil.deletePreferences(activity_, "set_vlink_result");
    }

    static public void deleteVLinkAccd(Activity activity_) {
         VLinkUtil.deletePreferences(activity_, "vlink_accd");
    }

    /**
     * Records a result on the server only until a success has been saved.
     */
    static public void accessVLinkAPI(Activity activity, final String platformId, final String contentsId, final String appliUid) {
        VLinkManager.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // isPreferences is true only after a success reply stored true, so repeat calls
                // cost no network traffic.
                if (VLinkUtil.isPreferences(VLinkManager.activity, "set_vlink_result")) {
                    return;  // 保存済みのV-Link成功結果があれば何もしない。
                }

                AsyncPost asyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                    @Override
                    public void onPostExecute(String responseString) {
                        // Null comes back from every failed request, so nothing is stored and the
                        // next call retries.
                        if (responseString == null) {
                            return;
                        }
                        else if(responseString.equals("-1")) {
                            // A "-1" reply means a non-200 status; the same fields are reported
                            // with code "203", and nothing is stored, so a later call retries.
                            String url = "https://report.sample-sdk.example/api/error_report/";
                            String postDataString = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s"
                                    , getUniqueID(VLinkManager.activity), platformId, contentsId, appliUid);

                            AsyncPost asyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                                @Override
                                public void onPostExecute(String responseString) {
                                    // 何もしない。
                                }
                            });
                            asyncPost.execute(new String[]{url, postDataString, "203"});
                        } else {
                            // Any other reply marks success. "0" stores only the flag; other text,
                            // such as "AB12", is also saved as vlink_accd.
                            VLinkUtil.setBoolPreferences(VLinkManager.activity, "set_vlink_result", true);
                            if (responseString.equals("0")) {
                            } else {
                                VLinkUtil.setStrPreferences(VLinkManager.activity, "vlink_accd", responseString);
                            }
                        }
                        return;
                    }
                });


                // When offline, nothing is sent and no flag is stored, so a later call tries
                // again.
                if(!VLinkUtil.isConnectOutofRange(VLinkManager.activity)){
                    String url = "https://link.sample-sdk.example/api/set_vlink_result/";
                    String postDataString = String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s"
                            , getUniqueID(VLinkManager.activity), platformId, contentsId, appliUid);
                    asyncPost.execute(new String[]{url, postDataString, "103"});
                }
            }
        });
    }

    /**
     * Links to other hosts are opened directly. Tracking links are first posted to the server, and
     * the reply is opened as the target URL.
     */
    static public void openStoreLink(Activity activity, String linkUrl, final String platformId, final String contentsId, final String appliUid) {
        VLinkManager.activity = activity;
        final String urlString = linkUrl;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (urlString == null) {
                    return;
                }
                // Matches the host text anywhere in the string, not only in the host part.
                if (urlString.indexOf("link.sample-sdk.example") < 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    VLinkManager.activity.startActivity(i);
                } else {
                    // A tracking link without a query string has no body to post and is ignored.
                    if (urlString.indexOf("?") < 0) {
                        return;
                    }

                    // Example: "X?a=1&b=2" splits into base "X" and body "a=1&b=2".
                    final String urlBaseString = urlString.substring(0, urlString.indexOf("?"));
                    final String postDataString = urlString.substring(urlString.indexOf("?") + 1, urlString.length());

                    if (synchronizedFlag) {
                        return;
                    }

                    AsyncPost asyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                        @Override
                        public void onPostExecute(String responseString) {
                            // Cleared before any check, so every reply, including null, lets the
                            // next tap through.
                            synchronizedFlag = false;
                            if (responseString == null) {
                                return;
                            } else if(!responseString.equals("-1")) {
                                // Any reply other than null or "-1" is treated as the URL to open.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(responseString));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                VLinkManager.activity.startActivity(i);
                            } else {
                                // The report carries the original query plus the identifying
                                // fields, with code "202".
                                String url = "https://report.sample-sdk.example/api/error_report/";
                                String postDataString_ = String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s"
                                        , postDataString, getUniqueID(VLinkManager.activity), platformId, contentsId, appliUid);

                                AsyncPost asyncPost = new AsyncPost(new AsyncPost.AsyncPostCallback() {
                                    @Override
                                    public void onPostExecute(String responseString) {
                                        // 何もしない。
                                    }
                                });
                                asyncPost.execute(new String[]{url, postDataString_, "202"});
                            }
                            return;
                        }
                    });

                    if(!VLinkUtil.isConnectOutofRange(VLinkManager.activity)){
                        String requestDataString = String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s"
                                , postDataString, getUniqueID(VLinkManager.activity), platformId, contentsId, appliUid);
                        asyncPost.execute(new String[]{urlBaseString, requestDataString, "102"});
                        // Set only when a request was started; offline taps leave it false.
                        synchronizedFlag = true;
                    }
                }
            }
        });
    }
}
