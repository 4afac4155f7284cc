/*
 * Host callbacks that switch the back and reload buttons between active, inactive and loading, and
 * report whether a button can be pressed.
 */
package com.renralia.joshige.tenka.en.webviewif;

import android.widget.Button;

public interface ControlButton {
	// かえるボタン、リロードボタンの表示変更
	void nonActiveButton(boolean isRefleshButtonDisp);
	// かえるボタン、リロードボタンの表示変更
	void activeButton(boolean isRefleshButtonDisp);
	// ロード状態のボタンに変更
	void setLoadingButton();
	//押下可能かをチェック
	boolean isButtonEnable(Button btn);
}
