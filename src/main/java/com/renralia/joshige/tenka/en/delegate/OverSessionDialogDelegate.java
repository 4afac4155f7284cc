/*
 * Callback fired when the over-session dialog's positive button is pressed.
 */
package com.renralia.joshige.tenka.en.delegate;

public interface OverSessionDialogDelegate
{
	void onClickPositiveButton();
}
