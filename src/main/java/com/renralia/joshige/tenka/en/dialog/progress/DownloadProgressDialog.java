package com.renralia.joshige.tenka.en.dialog.progress;

import android.app.Activity;

/**
 * Horizontal progress bar with the title "Downloading..." and no message.
 */
public class DownloadProgressDialog extends BaseProgressDialogs {
	public DownloadProgressDialog(Activity activity) {
		super(activity, "Downloading...", "");
	}

	/**
	 * Public so callers outside the package can trigger the dialog setup.
	 */
	public void setDialog() {
		super.setDialog();
	}
}
