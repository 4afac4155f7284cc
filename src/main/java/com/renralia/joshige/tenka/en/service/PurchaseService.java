/*
 * Runs the in-app purchase flow through a PurchasePlugin and records each step's state in the
 * JsgChargeHelper passed in: action code, response code, purchase data, signature and pending
 * flag. The constructor picks the app id, builds the log helper and creates the plugin with its
 * success and failure callbacks. startService and startProductService ask the plugin which
 * configured products are owned. callbackCheckPurchased then resumes an owned purchase, reports
 * that none is interrupted, or branches on the stored action to start buying or finish a purchase.
 * The purchase, finish and failure callbacks save their outcome and notify the action callback.
 */
package com.renralia.joshige.tenka.en.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.renralia.joshige.common.purchase.PurchaseDao;
import com.renralia.joshige.common.purchase.PurchasePlugin;
import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseFailedCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseGetProductsCallback;
import com.renralia.joshige.common.purchase.intreface.PurchaseSuccessCallback;
import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.adv.AdvHelper;
import com.renralia.joshige.tenka.en.delegate.ItemInfoDelegate;
import com.renralia.joshige.tenka.en.util.ItemInfo;
import com.renralia.joshige.tenka.en.util.JsgChargeHelper;
import com.renralia.joshige.tenka.en.util.JsgLogHelper;
import com.renralia.joshige.tenka.en.util.ResGetter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService {
    private PurchasePlugin purchasePlugin;
    private ProgressDialog dialog;
    /**
     * Set only by startService. When true, a check that finds no owned product shows a message and
     * clears the pending flag instead of branching on the stored action, then resets itself.
     */
    private boolean mIsRestartIncompletePurchase = false;
    /**
     * True only after startProductService. If a purchase then finishes, it raises
     * WebviewActivity.incompleteSettlementing, which makes the next buy flow cancel instead of
     * buying.
     */
    private boolean mIsCheckPurchase = false;
    private final Activity activity;
    private final JsgChargeHelper mJoshigeChargeIf;
    private final PurchaseActionCallback actionCallback;
    private final JsgLogHelper mJoshigeLogIf;
    private String appId;

    public PurchaseService (
            Activity activity,
            JsgChargeHelper joshigeChargeIf,
            PurchaseActionCallback callback) {
        this.activity = activity;
        this.mJoshigeChargeIf = joshigeChargeIf;
        this.actionCallback = callback;

        // A debug_flag resource of "1" selects the test app id; any other value selects the
        // production id, which the log helper then uses.
        if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
            appId = App.getInstance().getString(R.string.test_app_id);
        } else {
            appId = App.getInstance().getString(R.string.app_id);
        }
        mJoshigeLogIf = new JsgLogHelper(
                activity,
                appId,
                App.getInstance().getString(R.string.advertisement_flag),
                App.getInstance().getString(R.string.advertisement_type));
        initPurchasePlugin();
    }

    /**
     * Shows the spinner and clears the product-check mode; mIsRestart chooses restart mode. The
     * answer arrives in callbackCheckPurchased.
     */
    public void startService(boolean mIsRestart) {
        showProgressDialog();
        mIsCheckPurchase = false;
        mIsRestartIncompletePurchase = mIsRestart;
        purchasePlugin.checkPurchased(getProductIds(), activity);
    }

    /**
     * Runs the same owned-product check as startService but with no spinner, and marks the run so
     * that a finished purchase is flagged for the next buy flow.
     */
    public void startProductService() {
        mIsCheckPurchase = true;
        purchasePlugin.checkPurchased(getProductIds(), activity);
    }

    /**
     * The item id is recovered from the saved purchase data and signature. If these cannot be
     * parsed as JSON, the spinner is dismissed and the result is reported at once instead of
     * finishing.
     */
    public void finishPurchaseFlow() {
        try {
            PurchaseDao purchase = new PurchaseDao(
                    mJoshigeChargeIf.getPurchaseDate(),
                    mJoshigeChargeIf.getSignatureData()
            );
            purchasePlugin.finishPurchase(
                    purchase.getItemId(),
                    true,
                    activity
            );
        } catch (JSONException e) {
            cancelProgressDialog();
            actionCallback.callbackPurchaseResult();
        }
    }

    public void getProducts(JSONArray productId, ItemInfoDelegate delegate) {
        // The return in the catch keeps onLoaded from running after onError, so each response
        // leads to either onError or onLoaded, never both.
        purchasePlugin.getProducts(productId.toString(), activity, new PurchaseGetProductsCallback() {
            @Override
            public void callbackGetProducts(JSONObject results) {
                ItemInfo itemInfo;
                try {
                    itemInfo = getItemData(results);
                } catch (Exception e) {
                    delegate.onError();
                    return;
                }
                delegate.onLoaded(itemInfo);
            }
        });
    }

    /**
     * Works like getProducts, but for every product id from the resources.
     */
    public void getAllProducts(ItemInfoDelegate delegate) {
        purchasePlugin.getProducts(getProductIds(), activity, new PurchaseGetProductsCallback() {
            @Override
            public void callbackGetProducts(JSONObject results) {
                ItemInfo itemInfo;
                try {
                    itemInfo = getItemData(results);
                } catch (Exception e) {
                    delegate.onError();
                    return;
                }
                delegate.onLoaded(itemInfo);
            }
        });
    }

    private void initPurchasePlugin() {
        purchasePlugin = new PurchasePlugin(new PurchaseSuccessCallback() {
            @Override
            public void callbackCheckPurchased(JSONObject result) {
                // An answer without "results" skips the scan and goes on to restart or action
                // handling.
                if (result.has("results")) {
                    try {
                        JSONObject resultObj = result.getJSONObject("results");
                        // The first product marked purchased wins. Its data is saved with response
                        // code 0 and action 2, the purchase is handed back to startPurchase, and
                        // the return skips the rest of this callback. A JSON error in the scan
                        // falls through to the handling below.
                        for (Iterator<String> iter = resultObj.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            JSONObject results = resultObj.getJSONObject(key);
                            if (results.getBoolean("purchased")) {
                                cancelProgressDialog();
                                mJoshigeChargeIf.setProductId(key);
                                mJoshigeChargeIf.setResponseCode(0);
                                mJoshigeChargeIf.saveResponseData();
                                mJoshigeChargeIf.setAction(2);
                                mJoshigeChargeIf.setPurchaseDate(results.getString("purchaseData"));
                                mJoshigeChargeIf.setSignatureData(results.getString("dataSignature"));
                                mJoshigeChargeIf.saveData();
                                mJoshigeChargeIf.saveSiteResultData();

                                purchasePlugin.startPurchase(key, mJoshigeChargeIf.getSnsId(), activity);
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (mIsRestartIncompletePurchase) {
                    // Dialogs are touched on the UI thread, since Android views may only be used
                    // there. The pending flag and restart mode are cleared right away.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            finishAfterShowDialogMessage("No interrupted purchases.");
                        }
                    });
                    mJoshigeChargeIf.saveIsPending(false);
                    mIsRestartIncompletePurchase = false;
                    return;
                }
                // Stored action 1 starts the buy flow and 4 finishes the saved purchase. Any other
                // value just dismisses the spinner and reports the result.
                switch (mJoshigeChargeIf.getAction()) {
                    case 1:
                        startBuyFlow();
                        break;
                    case 4:
                        finishPurchaseFlow();
                        break;
                    default:
                        cancelProgressDialog();
                        actionCallback.callbackPurchaseResult();
                        break;
                }
            }

            @Override
            public void callbackPurchased(JSONObject data) {
                try {
                    mJoshigeChargeIf.setResponseCode(0);
                    mJoshigeChargeIf.saveResponseData();
                    WebviewActivity.chargeErrorReponseCode = 0;

                    mJoshigeChargeIf.setAction(2);
                    mJoshigeChargeIf.setPurchaseDate(data.getString("purchaseData"));
                    mJoshigeChargeIf.setSignatureData(data.getString("dataSignature"));
                    mJoshigeChargeIf.saveData();

                    mJoshigeChargeIf.saveSiteResultData();

                    mJoshigeChargeIf.saveIsPending(false);
                    actionCallback.callbackPurchaseResult();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void callbackFinishPurchase() {
                try {
                    cancelProgressDialog();
                    final PurchaseDao purchase = new PurchaseDao(
                            mJoshigeChargeIf.getPurchaseDate(),
                            mJoshigeChargeIf.getSignatureData()
                    );
                    final JSONArray requestId = new JSONArray();
                    requestId.put(purchase.getItemId());
                    // Product details are fetched only to register the purchase with AdvHelper,
                    // and an empty ItemInfo is used if fetching fails. If reading the id back from
                    // requestId throws, the PurchaseDao id is used instead. The lookup is
                    // asynchronous, so the code after it runs without waiting.
                    getProducts(requestId, new ItemInfoDelegate() {
                        @Override
                        public void onLoaded(ItemInfo itemInfo) {
                            try {
                                AdvHelper advHelper = new AdvHelper(
                                        requestId.get(0).toString(),
                                        itemInfo
                                );
                                advHelper.registerPurchase();
                            } catch (JSONException e) {
                                AdvHelper advHelper = new AdvHelper(
                                        purchase.getItemId(),
                                        itemInfo
                                );
                                advHelper.registerPurchase();
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                AdvHelper advHelper = new AdvHelper(
                                        requestId.get(0).toString(),
                                        new ItemInfo()
                                );
                                advHelper.registerPurchase();
                            } catch (JSONException e) {
                                AdvHelper advHelper = new AdvHelper(
                                        purchase.getItemId(),
                                        new ItemInfo()
                                );
                                advHelper.registerPurchase();
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
                // Only a finish reached while mIsCheckPurchase is set raises the flag that
                // startBuyFlow checks.
                if (mIsCheckPurchase) {
                    WebviewActivity.incompleteSettlementing = true;
                    mIsCheckPurchase = false;
                }

                // Action 5 is saved whether or not the registration above succeeded.
                mJoshigeChargeIf.setAction(5);
                mJoshigeChargeIf.saveData();

                mJoshigeChargeIf.saveSiteResultData();

                actionCallback.callbackPurchaseResult();
            }
        }, new PurchaseFailedCallback() {
            @Override
            public void callbackFailed(JSONObject data) {
                cancelProgressDialog();

                // エラーコード
                int errorCode = 1;
                try {
                    errorCode = data.getInt("errorCode");
                    // errorCodeが60の場合は保留中として記録する
                    if (errorCode == 60) {
                        mJoshigeChargeIf.saveIsPending(true);
                    }
                } catch (Exception ignored) {
                }
                mJoshigeChargeIf.setResponseCode(errorCode);
                mJoshigeChargeIf.saveResponseData();
                WebviewActivity.chargeErrorReponseCode = errorCode;

                // A failure saves action 2 with empty purchase data and signature, the same action
                // a success uses.
                mJoshigeChargeIf.setAction(2);
                mJoshigeChargeIf.setPurchaseDate("");
                mJoshigeChargeIf.setSignatureData("");
                mJoshigeChargeIf.saveData();

                mJoshigeChargeIf.saveSiteResultData();

                actionCallback.callbackPurchaseResult();
            }
        });
        purchasePlugin.initPurchase(false, activity);
    }

    /**
     * When a purchase finished during a product check, the next buy is cancelled instead: the flag
     * is cleared, the request url emptied, action 0 saved and the cancel callback called.
     * Otherwise the start is logged, retryMessage is set and the stored product id is bought.
     */
    private void startBuyFlow() {
        if (WebviewActivity.incompleteSettlementing) {
            WebviewActivity.incompleteSettlementing = false;
            mJoshigeChargeIf.saveRequestUrl("");

            mJoshigeChargeIf.setAction(0);
            mJoshigeChargeIf.saveData();

            mJoshigeChargeIf.saveSiteResultData();

            actionCallback.callbackCanceledIncompleteSettlement();
        } else {
            // ログ用
            mJoshigeLogIf.ChargeStartHistory();

            WebviewActivity.retryMessage = true;
            purchasePlugin.startPurchase(mJoshigeChargeIf.getProductId(), mJoshigeChargeIf.getSnsId(), activity);
        }
    }

    /**
     * Reads the product_quantity count and the resources product_id_1 to product_id_N. With a
     * quantity of 2 the result is a JSON array string of those two ids, and with 0 or less it is
     * "".
     */
    private String getProductIds() {
        JSONArray productIds = new JSONArray();
        for (int index = 1; index <= ResGetter.getInteger("product_quantity"); index++) {
            productIds.put(ResGetter.getStr("product_id_" + String.valueOf(index)));
        }
        if (productIds.length() == 0) return "";
        return productIds.toString();
    }

    private void finishAfterShowDialogMessage(String description) {
        // Shows a non-cancelable alert whose OK button only dismisses it; nothing is finished
        // here.
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setMessage(description);
        dlg.setPositiveButton("OK", null);
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * A missing "products" object throws, which the callers turn into onError. Entries that are
     * not JSON objects are skipped, and the rest are stored under their product id.
     */
    private ItemInfo getItemData(JSONObject resultObj) throws Exception {
        JSONObject products = resultObj.getJSONObject("products");

        Iterator<String> keys = products.keys();

        ItemInfo itemInfo = new ItemInfo();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject product = products.getJSONObject(key);
                itemInfo.put(key, product);
            } catch (JSONException ignored) {
            }
        }
        return itemInfo;
    }

    private void showProgressDialog() {
        // The dialog is built once and reused until cancelProgressDialog clears it.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Processing・・・");
        }
        dialog.show();
    }

    public void cancelProgressDialog() {
        // Only a showing dialog is cancelled and dropped; one that is not showing is kept and
        // reused by the next show.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }
}
