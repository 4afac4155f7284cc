/*
 * Runs the shared service-state check each time the screen comes back, and holds subclass resume
 * work until that check reports completion. onRestart first hides any open service-state dialog
 * and calls onceForceCheck; Android then calls onResume, which starts serviceCheck with the UA and
 * SNS id from mJoshigeCommonIf. Both checks are skipped while the screen is off or locked.
 */
package com.renralia.joshige.tenka.en;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

public class BaseJsgServiceCheckActivity extends BaseActivity {
    @Override
    protected void onRestart() {
        super.onRestart();
        //NOTE:サービス状態ダイアログを非表示にする
        App.getJsgServiceCheck().dismissDialog();
        if (isScreenLocked()){
            return;
        }
        //NOTE:サービス状態取得＆表示
        App.getInstance().getJsgServiceCheck().onceForceCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isScreenLocked()){
            return;
        }
        //NOTE:サービス状態取得＆表示
        App.getInstance().getJsgServiceCheck().serviceCheck(BaseJsgServiceCheckActivity.this, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
            @Override
            public void onCompleteCheck() {
                onResumeAfterJsgServiceCheck();
            }
        });
    }

    /**
     * Hook for subclasses, run from the serviceCheck completion callback; it is not reached when
     * onResume returns early on a locked screen.
     */
    protected void onResumeAfterJsgServiceCheck() {
    }

    /**
     * 画面ロックチェック
     */
    protected boolean isScreenLocked() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return !pm.isScreenOn() || km.inKeyguardRestrictedInputMode();
    }

}
