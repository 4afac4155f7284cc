/*
 * Receives the output of PurchasePlugin.getProducts; an empty object when Play's answer was
 * unusable.
 */
package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * {"products":{"<productId>":{productId, price, price_amount_micros, price_currency_code, title}}}
 */
public interface PurchaseGetProductsCallback {
    void callbackGetProducts(JSONObject results);
}
