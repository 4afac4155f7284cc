/*
 * Maps a link kind to the URL to open, building each URL through JsgCommonHelper. toEnum turns
 * text into a constant case-insensitively and defaults to SITE, and getUrl then picks the helper
 * call for that constant.
 */
package com.renralia.joshige.tenka.en.footer;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

public enum UrlType {
	JOSHIGE,
	SITE,
	TOP,
	RECOMMEND;

	private final static UrlType defValue = SITE;

	/**
	 * 指定値に対応する列挙子を返す
	 *
	 * @param text 値
	 * @return 対応する列挙子
	 */
	public static final UrlType toEnum(String text) {
		for (UrlType value : values()) {
			if (text.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}

		return defValue;
	}

	/**
	 * URLを返す
	 *
	 * @return URL文字列
	 */
	public String getUrl(String pageUrl) {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		if(this.equals(SITE)){
			//サイト用アクセスURLの取得
			return helper.getAccessUrlForContents(pageUrl);
		} else if(this.equals(TOP)){
			// The app id comes from test_app_id when debug_flag is "1" and from app_id otherwise,
			// and it directly follows the jsg_access_param_app_id resource text.
			String appId = App.getInstance().getString(R.string.debug_flag).equals("1") ? App.getInstance().getString(R.string.test_app_id) : App.getInstance().getString(R.string.app_id);
			return helper.getStartUrl() + "?" + App.getInstance().getString(R.string.jsg_access_param_app_id) + appId;
		} else if (this.equals(RECOMMEND)) {
			String appId = App.getInstance().getString(R.string.debug_flag).equals("1") ? App.getInstance().getString(R.string.test_app_id) : App.getInstance().getString(R.string.app_id);
			// Here the app id is appended to the page URL itself before it is converted.
			return helper.getAccessUrlForJoshige(pageUrl + appId);
		} else {
			// JOSHIGE reaches this branch, and the page URL is passed as given.
			return helper.getAccessUrlForJoshige(pageUrl);
		}
	}
}
