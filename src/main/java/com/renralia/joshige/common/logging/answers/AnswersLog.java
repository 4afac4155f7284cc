package com.renralia.joshige.common.logging.answers;

import android.os.Build;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AnswersLog {
    /**
     * Log receiving local notifications
     * @param type notification type
     * @param message notification message
     * @param from notification aggregation source
     */
    public static void logLocalNotification (String type, String message, String from) {
    	Answers.getInstance().logCustom(new CustomEvent("LocalNotification")
        	.putCustomAttribute("type", type)
        	.putCustomAttribute("message", message)
        	.putCustomAttribute("from", from)
        );
    }

    /**
     * Log receiving push notifications
     * @param message notification message
     * @param from notification aggregation source
     */
    public static void logPushNotification (String message, String from) {
    	Answers.getInstance().logCustom(new CustomEvent("PushNotification")
    		.putCustomAttribute("message", message)
    		.putCustomAttribute("from", from)
    	);
    }

    /**
     * Log whether the notification setting is on or off.
     * Also records whether the SDK version is Jelly Beans (16) or higher and KitKat (19) or higher.
     * @param isPermittedSetting if notification setting is on or off
     */
    public static void logNotificationPermission (boolean isPermittedSetting) {
    	String permitted = (isPermittedSetting ? "on" : "off");
    	
    	String isPermittedHigherJellyBeans = (isHigherJellyBeans() ? "true" : "false");
    	String isPermittedHigherKitKat = (isHigherKitKat() ? "true" : "false");
    	// Example: setting on at API 18 gives "on-true-false". Both checks are inclusive, so API
    	// 19 gives "on-true-true".
    	String versionHigherJellyBeansOrHigherKitKat = permitted + "-" + isPermittedHigherJellyBeans + "-" + isPermittedHigherKitKat;
    	
    	Answers.getInstance().logCustom(new CustomEvent("NotificationPermission")
    		.putCustomAttribute("permitted-higherJellyBeans-higherKitKat", versionHigherJellyBeansOrHigherKitKat)
    	);
    }

    /**
     * Report the recognition of the change in notification settings to the server, and if the in-app notifications are switched on or off if applicable
     * @param isPermittedSetting if notification setting is on or off
     * @param isAppSupportSetting if in-app notification setting is on or off
     */
    public static void logNotificationPermission (boolean isPermittedSetting, boolean isAppSupportSetting) {
    	String permitted = (isPermittedSetting ? "on" : "off");
    	String appSupport = (isAppSupportSetting ? "on" : "off");

    	String isPermittedHigherJellyBeans = (isHigherJellyBeans() ? "true" : "false");
    	String isPermittedHigherKitKat = (isHigherKitKat() ? "true" : "false");
    	// Same event name as the one-argument overload but a different attribute key, so the
    	// three-part and four-part formats never share an attribute. Example: on, in-app off, API
    	// 21 gives "on-off-true-true".
    	String versionHigherJellyBeansOrHigherKitKat = permitted + "-" + appSupport + "-" + isPermittedHigherJellyBeans + "-" + isPermittedHigherKitKat;

    	Answers.getInstance().logCustom(new CustomEvent("NotificationPermission")
    		.putCustomAttribute("app-support-higherJellyBeans-higherKitKat", versionHigherJellyBeansOrHigherKitKat)
    	);
    }

    /**
     * Log switches from in-app notifications on/off
     * @param isPermittedSetting if notification setting is on or off
     */
    public static void logSwitchLocalNotificationSetting (boolean isPermittedSetting) {
    	logSwitchLocalNotificationSetting(isPermittedSetting, "");
    }

    public static void logSwitchLocalNotificationSetting (boolean isPermittedSetting, String tap) {
    	Map<String, String> param = new HashMap<String, String>();
    	// The flag is read as the state before the switch: true logs "on->off" and false logs
    	// "off->on".
    	if (isPermittedSetting) {
    		param.put("switch", "on->off");
    	} else {
    		param.put("switch", "off->on");
    	}
    	// A null or empty tap leaves the key out, which is how the one-argument overload logs only
    	// the switch direction.
    	if (!StringUtils.isEmpty(tap)) {
    		param.put("tap", tap);
    	}

    	// A HashMap keeps no fixed key order, so "switch" and "tap" may come out in either order,
    	// e.g. {"tap":"x","switch":"on->off"}.
    	String message = (new JSONObject(param)).toString();
    	Answers.getInstance().logCustom(new CustomEvent("SwitchLocalNotificationSetting")
    		.putCustomAttribute("status", message)
    	);
    }
    /**
     * Resource Download
     * @param status download status
     */
    public static void logResourceDL (String status) {
    	Answers.getInstance().logCustom(new CustomEvent("ResourceDL")
        	.putCustomAttribute("status", status)
        );
    }
    /**
     * Resource Download
     * @param responceCode connection response code
     * @param description description
     * @param reachability reachability
     * @param downloadUrl downloader url
     */
    public static void logResourceDLError (int responceCode, String description, String reachability, String downloadUrl) {
    	// The response code is sent as its decimal string, e.g. 404 becomes "404".
    	Answers.getInstance().logCustom(new CustomEvent("ResourceDLError")
        	.putCustomAttribute("connectionResponseCode", String.valueOf(responceCode))
        	.putCustomAttribute("description", description)
        	.putCustomAttribute("reachability", reachability)
        	.putCustomAttribute("downloadUrl", downloadUrl)
        );
    }

    /**
     * Log accesses to the webservice
     * @param url url
     * @param from location
     */
    public static void logWebService (String url, String from) {
    	// The query string is dropped, so calls that differ only in their parameters share one
    	// ActionName.
    	Answers.getInstance().logCustom(new CustomEvent("WebService")
        	.putCustomAttribute("ActionName", getActionNameFromUrl(url))
        	.putCustomAttribute("From", from)
        );
    }

    /**
     * Log webservice accesses that terminate in error
     * @param url url
     * @param message error message
     */
    public static void logWebServiceError (String url, String message) {
    	Answers.getInstance().logCustom(new CustomEvent("WebServiceError")
        	.putCustomAttribute("ActionName", getActionNameFromUrl(url))
        	.putCustomAttribute("Message", message)
        );
    }

    /**
     * Get the name of whatever is before ?
     * @param url
     * @return names prior to ?
     */
    private static String getActionNameFromUrl (String url) {
    	// Only the text before the first "?" is kept, e.g. "api/login?id=5" becomes "api/login". A
    	// null url throws NullPointerException.
    	int queryDelimiterIndex = url.indexOf("?");
    	if(queryDelimiterIndex != -1) {
    		return url.substring(0, queryDelimiterIndex);
    	}
    	return url;
    }

    /**
     * Report adding items to cart
     * @param id item ID
     * @param price
     * @param code currency type
     * @param name item name
     * @param type item type
     */
    public static void logAddCart (String id, double price, String name, String code, String type) {
    	// BigDecimal.valueOf goes through the double's shortest string form, so 0.99 stays 0.99
    	// rather than its binary expansion. Currency.getInstance throws for a null code or one
    	// that is not an ISO 4217 code, and then no event is sent.
    	Answers.getInstance().logAddToCart(new AddToCartEvent()
	          .putItemPrice(BigDecimal.valueOf(price))
	          .putCurrency(Currency.getInstance(code))
	          .putItemName(name)
	          .putItemType(type)
	          .putItemId(id)
	          );
    }

    /**
     * Report purchase previews
     * @param price
     * @param code currency type
     */
    public static void logStartCheckout (double price, String code) {
    	// Item count is fixed at 1, so the total price is the price of one item.
    	Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
				.putTotalPrice(BigDecimal.valueOf(price))
				.putCurrency(Currency.getInstance(code))
				.putItemCount(1)
				);
    }

    /**
     * Report purchase successful
     * @param id item ID
     * @param price
     * @param code currency type
     * @param name item name
     * @param type item type
     */
    public static void logPurchase (String id, double price, String name, String code, String type) {
    	// Success is always true here. Failed purchases are logged by logPurchaseError as a custom
    	// event.
    	Answers.getInstance().logPurchase(new PurchaseEvent()
	          .putItemPrice(BigDecimal.valueOf(price))
	          .putCurrency(Currency.getInstance(code))
	          .putItemName(name)
	          .putItemType(type)
	          .putItemId(id)
	          .putSuccess(true)
	          );
    }

    /**
     * Inclusive: API 16 itself counts as higher.
     */
    private static boolean isHigherJellyBeans() {
    	return (16 <= android.os.Build.VERSION.SDK_INT);
    }

    private static boolean isHigherKitKat() {
    	return (19 <= android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Report errors that occur during purchases
     * @param itemId item ID
     * @param snsId SNS ID
     * @param chargeInfoId chargeInfoId
     * @param errorStatus error status
     * @param responseStatus response status
     * @param purchaseDescription description
     */
	public static void logPurchaseError(String itemId, String snsId, String chargeInfoId, String errorStatus, String responseStatus, String purchaseDescription) {
    	// An empty itemId is replaced with "No Item ID". A null itemId throws NullPointerException
    	// before anything is logged.
    	Answers.getInstance().logCustom(new CustomEvent("PurchaseError")
	          .putCustomAttribute("Item ID", itemId.isEmpty() ? "No Item ID" : itemId)
	          .putCustomAttribute("Sns ID", snsId)
	          .putCustomAttribute("u_charge_info_id", chargeInfoId)
	          .putCustomAttribute("Error status", errorStatus)
	          .putCustomAttribute("Response code", responseStatus)
	          .putCustomAttribute("Description", purchaseDescription)
	          );
	}

	/**
	 * Report when a purchase was restarted
	 * @param itemId Item ID
	 */
	public static void logPurchaseRestartIncomplete( String itemId) {
		// A null itemId throws NullPointerException. An empty one logs "false" with no Item ID
		// attribute, and any other value logs "true" with it.
		if (!itemId.isEmpty()) {
			Answers.getInstance().logCustom(new CustomEvent("PurchaseRestartIncomplete")
		          .putCustomAttribute("Item ID", itemId)
		          .putCustomAttribute("Restarted incomplete purchase", "true")
	        );
		} else {
			Answers.getInstance().logCustom(new CustomEvent("PurchaseRestartIncomplete")
		          .putCustomAttribute("Restarted incomplete purchase", "false")
	        );
		}
	}
}
