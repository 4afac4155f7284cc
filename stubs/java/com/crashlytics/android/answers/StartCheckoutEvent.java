package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for an Answers start-checkout event. */
public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    /**
     * Real Answers stores this price as micros; here, unchanged.
     */
    public StartCheckoutEvent putTotalPrice(BigDecimal price) {
        return put("totalPrice", price);
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public StartCheckoutEvent putItemCount(int count) {
        return put("itemCount", count);
    }
}
