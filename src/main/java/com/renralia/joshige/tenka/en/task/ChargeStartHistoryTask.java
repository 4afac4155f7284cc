/*
 * Sends one POST to the android_app/charge_start_history path on the JOSHIGE base URL with a
 * single send_data parameter. That parameter is a JSON object built from the charge helper's
 * stored ids, the app id and the version code. The WebView cookies are attached and the response
 * is ignored, so the call only sends.
 */
package com.renralia.joshige.tenka.en.task;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgChargeHelper;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStartHistoryTask {

    private String appId;
    private JsgChargeHelper jsgChargeHelper;

    public ChargeStartHistoryTask(JsgChargeHelper jsgChargeHelper) {
        this.jsgChargeHelper = jsgChargeHelper;
    }

    public void execute() {
        BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, "android_app/charge_start_history");
        JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());

        // Must run before the getters below so that they read the stored charge data.
        jsgChargeHelper.loadData();
        boolean debugFlg = App.getInstance().getString(R.string.debug_flag).equals("1");
        // The test app id is chosen only when the debug_flag resource is exactly "1".
        appId = debugFlg ? App.getInstance().getString(R.string.test_app_id) : App.getInstance().getString(R.string.app_id);

        String sendData = "";
        JSONObject data = new JSONObject();
        try {
            data.put("u_charge_info_id", jsgChargeHelper.getChargeInfoId());
            data.put("sns_id", jsgChargeHelper.getSnsId());
            data.put("app_id", appId);
            data.put("app_version", jsgCommonHelper.getVersionCode());

            sendData = data.toString();
        } catch (JSONException e) {
            // ignore
        }
        // If building the JSON fails, send_data is still sent, as an empty string.
        request.addParams("send_data", sendData);
        request.setAddCookie();

        BaseHttpRequestTask task = new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // ignore result
            }
        };
        task.execute(request);
    }
}
