/*
 * Short-lived activity that launches Play's purchase screen from the BUY_INTENT extra, passes the
 * activity result straight to the PurchasePlugin held in plugin, and then finishes.
 */
package com.renralia.joshige.common.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Opens Play's purchase screen for PurchasePlugin and hands its answer back, so that the screen
 * that buys needs no activity-result handling of its own.
 */
public class PurchaseProxyActivity extends Activity {

    private static final int REQUEST_PURCHASE = 1;
    static PurchasePlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has already launched the screen, so it only waits for the result.
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A launch failure takes the same path, as RESULT_OK with code 6, so the plugin fails
            // with 6 and the activity finishes.
            onActivityResult(REQUEST_PURCHASE, RESULT_OK, new Intent().putExtra("RESPONSE_CODE", PurchasePlugin.RESPONSE_ERROR));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onPurchaseResult(resultCode, data);
        finish();
    }
}
