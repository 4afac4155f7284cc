package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Crashlytics Answers: it records each logged event and sends nothing. */
public class Answers {
    private static final Answers instance = new Answers();
    /**
     * Not in the real Answers: every event, kept in call order.
     */
    public final List<AnswersEvent<?>> logged = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        logged.add(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        logged.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        logged.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        logged.add(event);
    }
}
