/*
 * Checks the game screen: the start page with its session cookie and user agent, the start-up
 * requests that wait for the service check, the maintenance dialog, the support menu, network
 * errors and session expiry. Most tests reach the screen through newGame or returningPlayer and
 * judge by GameServer's request log in arrival order. The last test calls JsgCommonHelper
 * directly, with no screen.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;

import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import org.junit.Test;

/** J6: the game screen, its start-up requests behind the service check, support menu and error pages. */
public class GameScreenTest extends AppTest {

    @Test
    public void returningPlayerGetsTheStartPageThenTheAppStartRequests() {
        host.returningPlayer();
        host.tap();
        // The start page gets app_id=101 appended to its URL.
        assertEquals("http://localhost/site/top?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://localhost/site/top").startsWith("OVERSEAS_JSG_SESSION="));
        assertTrue(host.webView().getSettings().getUserAgentString().endsWith("OpensocialOwnerId/1000; AppId/101; Locale/en_US; CountryCode/US;"));
        // Comparing indexes in server.requests proves the service check was sent before app_start.
        assertTrue(server.requests.indexOf(server.requestsTo("POST /jsg/android_app/service_check").get(0))
                < server.requests.indexOf(server.requestsTo("GET /jsg/android_app/app_start").get(0)));
        assertEquals(1, server.requestsTo("GET /jsg/android_app/app_start?app_id=101").size());
        // No ANDROID_ID is set in this class, so the terminal key is "unknown_" alone.
        assertEquals(1, server.requestsTo("POST /jsg/android_app/terminal_regist terminal_key=unknown_&app_id=101").size());
        // One banner request came from the Attention screen, the second from the game screen after
        // the tap.
        assertEquals(2, server.requestsTo("POST /jsg/android_app/popup_banner_request").size());
    }

    @Test
    public void maintenanceShowsTheServiceDialogAndHoldsTheAppStart() {
        host.newGame();
        // The message is set before leaving, so the service check that runs on returning finds
        // maintenance and app_start is held back.
        server.maintenanceMessage = "Back at 15:00";
        host.leaveAndReturn();
        assertTrue(host.dialog(), host.dialog().contains("Back at 15:00"));
        assertEquals(0, server.requestsTo("GET /jsg/android_app/app_start").size());
        server.maintenanceMessage = null;
        // With the message cleared, the next return passes the check and sends app_start exactly
        // once.
        host.leaveAndReturn();
        assertEquals(null, host.dialog());
        assertEquals(1, server.requestsTo("GET /jsg/android_app/app_start").size());
    }

    @Test
    public void supportMenuPagesCacheClearAndBackOnTheTop() {
        host.newGame();
        host.click(R.id.Button6);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.supportMenuLayout).getVisibility());
        // Clearing the cache asks first, then confirms with a second dialog.
        host.click(R.id.cacheClearButton);
        assertTrue(host.dialog().contains("Deleting the cache"));
        host.answerDialog("Delete");
        assertTrue(host.dialog().contains("Completed"));
        host.answerDialog("OK");
        host.click(R.id.rulesButton);
        assertEquals("http://localhost/jsg/info/rules?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
        // Opening a rules page also closes the support menu.
        assertEquals(View.GONE, host.current().findViewById(R.id.supportMenuLayout).getVisibility());

        // Back on the top page asks to quit instead of going back.
        host.navigate(host.webView(), "http://localhost/site/top");
        host.back();
        assertTrue(host.dialog(), host.dialog().contains("Quit the app?"));
    }

    @Test
    public void aFailedLoadShowsTheNetworkErrorAndOkReloads() {
        host.newGame();
        // With the server stopped, Host.open reports ERROR_CONNECT to the WebViewClient, which
        // shows the dialog.
        server.stop();
        host.navigate(host.webView(), "http://localhost/site/mypage");
        assertTrue(host.dialog().contains("Connection Error"));
        host.answerDialog("OK");
        assertEquals(1, shadowOf(host.webView()).getReloadInvocations());
    }

    @Test
    public void aSessionExpiresAfter120Minutes() {
        JsgCommonHelper helper = new JsgCommonHelper(host.app);
        long now = System.currentTimeMillis();
        // 121 minutes is 7,260,000 ms ago and counts as over; 119 minutes does not, nor does a
        // start time of 0.
        assertTrue(helper.isOverSessionTime(now - 121 * 60 * 1000L));
        assertTrue(!helper.isOverSessionTime(now - 119 * 60 * 1000L) && !helper.isOverSessionTime(0));
    }
}
