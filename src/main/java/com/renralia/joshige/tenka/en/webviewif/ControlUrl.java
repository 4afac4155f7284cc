package com.renralia.joshige.tenka.en.webviewif;

import org.json.JSONObject;

/**
 * Navigation for the WebViews; callNativeApi takes an API name and its JSON parameters.
 */
public interface ControlUrl {
	//WebView指定URLにアクセス
	void loadUrl(String url);
	//WebView指定URLにPOSTでアクセス
	void postUrl(String url, byte[] data);
	// かえるボタン操作
	void back();
	//リロードボタン操作
	void reload();
	//モーダルWebViewをクリア
	void clearWebView();
	//モーダルWebViewが存在するか
	boolean isExistWebView();
	/**
	 * Web APIを呼び出す
	 * @param api ：実行したいWebAPI名
	 * @param params : APIに渡す値
	 */
	void callNativeApi(String api, JSONObject params);
}
