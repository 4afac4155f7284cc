/*
 * Builds and shows a non-cancelable AlertDialog from a title, a message and button labels.
 * Subclasses react to presses by overriding onClickPositiveButton and onClickNegativeButton, which
 * do nothing here. show() rebuilds the dialog on every call.
 */
package com.renralia.joshige.tenka.en.dialog.alert;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renralia.joshige.tenka.en.R;

public class BaseAlertDialogs {

	protected Activity context;
	private String title;
	protected String message;
	private String namePositive;
	private String nameNegative;
	private AlertDialog alertDialog;
	protected AlertDialog.Builder alertDialogBuilder;
	private String appId;

	public BaseAlertDialogs(Activity context, String title, String message, String namePositive, String nameNegative)
	{
		this.context = context;
		this.title = title;
		this.message = message;
		this.namePositive = namePositive;
		this.nameNegative = nameNegative;
		// The app id comes from test_app_id when debug_flag is "1", otherwise from app_id.
		this.appId = ( (this.context.getString(R.string.debug_flag).equals("1")) ? this.context.getString(R.string.test_app_id) : this.context.getString(R.string.app_id));
	}

	/**
	 * title, message and nameNegative must not be null, since isEmpty is called on each. An empty
	 * title or message is simply left off the dialog.
	 */
	protected void setDialog()
	{

		alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		if ( !title.isEmpty())
		{
			alertDialogBuilder.setTitle(title);
		}
		if ( !message.isEmpty())
		{
			alertDialogBuilder.setMessage(message);
		}
		alertDialogBuilder.setPositiveButton(namePositive, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onClickPositiveButton();
			}
		});
		// An empty negative label leaves the dialog with the positive button alone.
		if ( !nameNegative.isEmpty())
		{
			alertDialogBuilder.setNegativeButton(nameNegative, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					onClickNegativeButton();
				}
			});
		}
		// Without cancelling, back or an outside tap cannot close the dialog, so the user must
		// press a button.
		alertDialogBuilder.setCancelable(false);
	}

	public void show()
	{
		setDialog();
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Valid only after show(), since alertDialog is assigned there.
	 */
	public void cancel()
	{
		alertDialog.cancel();
	}

	public void setLoadUrl(String loadUrl)
	{
	}

	protected void onClickPositiveButton()
	{
	}

	protected void onClickNegativeButton()
	{
	}
}
