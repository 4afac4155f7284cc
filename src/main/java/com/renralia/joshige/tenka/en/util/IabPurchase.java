package com.renralia.joshige.tenka.en.util;

import com.renralia.joshige.common.purchase.PurchaseDao;

import org.json.JSONException;

/**
 * A Play purchase of the given item type ("inapp").
 */
public class IabPurchase extends PurchaseDao {
    private final String itemType;

    public IabPurchase(String itemType, String purchaseData, String signature) throws JSONException {
        super(purchaseData, signature);
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }
}
