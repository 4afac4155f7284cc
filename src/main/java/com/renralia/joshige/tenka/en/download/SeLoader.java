/*
 * Loader for sound effects, built the same way as the music loader but under /audio/se/.
 */
package com.renralia.joshige.tenka.en.download;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;

public class SeLoader extends ResourceLoader {
	private DLSetting setting;
	private String fileName;

	public SeLoader(String name) throws Exception {
		this.fileName = name;

		// debug_flag "1" selects site_test_url; the key for name "tap" becomes "se/tap" with
		// version 0.
		String webUrl = (App.getInstance().getString(R.string.debug_flag).equals("1")) ? App.getInstance().getString(R.string.site_test_url) : App.getInstance().getString(R.string.site_url);
		this.setting = new DLSetting(webUrl + "/audio/se/" + name + ".m4a", 0L);
	}

	public String getResourceType() {
		return "se";
	}

	public String getFileName() {
		return this.fileName;
	}

	public IDLSetting getSetting() {
		return this.setting;
	}
}
