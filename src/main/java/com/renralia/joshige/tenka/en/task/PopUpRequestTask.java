/*
 * Posts the app id to the pop-up banner URL in redirect mode, so the result is the Location header
 * rather than a page body. The send_data query value of that URL is parsed as JSON. When its
 * status is "0", the text after the first '[' is stripped of braces, quotes and ']', and a
 * non-empty remainder is saved as pop-up ids. delegate.onCompleted(null) runs whatever happens,
 * parse failures included.
 */
package com.renralia.joshige.tenka.en.task;

import android.net.Uri;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.delegate.TaskDelegate;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import org.json.JSONObject;

/**
 * ポップアップするバナーID取得リクエスト
 */
public class PopUpRequestTask {

    private static final String STATUS = "status";

    public void execute(final TaskDelegate<Void> delegate) {
        BaseHttpRequest request = new BaseHttpRequest(
                RequestMethod.POST,
                HttpRequestUrlType.JOSHIGE,
                App.getInstance().getString(R.string.pop_up_banner_request_url));

        boolean debugFlg = App.getInstance().getString(R.string.debug_flag).equals("1");
        String appIdStr = debugFlg ? App.getInstance().getString(R.string.test_app_id) : App.getInstance().getString(R.string.app_id);
        request.addParams("app_id", appIdStr);
        request.setAddCookie();
        request.setResponseUrl();

        BaseHttpRequestTask task = new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Uri resultUri = Uri.parse(result);
                    String sendDataStr = resultUri.getQueryParameter("send_data");
                    // With no send_data in the URL, sendDataStr is null, so this throws and the
                    // outer catch skips to the finally.
                    JSONObject status = new JSONObject(sendDataStr);
                    if (status.getString(STATUS).equals("0")) {
                        int beginIndex = sendDataStr.indexOf("[");
                        // For send_data {"status":"0","ids":[{"id":3},{"id":7}]}, the cut gives
                        // {"id":3},{"id":7}]} and the replacements below leave id:3,id:7.
                        String pop_ids = beginIndex != -1 ? sendDataStr.substring(beginIndex + 1) : "";

                        try {
                            pop_ids = pop_ids.replace("{", "");
                            pop_ids = pop_ids.replace("}", "");
                            pop_ids = pop_ids.replaceAll("\"", "");
                            pop_ids = pop_ids.replace("]", "");
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        if (!pop_ids.equals("")) {
                            JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
                            jsgCommonHelper.savePopupIds(pop_ids);
                        }
                    }
                } catch (Exception e) {

                } finally {
                    delegate.onCompleted(null);
                }
            }
        };
        task.execute(request);
    }

}
