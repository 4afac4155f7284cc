package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.tenka.en.util.JsgChargeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.GameServer;
import standin.PlayStore;

/** J15: a purchase from the game screen, through Play to the platform and the site, and its branches. */
public class PurchaseTest extends AppTest {
    /**
     * The single product id that every charge in these tests buys.
     */
    static final String ITEM1 = "com.renralia.joshige.tenka.en.item1";

    /** The game page asks the app to charge, as the site's shop page does. */
    static String chargeRequest(String snsId, String chargeId) {
        // The callback is URI-encoded inside the JSON; the JSON is base64 without line breaks,
        // then each '+' becomes '_', a swap that posted() undoes before decoding.
        String json = "{\"sns_id\":\"" + snsId + "\",\"u_charge_info_id\":\"" + chargeId + "\",\"product_id\":\"" + ITEM1
                + "\",\"call_back\":\"" + Uri.encode(GameServer.JSG + "charge/chargeResponse") + "\"}";
        return JsgChargeHelper.JSG_URL_CHARGE_REQUEST + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP).replace('+', '_');
    }

    /**
     * Sends the charge URL to the game WebView as a navigation, then runs the main loop so the
     * whole charge chain has finished before the asserts.
     */
    private void buy(String snsId, String chargeId) {
        host.navigate(host.webView(), chargeRequest(snsId, chargeId));
        host.run();
    }

    /** The purchase results the app posted to the platform, decoded. */
    private JSONObject posted(int index) throws Exception {
        // Takes the index-th chargeResponse request and the text after send_data=, turns '_' back
        // into '+' and decodes it to JSON; an index past the recorded requests throws.
        String body = server.requestsTo("POST /jsg/charge/chargeResponse").get(index).split("send_data=")[1];
        return new JSONObject(new String(Base64.decode(body.replace('_', '+'), Base64.NO_WRAP)));
    }

    private int chargeAction() {
        // -1 means no Action is stored in the charge preferences.
        return host.app.getSharedPreferences(host.app.getString(R.string.preference_name_charge), 0).getInt("Action", -1);
    }

    /**
     * Relies on the server's player map having at least one entry and uses its first value.
     */
    private String player() {
        return server.players.values().iterator().next();
    }

    @Test
    public void refusedBuyIsPostedToThePlatformAndTheSitesPageLoaded() throws Exception {
        host.newGame();
        buy(player(), "C1");

        // The default store refuses the buy: the start is logged once, and the result reaches the
        // platform as an app-side settlement error with Play code 6.
        assertEquals(1, server.requestsTo("POST /jsg/android_app/charge_start_history").size());
        JSONObject result = posted(0);
        assertEquals("C1", result.getString("u_charge_info_id"));
        assertEquals(JsgChargeHelper.JSG_SETTLEMENT_ERROR_APP, result.getInt("settlement_status"));
        assertEquals(6, result.getInt("play_store_error_code"));
        // The platform accepted that result, so the notice page is requested once and the WebView
        // ends on the site's shop page.
        assertEquals(1, server.requestsTo("GET /site/charge/notice?send_data=").size());
        assertEquals("<html><body><h1>Site page /shop</h1></body></html>", host.pages.get(host.webView()));
        assertTrue(dialog().startsWith("\"Billing Error\""));
        assertEquals(JsgChargeHelper.ACTION_CHARGE_WAIT, chargeAction());
    }

    @Test
    public void platformErrorsRetryTheResultOrEndTheCharge() throws Exception {
        host.newGame();
        buy(player(), "C1");
        // A charge settled before: status 2 ends it without the site.
        buy(player(), "C1");
        // Both buys post a result, but the settled second one never reaches the notice page, which
        // stays at one request.
        assertEquals(2, server.requestsTo("POST /jsg/charge/chargeResponse").size());
        assertEquals(1, server.requestsTo("GET /site/charge/notice").size());
        assertEquals(JsgChargeHelper.ACTION_CHARGE_WAIT, chargeAction());
        // A player the platform doesn't know: status 1, the result is posted again three times.
        buy("999", "C2");
        // C2's first post plus three retries adds four to the earlier two, so index 5 is C2's last
        // retry.
        assertEquals(2 + 4, server.requestsTo("POST /jsg/charge/chargeResponse").size());
        assertEquals("C2", posted(5).getString("u_charge_info_id"));
        assertEquals(1, server.requestsTo("GET /site/charge/notice").size());
        assertEquals(JsgChargeHelper.ACTION_CHARGE_WAIT, chargeAction());
    }

    @Test
    public void restartFindsNothingOwned() {
        host.newGame();
        // restartIncomplete answers the page at once with an empty argument list, before the
        // confirmation dialog is handled.
        assertEquals("javascript:NativeApi.call(0,\"restarted\",[]);", host.appcall("purchase/restartIncomplete", null, "restarted"));
        assertTrue(dialog().startsWith("\"This will investigate"));
        // button1 is the dialog's positive button, and pressing it starts the search for owned
        // purchases.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.run();
        // With nothing owned, the dialog says so and no result is posted.
        assertEquals("\"No interrupted purchases.\" \"OK\" <button1>", dialog());
        assertEquals(0, server.requestsTo("POST /jsg/charge/chargeResponse").size());
    }

    /** Play after a payment the app never finished: it owns item1 until the app consumes it. */
    static class PaidPlay extends PlayStore {
        /**
         * The owned purchase's data; it becomes null once consumed, and from then on the store
         * lists nothing extra.
         */
        String owned = "{\"orderId\":\"GPA.1\",\"productId\":\"" + ITEM1 + "\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";

        PaidPlay() {
            // Built on the Robolectric application so it can stand in for Play inside Host.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // While the item is owned, item1, its data and a signature are appended to the three
            // lists of the base answer, keeping them aligned by index.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
            if (owned != null) {
                answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(ITEM1);
                answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(owned);
                answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmVk");
            }
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Only token t1 of a still-owned item is consumed here; any other request goes to the
            // base store.
            if (owned == null || !purchaseToken.equals("t1")) {
                return super.consumePurchase(apiVersion, packageName, purchaseToken);
            }
            owned = null;
            // Returns 0 as the consume result after clearing the owned item.
            return 0;
        }
    }

    @Test
    public void ownedItemIsRecoveredOnResumeConsumedAndTracked() throws Exception {
        PaidPlay play = new PaidPlay();
        // A Host built on PaidPlay replaces the default one, so the app sees the owned item.
        host = new Host(play, false);
        host.newGame();
        // Leaving and coming back runs the resume check that finds the owned item.
        host.leaveAndReturn();
        host.run();

        JSONObject result = posted(0);
        // The recovered purchase is posted as complete, with Play's signature and signed data
        // carrying token t1.
        assertEquals(JsgChargeHelper.JSG_SETTLEMENT_COMPLETE, result.getInt("settlement_status"));
        assertEquals("c2lnbmVk", result.getString("signature_data"));
        assertTrue(result.getString("signed_data").contains("\"purchaseToken\":\"t1\""));
        // Null shows that t1 was consumed after the result was posted.
        assertNull(play.owned);
        List<AdjustEvent> events = Adjust.trackedEvents;
        AdjustEvent purchase = events.get(events.size() - 1);
        assertEquals(host.app.getString(R.string.adjust_purchase), purchase.eventToken);
        // The last tracked Adjust event is the purchase event, with revenue 120.
        assertEquals(120.0, purchase.revenue, 0);
        assertEquals("\"Undownloaded items have downloaded.\" \"OK\" <button1>", dialog());
        assertEquals(JsgChargeHelper.ACTION_CHARGE_WAIT, chargeAction());
    }

    /**
     * Reads the texts in the latest dialog's view tree; it throws if no dialog has been shown.
     */
    private static String dialog() {
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
