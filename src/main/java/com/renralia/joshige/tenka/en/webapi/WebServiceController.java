/*
 * Turns one app-scheme URI into a call on a service class found by reflection. The constructor
 * reads the callback name and JSON params into a WebDTO and derives the class name from the host
 * and path. run() then builds the service with that DTO and a delegate that sends the DTO's result
 * to the web view. Any lookup or start failure is reported instead through the same DTO with an
 * error status.
 */
package com.renralia.joshige.tenka.en.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

import java.util.Locale;

import org.json.JSONObject;

public class WebServiceController {
    private WebDTO dto;
    private WebView webview;
    private String serviceClassName = null;

    public WebServiceController(WebView view, Uri uri) throws Exception {
        this.webview = view;
        dto = createWebDto(uri);
        // For host "user" and path "/profile" this gives "UserProfileService". An empty host or
        // path makes toPascal throw, so construction fails.
        serviceClassName = toPascal(uri.getHost()) + toPascal(uri.getPath().replace("/", "")) + "Service";
    }

    public void run() {
        String serviceName = App.getInstance().getPackageName() + ".webapi." + serviceClassName;
        try {
            //サービス名からサービスクラスを取得
            Class<? extends BaseService> service = Class.forName(serviceName).asSubclass(BaseService.class);

            //コールバック関数を定義
            ServiceControlDelegate callback = new ServiceControlDelegate() {
                @Override
                public void onCompleted(WebDTO _dto) {
                    _dto.call(webview);
                }
            };

            //サービスクラスのインスタンスを作成
            BaseService baseService = service
                    .getConstructor(WebDTO.class, ServiceControlDelegate.class)
                    .newInstance(dto, callback);
            //クラス実行
            baseService.run();
        } catch (ClassNotFoundException e) {
            //実装されていない場合
            dto.setStatus(WebApiStatus.CLASS_NOT_FOUND_ERROR);
            dto.call(webview);
        } catch (Exception e) {
            //実行時エラー発生時のエラーコールバック
            dto.setStatus(WebApiStatus.UNHANDLED_ERROR);
            dto.call(webview);
        }
    }

    private String toPascal(String text) {
        return text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
    }

    private WebDTO createWebDto(Uri uri) throws Exception {
        //コールバック関数名が含まれている場合
        String callbackFunc = null;
        if (uri.toString().contains("callback")) {
            callbackFunc = uri.getQueryParameter("callback");
        }

        //APIに渡す値が含まれている場合
        JSONObject params = new JSONObject();
        if (uri.toString().contains("params")) {
            // getQueryParameter decodes the value, and invalid JSON throws here and out of the
            // constructor.
            params = new JSONObject(uri.getQueryParameter("params"));
        }

        return new WebDTO(callbackFunc, params);
    }
}
