package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;

/** J20: moving an account to this device through the platform's transfer page. */
public class TransferTest extends AppTest {

    /**
     * A shared first step that also asserts the transfer URL, so a test fails here if the page
     * never opens.
     */
    private void openTransferPage() {
        host.start(new Intent(host.app, NonmemberActivity.class));
        host.click(R.id.nonmember_top_transfer_button);
        assertEquals("http://localhost/jsg/transfer/start?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void theRightPasswordBringsTheAccountAndLoadsItsStartPage() {
        // Player 555 is given the password secret on the server.
        server.transferPasswords.put("555", "secret");
        openTransferPage();
        host.submit(host.webView(), "http://localhost/jsg/transfer/start", "login_id=555&password=secret");
        assertEquals("555", host.app.getSharedPreferences("app_start_data", Context.MODE_PRIVATE).getString("SnsId", null));
        assertEquals(1, server.requestsTo("POST /jsg/android_app/session_check call_kind=1").size());
        assertTrue(host.dialog().contains("Data Transfer Complete"));
        host.answerDialog("OK");
        assertEquals("http://localhost/site/mypage?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void aWrongPasswordOffersARetryOrTheNonmemberTop() {
        openTransferPage();
        host.submit(host.webView(), "http://localhost/jsg/transfer/start", "login_id=555&password=guess");
        assertTrue(host.dialog().contains("Incorrect ID or Password. Retry?"));
        // NO declines the retry.
        host.answerDialog("NO");
        assertEquals(NonmemberActivity.class, host.current().getClass());
    }
}
