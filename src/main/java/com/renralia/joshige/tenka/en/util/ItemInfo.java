/*
 * Maps product IDs to their SKU detail JSON and reads the price, currency and title from it. It
 * returns 0 or an empty string when the ID is absent or the field cannot be read.
 */
package com.renralia.joshige.tenka.en.util;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileoverview 商品詳細JSONの管理クラス
 */
public class ItemInfo extends Hashtable<String, JSONObject> {
	public int getItemPrice (String productId) {
		try {
			JSONObject item = get(productId);
			if(item == null) return 0;
			// Micros divided by 1,000,000 with the fraction dropped: 1990000 gives 1.
			return (int)(item.getLong("price_amount_micros") / 1000000L);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public String getPriceCurrencyCode(String productId) {
		try {
			JSONObject item = get(productId);
			if(item == null) return "";
			return item.getString("price_currency_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public String getTitle(String productId) {
		try {
			JSONObject item = get(productId);
			if(item == null) return "";
			return item.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";		
	}
}
