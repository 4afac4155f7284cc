package com.renralia.joshige.tenka.en.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.tenka.en.R;

/**
 * Spinner dialog with no title and the loading string as its message.
 */
public class LoadingProgressDialog extends BaseProgressDialogs {
	public LoadingProgressDialog(Activity activity) {
		super(activity, "", activity.getString(R.string.loading));
	}

	protected void setDialog() {
		super.setDialog();
		// Must follow super.setDialog(), which sets the horizontal style that this replaces.
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
