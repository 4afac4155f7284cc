/*
 * Checks the popup banners for a returning player. The two ids queued on the server show one at a
 * time, and each is reported through popup_banner_display as it appears. Closing the last banner
 * leaves the stored id list empty, records a read date and opens the game screen.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

/** J5: the stored popup banners, one after another, then the game screen. */
public class PopupBannerTest extends AppTest {

    @Test
    public void eachBannerShowsThenTheGameScreenOpensWithoutAskingAgain() {
        server.popupIds.add(1);
        server.popupIds.add(2);
        host.returningPlayer();
        host.tap();
        assertEquals(PopupbannerActivity.class, host.current().getClass());
        // Banner 1 is reported when it shows; banner 2 is reported only after banner 1 is closed.
        assertEquals(1, server.requestsTo("POST /jsg/android_app/popup_banner_display popup_id=1").size());

        host.click(R.id.popupBannerCloseButton);
        assertEquals(1, server.requestsTo("POST /jsg/android_app/popup_banner_display popup_id=2").size());
        host.click(R.id.popupBannerCloseButton);

        SharedPreferences popups = host.app.getSharedPreferences("popup_banner", Context.MODE_PRIVATE);
        // An empty string, not null, means every stored id was used up.
        assertEquals("", popups.getString("PopupIds", null));
        assertNotEquals("", popups.getString("PopupReadDate", ""));
        assertEquals(WebviewActivity.class, host.current().getClass());
        // Exactly one app_start request reaches the server across the whole flow.
        assertEquals(1, server.requestsTo("GET /jsg/android_app/app_start").size());
        // Coming from the banners, the game screen does not ask for banners again.
        assertEquals(1, server.requestsTo("POST /jsg/android_app/popup_banner_request").size());
    }
}
