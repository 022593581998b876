/*
 * Stand-in for Crashlytics Answers' PurchaseEvent (com.crashlytics.android.answers), which no
 * registry serves. It holds only the builder calls fashion's BuyitTracker makes and keeps the
 * values it is given.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseEvent {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public PurchaseEvent putItemName(String itemName) {
        attributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        attributes.put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        attributes.put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        attributes.put("currency", currency == null ? null : currency.getCurrencyCode());
        return this;
    }

    @Override
    public String toString() {
        return "purchase " + attributes;
    }
}
