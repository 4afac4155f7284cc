/*
 * Drives in-app purchases for the app's UI. initPurchase binds Play's billing service. Every
 * public request is wrapped in a Runnable and passed to whenBound, which queues it until the bind
 * outcome is known and afterwards runs it directly. Results go out as JSON to the success
 * callback, or through fail to the failed callback. A purchase screen's answer travels back
 * through PurchaseProxyActivity, which reaches this instance through its static plugin field.
 */
package com.renralia.joshige.common.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.common.purchase.intreface.PurchaseFailedCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseGetProductsCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseSuccessCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * In-app purchases through Google Play's billing service (version 3). Calls made before the
 * service is bound wait for it; without Play every call is answered as Play being unavailable.
 * Answers come on the UI thread.
 */
public class PurchasePlugin {

    private static final String TAG = "PurchasePlugin";
    /**
     * Play billing response codes this class reports or tests; PurchaseProxyActivity also uses
     * RESPONSE_ERROR.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private final PurchaseSuccessCallback successCallback;
    private final PurchaseFailedCallback failedCallback;
    private final ArrayList<Runnable> waitingCalls = new ArrayList<Runnable>();
    private IInAppBillingService billingService;
    /**
     * True until the first connect or a failed bind, and never set back.
     */
    private boolean waitingForService = true;
    private boolean isDebug;
    private String packageName;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connection callbacks run on the main thread, so queued requests also run there, in
            // the order they were made.
            billingService = IInAppBillingService.Stub.asInterface(service);
            runWaitingCalls();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // waitingForService stays false, so later requests don't wait for a reconnect; they
            // see null and take their no-service branch.
            billingService = null;
        }
    };

    public PurchasePlugin(PurchaseSuccessCallback successCallback, PurchaseFailedCallback failedCallback) {
        this.successCallback = successCallback;
        this.failedCallback = failedCallback;
    }

    /**
     * Binds Play's billing service; isDebug logs each answer.
     */
    public void initPurchase(boolean isDebug, Activity activity) {
        this.isDebug = isDebug;
        // Every billing call reads packageName; requests queued before initPurchase still see it
        // set, because they run only after the bind outcome.
        this.packageName = activity.getPackageName();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding through the application context keeps the binding apart from this activity. When
        // bindService returns false no connection callback will come, so the queue is released
        // here and each waiting request sees a null service.
        if (!activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            runWaitingCalls();
        }
    }

    /**
     * Tells for each id of the JSON array whether it is owned and not consumed yet.
     */
    public void checkPurchased(final String productIds, Activity activity) {
        whenBound(new Runnable() {
            public void run() {
                JSONObject results = new JSONObject();
                try {
                    // An empty string means no ids and yields {"results":{}}; any other text must
                    // be a JSON array of strings.
                    JSONArray ids = productIds.isEmpty() ? new JSONArray() : new JSONArray(productIds);
                    for (int i = 0; i < ids.length(); i++) {
                        PurchaseDao owned = billingService == null ? null : PurchaseDao.findOwned(billingService, packageName, ids.getString(i));
                        JSONObject result = owned == null ? new JSONObject() : toJson(owned);
                        // Example: ["a","b"] with only "a" owned gives "a": {purchaseData,
                        // dataSignature, purchased:true} and "b": {purchased:false}.
                        results.put(ids.getString(i), result.put("purchased", owned != null));
                    }
                } catch (Exception e) {
                    // A failure partway through keeps the entries already added, and the callback
                    // below still runs with them.
                    log("checkPurchased: " + e);
                }
                successCallback.callbackCheckPurchased(put(new JSONObject(), "results", results));
            }
        });
    }

    /**
     * An owned item is handed back as purchased; otherwise Play's purchase screen is opened, and
     * its answer comes through PurchaseProxyActivity.
     */
    public void startPurchase(final String productId, final String snsId, final Activity activity) {
        whenBound(new Runnable() {
            public void run() {
                // With no service, the purchase fails with code 3 and Play is not asked.
                if (billingService == null) {
                    fail(RESPONSE_BILLING_UNAVAILABLE);
                    return;
                }
                try {
                    // An item still owned, not yet consumed, is returned through callbackPurchased
                    // as if just bought, so the caller can finish it.
                    PurchaseDao owned = PurchaseDao.findOwned(billingService, packageName, productId);
                    if (owned != null) {
                        successCallback.callbackPurchased(toJson(owned));
                        return;
                    }
                    Bundle buy = billingService.getBuyIntent(PurchaseDao.API_VERSION, packageName, productId, PurchaseDao.ITEM_TYPE_INAPP, snsId);
                    int code = buy.getInt("RESPONSE_CODE");
                    if (code != RESPONSE_OK) {
                        fail(code);
                        return;
                    }
                    // This must be set before the proxy starts, because the proxy's result handler
                    // calls onPurchaseResult through this static field.
                    PurchaseProxyActivity.plugin = PurchasePlugin.this;
                    PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                    activity.startActivity(new Intent(activity, PurchaseProxyActivity.class).putExtra("BUY_INTENT", buyIntent));
                } catch (Exception e) {
                    log("startPurchase: " + e);
                    fail(RESPONSE_ERROR);
                }
            }
        });
    }

    /**
     * Answer of Play's purchase screen, as its activity result.
     */
    void onPurchaseResult(int resultCode, Intent data) {
        // A missing RESPONSE_CODE extra counts as success; no data at all counts as
        // RESPONSE_ERROR.
        int code = data == null ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        if (resultCode == Activity.RESULT_OK && code == RESPONSE_OK) {
            JSONObject purchased = put(new JSONObject(), "purchaseData", data.getStringExtra("INAPP_PURCHASE_DATA"));
            successCallback.callbackPurchased(put(purchased, "dataSignature", data.getStringExtra("INAPP_DATA_SIGNATURE")));
        } else {
            // RESULT_OK with code 5 fails with 5. A non-OK result with data fails with 1 whatever
            // the code. A non-OK result without data fails with 6.
            fail(resultCode == Activity.RESULT_OK || data == null ? code : RESPONSE_USER_CANCELED);
        }
    }

    /**
     * Consumes the owned item (when consume is set) so that it can be bought again.
     */
    public void finishPurchase(final String productId, final boolean consume, Activity activity) {
        whenBound(new Runnable() {
            public void run() {
                int code;
                try {
                    PurchaseDao owned = billingService == null ? null : PurchaseDao.findOwned(billingService, packageName, productId);
                    if (owned == null) {
                        // With no service a missing purchase is reported as 3, otherwise as not
                        // owned (8).
                        code = billingService == null ? RESPONSE_BILLING_UNAVAILABLE : RESPONSE_ITEM_NOT_OWNED;
                    } else {
                        // With consume false nothing is sent to Play and the owned check alone
                        // decides success; otherwise consumePurchase's own response code is
                        // reported.
                        code = consume ? billingService.consumePurchase(PurchaseDao.API_VERSION, packageName, owned.getToken()) : RESPONSE_OK;
                    }
                } catch (Exception e) {
                    log("finishPurchase: " + e);
                    code = RESPONSE_ERROR;
                }
                if (code == RESPONSE_OK) {
                    successCallback.callbackFinishPurchase();
                } else {
                    fail(code);
                }
            }
        });
    }

    /**
     * The store details of each id of the JSON array that Play knows; without an answer from
     * Play the result has no "products".
     */
    public void getProducts(final String productIds, Activity activity, final PurchaseGetProductsCallback callback) {
        whenBound(new Runnable() {
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    // The ids must be JSON array text; anything that fails to parse lands in the
                    // catch, and the callback gets {}.
                    JSONArray ids = new JSONArray(productIds);
                    ArrayList<String> idList = new ArrayList<String>();
                    for (int i = 0; i < ids.length(); i++) {
                        idList.add(ids.getString(i));
                    }
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", idList);
                    // Any exception from this call or from the parsing below leaves result without
                    // "products".
                    Bundle details = billingService.getSkuDetails(PurchaseDao.API_VERSION, packageName, PurchaseDao.ITEM_TYPE_INAPP, query);
                    if (details.getInt("RESPONSE_CODE") == RESPONSE_OK) {
                        JSONObject products = new JSONObject();
                        for (String detail : details.getStringArrayList("DETAILS_LIST")) {
                            JSONObject product = new JSONObject(detail);
                            // Products are keyed by their productId, so a repeated id keeps the
                            // last detail Play returned.
                            products.put(product.getString("productId"), product);
                        }
                        result.put("products", products);
                    }
                } catch (Exception e) {
                    log("getProducts: " + e);
                }
                callback.callbackGetProducts(result);
            }
        });
    }

    private void whenBound(Runnable call) {
        if (waitingForService) {
            waitingCalls.add(call);
        } else {
            call.run();
        }
    }

    private void runWaitingCalls() {
        // The flag is cleared first so that a request made while the queue runs executes at once
        // instead of joining the list; the loop walks a copy, and the list is emptied afterwards.
        waitingForService = false;
        for (Runnable call : new ArrayList<Runnable>(waitingCalls)) {
            call.run();
        }
        waitingCalls.clear();
    }

    private void fail(int errorCode) {
        log("failed: " + errorCode);
        failedCallback.callbackFailed(put(new JSONObject(), "errorCode", errorCode));
    }

    private static JSONObject toJson(PurchaseDao purchase) {
        // This has the same shape that onPurchaseResult sends, so owned items and newly bought
        // ones look alike to the caller.
        return put(put(new JSONObject(), "purchaseData", purchase.getPurchaseData()), "dataSignature", purchase.getSignatureData());
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            // Rethrown unchecked so that put can be chained inside expressions; org.json throws
            // this for a null key or a non-finite number.
            throw new IllegalArgumentException(e);
        }
    }

    private void log(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }
}
