/*
 * Wraps a ProgressDialog that is rebuilt on each show(). Its style is a horizontal bar starting at
 * 0, and back cannot cancel it. setIcon must be called before show() to take effect. setMax,
 * setProgress, dismiss, cancel and isShowing all need show() to have run first, because
 * progressDialog is created in setDialog.
 */
package com.renralia.joshige.tenka.en.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.tenka.en.R;

public class BaseProgressDialogs {

    protected Activity context;
    private String title;
    private String message;
    private boolean icon;
    protected ProgressDialog progressDialog;
    protected String loadUrl;

    public BaseProgressDialogs(Activity context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.icon = false;
    }

    /**
     * Subclasses may call this and then change the style; an empty title or message is left unset.
     */
    protected void setDialog() {
        this.progressDialog = new ProgressDialog(this.context);
        if (this.icon) {
            this.progressDialog.setIcon(R.drawable.icon_push);
        }
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (true != this.title.isEmpty()) {
            this.progressDialog.setTitle(this.title);
        }
        if (true != this.message.isEmpty()) {
            this.progressDialog.setMessage(this.message);
        }
        this.progressDialog.setProgress(0);
        this.progressDialog.setCancelable(false);
    }

    public void show() {
        setDialog();
        this.progressDialog.show();
    }

    public void setMax(int max) {
        this.progressDialog.setMax(max);
    }

    public void setProgress(int progress) {
        this.progressDialog.setProgress(progress);
    }

    public void setIcon() {
        this.icon = true;
    }

    public void dismiss() {
        this.progressDialog.dismiss();
    }

    public void cancel() {
        this.progressDialog.cancel();
    }

    public boolean isShowing() {
        return this.progressDialog.isShowing();
    }
}
