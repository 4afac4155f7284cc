/*
 * Thin wrapper over Play's billing service for one activity's purchase flow. startSetup binds the
 * service and reports isBillingSupported through its listener. Only after a successful connection
 * do checkPurchasedItem, startBuyFlow and consumeAsync have a billingService to call, and dispose
 * unbinds it and clears it. Failures in those calls become IabResult codes or a null purchase
 * instead of being thrown. helperStepProgress tags every debug log line with the caller's current
 * step.
 */
package com.renralia.joshige.tenka.en.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.common.purchase.PurchaseDao;

/**
 * One-step access to Google Play's billing service (version 3) for ChargeActivity. The purchase
 * screen's answer comes back to the activity's onActivityResult.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ERROR = 6;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabPurchase purchase, IabResult result);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    /**
     * Application context, so the binding and package name don't depend on an activity's lifetime.
     */
    private final Context context;
    private IInAppBillingService billingService;
    private ServiceConnection connection;
    private boolean debugLogging;
    /**
     * Empty until setHelperStepProgress is called, so early log lines start with [].
     */
    private String helperStepProgress = "";

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * The step reached, logged with each later message.
     */
    public void setHelperStepProgress(String step) {
        helperStepProgress = step;
        // Example: setHelperStepProgress("buy") logs "[buy] step" when debug logging is on.
        log("step");
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Runs on the main thread when the connection comes up; 0 means in-app billing
                    // is supported, and a thrown exception is reported as 6.
                    response = billingService.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = RESPONSE_ERROR;
                }
                // Called on every connection, so a reconnect reports setup again.
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails no callback will come, so the listener hears 3 before startSetup
        // returns. connection is cleared so that dispose won't unbind a connection that was never
        // bound.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE));
        }
    }

    /**
     * The owned, unconsumed purchase of sku, or null.
     */
    public IabPurchase checkPurchasedItem(String sku) {
        try {
            // Before setup or after dispose this call throws and ends in null, so null also covers
            // errors and Play refusals.
            PurchaseDao owned = PurchaseDao.findOwned(billingService, context.getPackageName(), sku);
            // The item type is always "inapp", and IabPurchase ignores it.
            return owned == null ? null : new IabPurchase("inapp", owned.getPurchaseData(), owned.getSignatureData());
        } catch (Exception e) {
            log("checkPurchasedItem: " + e);
            return null;
        }
    }

    /**
     * Opens Play's purchase screen for sku with startIntentSenderForResult(requestCode); a refusal
     * before the screen opens goes to the listener.
     */
    public void startBuyFlow(Activity activity, String sku, String itemType, int requestCode,
                             OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buy = billingService.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(null, new IabResult(response));
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // On success the listener is never called; the purchase comes back only in the
            // activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            log("startBuyFlow: " + e);
            listener.onIabPurchaseFinished(null, new IabResult(RESPONSE_ERROR));
        }
    }

    /**
     * Consumes the purchase; the listener is called afterwards on the main thread.
     */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
        // The consume call itself also runs in the posted Runnable on the main thread, after
        // consumeAsync has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                int response;
                try {
                    // The token is the purchase's purchaseToken, empty when the purchase JSON
                    // lacked one.
                    response = billingService.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                } catch (Exception e) {
                    response = RESPONSE_ERROR;
                }
                listener.onConsumeFinished(purchase, new IabResult(response));
            }
        });
    }

    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            // Cleared after unbinding, so a second dispose does nothing; later billing calls then
            // fall into their error paths.
            connection = null;
        }
        billingService = null;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, "[" + helperStepProgress + "] " + message);
        }
    }
}
