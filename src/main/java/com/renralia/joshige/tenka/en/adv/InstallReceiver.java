/*
 * Receives broadcasts and passes each intent unchanged to a new AdjustReferrerReceiver, so install
 * referrer handling happens inside the Adjust SDK.
 */
package com.renralia.joshige.tenka.en.adv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
