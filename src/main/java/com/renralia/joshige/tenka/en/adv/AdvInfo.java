/*
 * Holds the price, currency, name and type of one product as reported to Adjust. Every instance
 * first builds defaultItems from numbered resources. The two-argument constructor then prefers
 * live store data from ItemInfo and falls back to those defaults.
 */
package com.renralia.joshige.tenka.en.adv;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.ItemInfo;
import com.renralia.joshige.tenka.en.util.ResGetter;

import java.util.HashMap;
import java.util.Map;

public class AdvInfo {
    /**
     * Rebuilt for every AdvInfo and keyed by product id; each inner map is keyed by the values of
     * the product_price, product_name and product_type resources. A quantity of 3 reads resources
     * suffixed "_1", "_2" and "_3", and a quantity of 0 gives an empty map.
     */
    public Map<String, Map<String, String>> defaultItems = new HashMap<String, Map<String, String>>() {{
        final int iProductNum = ResGetter.getInteger("product_quantity");
        for ( int i = 1; i <= iProductNum; i++ ) {
            final String productId = ResGetter.getStr(getString(R.string.product_id) + "_" + String.valueOf(i));
            final String price = String.valueOf(ResGetter.getInteger(getString(R.string.product_price) + "_" + String.valueOf(i)));
            final String name = ResGetter.getStr(getString(R.string.product_name) + "_" + String.valueOf(i));
            final String type = ResGetter.getStr(getString(R.string.product_type) + "_" + String.valueOf(i));

            // A repeated product id replaces the earlier entry, so the higher index wins.
            put(productId, new HashMap<String, String>());
            get(productId).put(ResGetter.getStr(getString(R.string.product_price)), price);
            get(productId).put(ResGetter.getStr(getString(R.string.product_name)), name);
            get(productId).put(ResGetter.getStr(getString(R.string.product_type)), type);
        }
    }};
    private int price;
    private String currencyCode;
    private String name;
    private String type;

    /**
     * Price 0 and an empty currency keep ReportAdjust from attaching revenue; name and type stay
     * null.
     */
    public AdvInfo() {
        this.price = 0;
        this.currencyCode = "";
        return;
    }

    public AdvInfo(String productId, ItemInfo itemInfo) {
        this.price = itemInfo.getItemPrice(productId);
        this.currencyCode = itemInfo.getPriceCurrencyCode(productId);
        this.name = itemInfo.getTitle(productId);
        Map<String, String> productInfo = this.defaultItems.get(productId);
        // A product missing from the resources fails here, before any event is built.
        if (productInfo == null) {
            throw new NullPointerException("product price map not found");
        }
        this.type = productInfo.get(ResGetter.getStr(getString(R.string.product_type)));
        // Store price and currency are used together or not at all: if either is missing, both
        // come from the defaults, with the currency fixed to JPY. The default price string came
        // from String.valueOf of an int, so parseInt reads it back.
        if ( this.price == 0 || this.currencyCode == null || this.currencyCode.length() == 0) {
            this.price = Integer.parseInt(productInfo.get(ResGetter.getStr(getString(R.string.product_price))));
            this.currencyCode = "JPY";
        }
        if ( this.name == null || this.name.length() == 0) {
            this.name = productInfo.get(ResGetter.getStr(getString(R.string.product_name)));
        }
    }

    private String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public int getPrice() {
        return this.price;
    }
    public String getCurrencyCode() {
        return this.currencyCode;
    }
    public String getName() {
        return this.name;
    }
    public String getType() {
        return this.type;
    }
}
