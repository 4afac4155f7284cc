/*
 * Fetches in-app product details from the Play Store billing service and hands them to an
 * ItemInfoDelegate as an ItemInfo. The ID list comes from the constructor, the setter or
 * resources. load binds to the service; once it is connected, getItemData sends the IDs with API
 * version 3 and parses each returned JSON string into the map keyed by productId. The two-argument
 * load keeps the result in a field and reuses it while that field holds the first requested ID.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.delegate.ItemInfoDelegate;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemInfoService {

	private ArrayList<String> requestIdList = new ArrayList<String>();
	private ItemInfo itemInfo; 
	private IInAppBillingService billingService = null;
	private static final int GOOGLE_API_VERTION = 3;
	
	public void setRequestIdList(ArrayList<String> requestIdList) {
		this.requestIdList = requestIdList;
	}
	public void initItemInfo() {
		// Makes the next two-argument load rebind instead of reusing the kept map.
		itemInfo = null;
	}
	public ItemInfoService(ArrayList<String> requestIdList) {
		this.requestIdList = requestIdList;
	}
	public ItemInfoService() throws Exception {
		requestIdList = getAllItemList();
	}	
	/**
	 * @memo アイテム情報を持っているか
	 * @return Boolean
	 */
	private Boolean hasItemInfo() {
		// Checks only the first requested ID, so the list must not be empty.
		if(itemInfo != null && itemInfo.get(requestIdList.get(0)) != null) {
			return true;
		}
		return false;
	}
	/**
	 * @memo アイテム情報の読み込み
	 * @param delegate
	 * @param productKey
	 */
	public void load(ItemInfoDelegate delegate, String productKey) {
		// あれば返す
		if(hasItemInfo() == true) {
			delegate.onLoaded(itemInfo);
			return;
		}
		ServiceConnection mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				// Unlike the one-argument load, a dropped connection is reported as an error here.
				delegate.onError();
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				try {
					itemInfo = getItemData();
				} catch (Exception e) {
					delegate.onError();
					return;
				}
				// Also reached with an empty map when the query returns a non-zero response code.
				delegate.onLoaded(itemInfo);
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		App.getInstance().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);			
	}
	public void load(final ItemInfoDelegate delegate) {
		ServiceConnection mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				billingService = IInAppBillingService.Stub.asInterface(service);
				// Local result only; the kept field is left as it is.
				ItemInfo itemInfo;
				try {
					itemInfo = getItemData();
				} catch (Exception e) {
					delegate.onError();
					return;
				}
				delegate.onLoaded(itemInfo);
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		App.getInstance().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);			
	}	
	/**
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getAllItemList() {
		ArrayList<String> res = new ArrayList<String>();
		// Reads product_id_1 through product_id_N, where N is product_quantity; a quantity of 3
		// yields three IDs.
		for(int i=1;i<=ResGetter.getInteger("product_quantity");i++) {
			res.add(ResGetter.getStr("product_id_"+String.valueOf(i)));
		}
		return res;
	}

	/**
	 * @return ItemInfo
	 * @throws Exception
	 */
	private ItemInfo getItemData() throws
			Exception {
		Bundle skuDetails = new Bundle();
		skuDetails.putStringArrayList("ITEM_ID_LIST", requestIdList);

		Bundle querySkus = billingService.getSkuDetails(GOOGLE_API_VERTION, App
				.getInstance().getPackageName(), "inapp", skuDetails);

		int response = querySkus.getInt("RESPONSE_CODE");
		// Any non-zero code becomes an empty ItemInfo rather than an exception, so callers see it
		// as a successful load.
		if(response != 0) {
			return new ItemInfo();
		}else{
			ArrayList<String> responseList = querySkus.getStringArrayList("DETAILS_LIST");
			ItemInfo itemInfo = new ItemInfo();

			// A malformed entry or one without productId throws, which the service callback turns
			// into onError.
			for (String thisResponse : responseList) {
			  JSONObject object = new JSONObject(thisResponse);
			  itemInfo.put(object.getString("productId"), object);
			}
			return itemInfo;
		}
	}
}
