package com.renralia.joshige.common.purchase.intreface;

/**
 * Tells the screen that a purchase step has ended.
 */
public interface PurchaseActionCallback {
    void callbackPurchaseResult();

    void callbackCanceledIncompleteSettlement();
}
