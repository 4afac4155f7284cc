/*
 * Carries one web API call's input JSON plus the status and values sent back, and reports the
 * result to the page by loading a javascript: URL that calls NativeApi.call(status code, callback
 * name, value array). Services add values and set the status, then call call(). It does nothing
 * when no callback name was given or no web view is passed.
 */
package com.renralia.joshige.tenka.en.webapi;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDTO {
    private WebApiStatus status = WebApiStatus.SUCCESS;
    private JSONArray callbackParams = new JSONArray();

    //呼び出し後のコールバック関数名
    private final String callback;

    //APIに渡す値
    private JSONObject params = new JSONObject();

    //コンストラクタ
    public WebDTO(String callback, JSONObject params) {
        this.callback = callback;
        this.params = params;
    }

    //コールバック実行
    public void call(WebView webView) {
        //callbackの指定がある場合
        if (callback != null && !callback.isEmpty()) {
            //webview指定ない場合は実行しない
            if (webView == null) return;
            webView.loadUrl("javascript:NativeApi.call(" + status.getStatusCode() + "," + toJsString(callback) + "," + callbackParams + ");");
        }
    }

    //JavaScriptの文字列リテラルに変換
    private static String toJsString(String value) {
        // JSONObject.quote yields a double-quoted, escaped string literal, and turning % into %25
        // keeps a percent sign in the name from being read as a URL escape.
        return JSONObject.quote(value).replace("%", "%25");
    }

    //コールバックで返す値をセット
    public void addParamas(Object arg) {
        callbackParams.put(arg);
    }

    //コールバックで返すステータスをセット
    public void setStatus(WebApiStatus status) {
        this.status = status;
    }

    //WebAPIに渡す値
    public JSONObject getParams() {
        return params;
    }

    //呼び出しエラー
    public static void sendError(WebView webView, WebApiStatus status) {
        JSONArray callbackParams = new JSONArray();
        webView.loadUrl("javascript:NativeApi.call(" + status.getStatusCode() + ",''," + callbackParams + ");");
    }
}
