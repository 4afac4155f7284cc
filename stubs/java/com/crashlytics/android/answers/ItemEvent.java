package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for the item fields that the Answers cart and purchase events share. */
public abstract class ItemEvent<T extends ItemEvent<T>> extends AnswersEvent<T> {
    public T putItemPrice(BigDecimal price) {
        return put("itemPrice", price);
    }

    public T putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public T putItemName(String name) {
        return put("itemName", name);
    }

    public T putItemType(String type) {
        return put("itemType", type);
    }

    public T putItemId(String id) {
        return put("itemId", id);
    }
}
