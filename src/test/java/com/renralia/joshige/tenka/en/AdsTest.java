/*
 * Checks that the app's events reach the Adjust library with their callback parameters, that a
 * stored ad id is registered with the site, and that a VLink request is tried. Each test drives
 * the app through Host, then reads what the static Adjust class recorded (config, resumed,
 * trackedEvents) and what GameServer logged through requestsTo. JUnit runs AppTest's startHost
 * before device(), so host already exists when device() uses it.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.tenka.en.adv.AdvHelper;
import com.renralia.joshige.tenka.en.util.ItemInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.GameServer;

/** J18: app events reach Adjust with their parameters; the ad id is registered with the site; VLink is tried. */
public class AdsTest extends AppTest {

    @Before
    public void device() {
        // trackedEvents is static, so events left by an earlier test would shift the indexes
        // checked below.
        Adjust.trackedEvents.clear();
        // The expected strings below hold "unknown_" followed by this id; GameScreenTest sets no
        // id and expects "unknown_" alone.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a2");
    }

    @Test
    public void appEventsReachAdjustWithTheirParameters() {
        host.newGame();
        // advertisement_flag "0": Adjust is set up and told of the resumed screen.
        assertEquals("adjustapptoken", Adjust.config.appToken);
        assertEquals("production", Adjust.config.environment);
        assertTrue(Adjust.resumed);
        // Loading /tutorial/clear and running the clock is what records the "tutorialclear" event.
        host.navigate(host.webView(), GameServer.SITE + "/tutorial/clear");
        host.run();
        assertEquals("javascript:NativeApi.call(0,\"ev\",[]);", host.appcall("advertising/adjustTrackEvent", "{\"token\":\"ev9\"}", "ev"));

        String snsId = server.players.values().iterator().next();
        // The order is install, then the tutorial page, then the appcall; every event must carry
        // the same parameters apart from its own token.
        String[] tokens = {"install", "tutorialclear", "ev9"};
        assertEquals(tokens.length, Adjust.trackedEvents.size());
        for (int i = 0; i < tokens.length; i++) {
            AdjustEvent event = Adjust.trackedEvents.get(i);
            assertEquals(tokens[i], event.eventToken);
            // The parameters are compared as one string, so the order of the entries matters as
            // much as their values.
            assertEquals("{VID=unknown_a2,,unknown_a2, platform_id=1, contents_id=1, sns_id=" + snsId + ", token=" + tokens[i] + "}",
                    event.callbackParameters.toString());
        }
        assertEquals(1, server.requestsTo("POST /jsg/android_app/game_start app_id=101&phone_identifier_key=unknown_a2&vlink_key=unknown_a2").size());
    }

    @Test
    public void adIdIsRegisteredWithTheSiteAndVLinkIsTried() {
        // The accd a VLink answer stored on an earlier launch.
        host.app.getSharedPreferences("VLINK", 0).edit().putString("vlink_accd", "accd7").commit();
        host.newGame();
        String snsId = server.players.values().iterator().next();
        // install_date is sent empty here, and exactly one such GET is expected.
        List<String> sent = server.requestsTo("GET /site/api/ad_id_regist?sns_id=" + snsId + "&ad_id=accd7&terminal_key=unknown_a2&install_date=");
        assertEquals(1, sent.size());
        assertTrue(host.app.getSharedPreferences("ad_id_regist", 0).getBoolean("ad_id_regist_result", false));

        // The VLink host can't be reached: the request fails and no result is kept, so the next launch tries again.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("VLinkSDK").isEmpty(); i++) {
            // Each step sleeps 20 ms and moves the looper on 50 ms, so 200 passes allow about 10 s
            // of looper time before the failed request must have logged; run() is not used because
            // it stops at the first quiet stretch.
            host.step();
        }
        assertTrue(ShadowLog.getLogsForTag("VLinkSDK").get(0).msg.contains("link.sample-sdk.example"));
        assertFalse(host.app.getSharedPreferences("VLINK", 0).contains("set_vlink_result"));
    }

    @Test
    public void purchaseCarriesTheStoreRevenueOrTheListedPrice() throws Exception {
        // 4000000 micros makes a revenue of 4.0 in the store's currency, USD.
        ItemInfo store = new ItemInfo();
        store.put("com.renralia.joshige.tenka.en.item2", new JSONObject("{\"price_amount_micros\":4000000,\"price_currency_code\":\"USD\",\"title\":\"Gold\"}"));
        new AdvHelper("com.renralia.joshige.tenka.en.item2", store).registerPurchase();
        // Without the store's details, the price listed in the app's resources, in yen.
        new AdvHelper("com.renralia.joshige.tenka.en.item2", new ItemInfo()).registerPurchase();

        assertEquals("purchase", Adjust.trackedEvents.get(0).eventToken);
        assertEquals(4.0, Adjust.trackedEvents.get(0).revenue, 0);
        assertEquals("USD", Adjust.trackedEvents.get(0).currency);
        // The empty ItemInfo has no details for item2, so the second event falls back to 480 in
        // yen.
        assertEquals(480.0, Adjust.trackedEvents.get(1).revenue, 0);
        assertEquals("JPY", Adjust.trackedEvents.get(1).currency);
    }
}
