package com.renralia.joshige.tenka.en.util;

import com.renralia.joshige.common.purchase.PurchaseDao;

import org.json.JSONException;

/**
 * A Play purchase of an item type; this app sells "inapp" items only.
 */
public class IabPurchase extends PurchaseDao {

    public IabPurchase(String itemType, String purchaseData, String signature) throws JSONException {
        super(purchaseData, signature);
    }
}
