package com.renralia.joshige.tenka.en.webviewif;

/**
 * エラー等発生時のダイアログのボタン押下を通知
 */
public interface ClickAlertButton {

    /**
     * ネガティブボタンが押下された場合
     */
    void onNegative();
}
