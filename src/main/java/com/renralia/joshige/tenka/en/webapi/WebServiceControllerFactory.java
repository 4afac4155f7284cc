/*
 * Decides how a URI becomes a WebServiceController. A URI whose scheme is the app's control scheme
 * is used as it is, and a URI carrying the nativeapp query value is first rebuilt from its JSON
 * into that scheme. Each method returns null when its URI doesn't match. When construction fails,
 * each sends PARAM_ERROR to the page and rethrows.
 */
package com.renralia.joshige.tenka.en.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.UriWrapper;

import org.json.JSONObject;

public class WebServiceControllerFactory {
    private Uri uri;

    public WebServiceControllerFactory(Uri uri) {
        this.uri = uri;
    }

    public WebServiceController createFromAppCall(WebView webView) throws Exception {
        //appの呼び出しでない場合
        if (!uri.getScheme().equals(App.getInstance().getString(R.string.app_controll))) {
            return null;
        }

        try {
            //WebServiceControllerを作成し呼び出し元に返す
            return new WebServiceController(webView, uri);
        } catch (Exception e) {
            //パラメータエラーを呼び出し元に通知
            WebDTO.sendError(webView, WebApiStatus.PARAM_ERROR);
            throw e;
        }
    }

    public WebServiceController createFromNativeApp(WebView webView) throws Exception {
        //nativeappキーが含まれていない場合は処理をしない
        UriWrapper wrapper = new UriWrapper(uri);
        if(!wrapper.containsParam(App.getInstance().getString(R.string.query_key_nativeapp))){
            return null;
        }

        // Missing keys or invalid JSON throw here, before the try, so no PARAM_ERROR reaches the
        // page.
        JSONObject json = new JSONObject(wrapper.getString(App.getInstance().getString(R.string.query_key_nativeapp)));

        String ctl = json.getString(App.getInstance().getString(R.string.query_key_control));
        String act = json.getString(App.getInstance().getString(R.string.query_key_action));
        String param = json.getString(App.getInstance().getString(R.string.query_key_params));

        // For control "user", action "profile" and params {"id":1}, this gives
        // <scheme>://user/profile?params=%7B%22id%22%3A1%7D, and the encoding keeps the JSON a
        // single query value.
        Uri nativeUri = Uri.parse(App.getInstance().getString(R.string.app_controll) + "://"
                + ctl + "/"
                + act +"?params=" + Uri.encode(param));

        try {
            //WebServiceControllerを作成し呼び出し元に返す
            return new WebServiceController(webView, nativeUri);
        } catch (Exception e) {
            //パラメータエラーを呼び出し元に通知
            WebDTO.sendError(webView, WebApiStatus.PARAM_ERROR);
            throw e;
        }
    }
}
