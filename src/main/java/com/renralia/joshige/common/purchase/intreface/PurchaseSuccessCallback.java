package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * Answers of PurchasePlugin, on the UI thread.
 */
public interface PurchaseSuccessCallback {
    /**
     * {"results":{"<productId>":{"purchased":bool,"purchaseData":s,"dataSignature":s}}}
     */
    void callbackCheckPurchased(JSONObject result);

    /**
     * {"purchaseData":s,"dataSignature":s}
     */
    void callbackPurchased(JSONObject data);

    void callbackFinishPurchase();
}
