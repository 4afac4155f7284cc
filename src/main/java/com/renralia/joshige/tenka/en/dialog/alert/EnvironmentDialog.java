/*
 * Asks the user to confirm the target environment ("Connecting with X. Is that correct?"); OK
 * continues and App Exit finishes the activity.
 */
package com.renralia.joshige.tenka.en.dialog.alert;

import android.app.Activity;

public class EnvironmentDialog extends BaseAlertDialogs {
	public EnvironmentDialog(Activity activity, String targetEvironment) {
		super(activity, "注意", targetEvironment + "で接続します。間違いないですか？", "OK", "App Exit");
	}

	protected void onClickPositiveButton() {
	}

	protected void onClickNegativeButton() {
		if (this.context != null) {
			this.context.finish();
		}
	}
}
