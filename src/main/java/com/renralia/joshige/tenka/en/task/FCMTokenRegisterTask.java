/*
 * Fetches the push token and, when it is non-empty, registers it with the site server and with
 * Repro, each only if Preference reports that the token still needs sending there. The empty
 * AsyncTask serves only to start the token request from onPostExecute on the main thread. The
 * static push_token carries the latest token from the callback to both register methods.
 * Preference.saveToken runs only after the server answers with result "1"; saveReproToken runs
 * right after the Repro calls.
 */
package com.renralia.joshige.tenka.en.task;

import android.os.AsyncTask;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;
import com.renralia.joshige.tenka.en.util.Preference;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdDelegate;
import com.renralia.vcode.fcm.VCPushNotification;

import io.repro.android.Repro;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FCMTokenRegisterTask {

    /**
     * Static, so all instances share it, and each callback overwrites it, even with an empty
     * token.
     */
    public static String push_token = "";

    public void execute() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                //Firebase Cloud Messaging用のtokenを取得する
                VCPushNotification.getRegisterId(App.getActivity(), new VCFirebaseInstanceIdDelegate() {
                    @Override
                    public void onCompletedGetToken(String token) {
                        push_token = token;
                        // StringUtils.isEmpty is true for both null and empty tokens, which stop
                        // here.
                        if (!StringUtils.isEmpty(token)) {
                            //tokenをサーバーに送信する
                            if (Preference.isRegisterToken(token)) {
                                executeFCMTokenRegister();
                            }

                            if (Preference.isSendRegisterToReproToken(token)) {
                                executeReproTokenRegister();
                            }
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * FCMトークンの登録を行う
     */
    private void executeFCMTokenRegister() {
        final JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());

        BaseHttpRequest request = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, App.getInstance().getString(R.string.set_device_token_id_url));
        jsgCommonHelper.loadAppStartData();
        request.addParams(App.getInstance().getString(R.string.site_param_push_token), push_token);
        request.addParams(App.getInstance().getString(R.string.param_sns_id), jsgCommonHelper.getAppSnsId());
        request.setAddCookie();

        BaseHttpRequestTask task = new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // An empty or non-JSON body, as execute returns on failure, throws here and
                    // leaves the token unsaved.
                    JSONObject rootObject = new JSONObject(result);
                    // org.json's getString turns a numeric 1 into "1", so either JSON form counts
                    // as success.
                    String intResult = rootObject.getString("result");
                    if (intResult.equals("1")) {
                        Preference.saveToken(push_token);
                    }
                } catch (Exception e) {
                    // エラーの場合なにもしない
                }
            }
        };
        task.execute(request);
    }

    private void executeReproTokenRegister() {
        final JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
        jsgCommonHelper.loadAppStartData();
        String snsId = jsgCommonHelper.getAppSnsId();

        // Uses the static token set by the callback just before this method is called.
        Repro.setPushRegistrationID(push_token);
        Repro.setUserID(snsId);

        Preference.saveReproToken(push_token);
    }
}
