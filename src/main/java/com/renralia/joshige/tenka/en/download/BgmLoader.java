/*
 * Loader for background music named by a bare name without extension.
 */
package com.renralia.joshige.tenka.en.download;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;

public class BgmLoader extends ResourceLoader {
	private DLSetting setting;
	private String fileName;

	public BgmLoader(String name) throws Exception {
		this.fileName = name;
		// The host is site_test_url when debug_flag is "1", else site_url. For example, name
		// "title" becomes .../audio/bgm/title.m4a, with save key "bgm/title".
		String webUrl = (App.getInstance().getString(R.string.debug_flag).equals("1")) ? App.getInstance().getString(R.string.site_test_url) : App.getInstance().getString(R.string.site_url);
		this.setting = new DLSetting(webUrl + "/audio/bgm/" + name + ".m4a", 0L);
	}

	public String getResourceType() {
		return "bgm";
	}

	public String getFileName() {
		return this.fileName;
	}

	protected IDLSetting getSetting() throws Exception {
		return this.setting;
	}
}
