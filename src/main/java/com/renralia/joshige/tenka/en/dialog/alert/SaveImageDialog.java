/*
 * Shows a save message with a single OK button and no title or action.
 */
package com.renralia.joshige.tenka.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.tenka.en.R;

public class SaveImageDialog extends BaseAlertDialogs {
	public SaveImageDialog(Activity activity, String saveMessage) {
		super(activity, "", saveMessage, activity.getString(R.string.ok), "");
	}
}
