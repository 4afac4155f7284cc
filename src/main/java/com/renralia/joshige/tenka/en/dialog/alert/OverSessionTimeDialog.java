package com.renralia.joshige.tenka.en.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.delegate.OverSessionDialogDelegate;

/**
 * One-button notice with no title that shows the over_session_message text. Pressing OK forwards
 * to the delegate, which must be non-null.
 */
public class OverSessionTimeDialog extends BaseAlertDialogs {

    OverSessionDialogDelegate delegate;

    public OverSessionTimeDialog(Activity activity, OverSessionDialogDelegate delegate) {
        super(activity, "", activity.getString(R.string.over_session_message), activity.getString(R.string.ok), "");
        this.delegate = delegate;
    }

    protected void onClickPositiveButton() {
        this.delegate.onClickPositiveButton();
    }
}
