/*
 * Holds one purchase from Play's billing service: the raw purchase JSON and signature as received,
 * plus the product id and token read from that JSON. findOwned asks Play for the app's owned
 * in-app items and builds the record for one product. PurchasePlugin and IabHelper both use it and
 * its API constants.
 */
package com.renralia.joshige.common.purchase;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One Play purchase: the purchase data JSON as Play signed it, and its signature.
 */
public class PurchaseDao {

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    private final String purchaseData;
    private final String signature;
    private final String itemId;
    private final String token;

    /**
     * productId is required, so purchase JSON without it throws JSONException; a missing
     * purchaseToken becomes an empty string.
     */
    public PurchaseDao(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.itemId = json.getString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getItemId() {
        return itemId;
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignatureData() {
        return signature;
    }

    /**
     * The owned, unconsumed purchase of productId, or null when there is none.
     */
    public static PurchaseDao findOwned(IInAppBillingService service, String packageName, String productId) throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        // Any non-zero response from Play gives null, the same as not owned.
        if (owned.getInt("RESPONSE_CODE") != 0) {
            return null;
        }
        ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The three lists are parallel, so productId's position in the item list picks its data
        // and signature; items ["coin","gem"] and "gem" give index 1.
        int index = items.indexOf(productId);
        return index < 0 ? null : new PurchaseDao(data.get(index), signatures.get(index));
    }
}
