package com.renralia.joshige.common.purchase.intreface;

import org.json.JSONObject;

/**
 * A purchase step refused by Play: {"errorCode":n}, n being Play's response code.
 */
public interface PurchaseFailedCallback {
    void callbackFailed(JSONObject data);
}
