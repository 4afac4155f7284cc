package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;

/** J7: the page reaches the webapi services and gets NativeApi.call(status, callback, params); J19 location. */
public class BridgeTest extends AppTest {

    @Test
    public void appcallRunsTheNamedServiceAndAnswersThePage() {
        host.newGame();
        assertEquals("javascript:NativeApi.call(0,\"stopped\",[]);", host.appcall("bgm/stop", "{\"fadeOut\":false}", "stopped"));
    }

    @Test
    public void confirmAndNativeappRoutesStatusesAndAMissingCallback() {
        host.newGame();
        // A command with no service answers 101, and setVolume with volume 2 answers 201; both
        // still name the callback.
        assertEquals("javascript:NativeApi.call(101,\"nothing\",[]);", host.appcall("no/such", null, "nothing"));
        assertEquals("javascript:NativeApi.call(201,\"loud\",[]);", host.appcall("bgm/setVolume", "{\"volume\":2}", "loud"));

        // confirm() with an appcall text runs the command, and the page's confirm gets false.
        assertTrue(host.confirm(host.webView(), "appcall://se/stop?callback=viaConfirm"));
        // confirm() returned true because the WebChromeClient handled the text itself.
        assertEquals("javascript:NativeApi.call(0,\"viaConfirm\",[]);", host.pageCall("viaConfirm"));

        // A page URL with the nativeapp query runs the command; that route has no callback.
        int calls = host.pageCalls.size();
        host.navigate(host.webView(), "http://localhost/site/event?nativeapp="
                + Uri.encode("{\"control\":\"location\",\"action\":\"register\",\"params\":{}}"));
        assertEquals(1, server.requestsTo("GET /site/api/register_location").size());
        // An appcall with an empty callback also adds no page call, so comparing with the count
        // taken before covers both routes.
        host.appcall("bgm/stop", null, "");
        assertEquals(calls, host.pageCalls.size());
    }

    @Test
    public void nativeappParamsKeepAnAmpersand() {
        host.newGame();
        // The image URL holds its own &; encoded inside the nativeapp value, it reaches the server
        // with both query parts.
        String image = "http://localhost/site/img/card/card01.png?w=1&h=1";
        host.navigate(host.webView(), "http://localhost/site/event?nativeapp="
                + Uri.encode("{\"control\":\"image\",\"action\":\"save\",\"params\":{\"save_image\":\"" + image + "\"}}"));
        assertEquals(1, server.requestsTo("GET /site/img/card/card01.png?w=1&h=1").size());
    }

    @Test
    public void locationRegisterSendsTheDeviceTimeLocaleAndCountry() {
        host.newGame();
        host.appcall("location/register", "{}", "located");
        String request = server.requestsTo("GET /site/api/register_location").get(0);
        // en_US and US come from the test's default locale.
        assertTrue(request, request.contains("device_time=") && request.contains("locale=en_US") && request.contains("country=US"));
    }
}
