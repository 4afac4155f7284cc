package com.crashlytics.android.answers;

/** Stand-in for an Answers purchase event. */
public class PurchaseEvent extends ItemEvent<PurchaseEvent> {
    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
