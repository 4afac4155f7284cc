/*
 * Classifies a page URL into a footer kind and keeps the last classification in a static field
 * shared by every caller. setFooterType stores the result of getFooterType(url), and the
 * no-argument getFooterType reads it back, falling back to ETC.
 */
package com.renralia.joshige.tenka.en.footer;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.BaseActivity;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;
import com.renralia.joshige.tenka.en.util.UriWrapper;

// フッター用区分
public enum FooterType {
	TRANSFER,
	JSG,
	ETC;

	private final static FooterType defValue = ETC;
	private static FooterType footerType;

	/**
	 * 指定値に対応する列挙子を返す
	 *
	 * @param text 値
	 * @return 対応する列挙子
	 */
	public static final FooterType toEnum(String text) {
		// The match on the constant name ignores case, and unknown text gives ETC; text must not
		// be null because equalsIgnoreCase is called on it.
		for (FooterType value : values()) {
			if (text.equalsIgnoreCase(value.toString())) {
				return value;
			}
		}

		return defValue;
	}

	public static void setFooterType(String url) {
		try {
			footerType	= getFooterType(url);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static FooterType getFooterType() {
		if (footerType != null) return footerType;
		return defValue;
	}

	public static FooterType getFooterType(String url) throws Exception {
		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		String baseUrl;
		if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
			// テストサーバ
			baseUrl = App.getInstance().getString(R.string.joshige_test_url);
		} else {
			// 本番サーバ
			baseUrl = App.getInstance().getString(R.string.joshige_url);
		}

		if (UriWrapper.containsPath(url, baseUrl)) {
			// Inside the joshige URL picked by debug_flag, BaseActivity.getTransfer decides
			// between TRANSFER and JSG.
			if(BaseActivity.getTransfer()) {
				return TRANSFER;
			}
			return JSG;
		} else {
			return ETC;
		}
	}
}
