/*
 * The catalog read at construction serves both product details and buy intents, and each buy
 * intent opens PurchaseScreen, which owns recognises by class name.
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (version 3), which can't be had here. It knows the
 * app's products from stubs/data/play_catalog.json and answers unpaid: nothing is owned, and its
 * purchase screen refuses every buy.
 */
public class PlayStore extends IInAppBillingService.Stub {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;

    protected final Context context;
    protected final Map<String, String> catalog = new LinkedHashMap<>();

    public PlayStore(Context context) {
        this.context = context;
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/play_catalog.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                catalog.put(product.getString("productId"), product.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("play_catalog.json", e);
        }
    }

    public static boolean owns(ComponentName component) {
        return component.getClassName().equals(PurchaseScreen.class.getName());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is accepted, so a subscription check gets BILLING_UNAVAILABLE in this stub.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(id)) {
                details.add(catalog.get(id));
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Type and apiVersion are ignored, so any catalog id gets a buy intent whatever type is
        // asked.
        if (!catalog.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(context, PurchaseScreen.class).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Every token gets ITEM_NOT_OWNED, as getPurchases never lists anything to consume.
        return ITEM_NOT_OWNED;
    }

    protected static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    /** Play's purchase screen: here it takes no payment and refuses the buy. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", ERROR));
            finish();
        }
    }
}
