/*
 * Host hooks to show or hide the footer and lock overlay.
 */
package com.renralia.joshige.tenka.en.webviewif;

public interface ControlView {
	// フッター要素の表示・非表示
	void setFooterVisibility(boolean isVisible);
	// オーバーレイ要素を表示  
	void showLockView();
	// オーバーレイ要素を隠す
	void hideLockView();
}
