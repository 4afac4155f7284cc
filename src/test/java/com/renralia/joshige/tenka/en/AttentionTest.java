/*
 * Walks the Attention screen a returning player reaches: its start-up checks against GameServer,
 * the update and notification-permission dialogs, and where a tap leads when the server is down or
 * one check fails. Each test sets the server's fields before launching, because the checks run as
 * the screen starts.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

/** J2: the Attention screen's checks, its dialogs and where a tap goes. */
public class AttentionTest extends AppTest {

    @Test
    public void checksThenATapOpensTheGameScreen() {
        host.returningPlayer();
        assertEquals(AttentionActivity.class, host.current().getClass());
        // Each start-up check reaches the server once, and the recovery check leaves ConfirmStatus
        // "0".
        assertEquals(1, server.requestsTo("GET /jsg/android_app/latest_version?app_id=101").size());
        assertEquals("0", host.app.getSharedPreferences("recovery", Context.MODE_PRIVATE).getString("ConfirmStatus", null));
        assertEquals(1, server.requestsTo("POST /jsg/android_app/popup_banner_request").size());
        host.tap();
        assertEquals(WebviewActivity.class, host.current().getClass());
    }

    @Test
    public void aNewerVersionAsksForTheUpdateAndLaterLetsThePlayerOn() {
        // With these values the first tap brings a dialog offering both Update and Later.
        server.latestVersionCode = 47;
        server.updateType = 3;
        host.returningPlayer();
        host.tap();
        assertTrue(host.dialog(), host.dialog().contains("An Update is Available."));
        host.answerDialog("Update");
        // Update leaves the app for the store page; the following tap shows the dialog again, and
        // Later goes on.
        assertEquals("market://details?id=com.renralia.joshige.tenka.en", host.outside.get(0).getDataString());
        host.tap();
        host.answerDialog("Later");
        assertEquals(WebviewActivity.class, host.current().getClass());
    }

    @Test
    public void firstLoginAsksForNotificationsAndGoesOnEvenWhenDenied() {
        // A launch with no earlier game is a first login, which leads to the permission request.
        host.launch();
        host.run();
        host.tap();
        host.answerPermissions(false);
        // The opening movie played to its end and opened the non-member top.
        assertEquals(NonmemberActivity.class, host.current().getClass());
    }

    @Test
    public void withoutTheServerATapStillOpensTheGameScreen() {
        host.newGame();
        host.current().finish();
        host.run();
        // The server stops only after the first game, so the relaunch is a returning player whose
        // every check fails.
        server.stop();
        host.launch();
        host.run();
        host.tap();
        assertEquals(WebviewActivity.class, host.current().getClass());
        assertTrue(host.dialog(), host.dialog().contains("Connection Error"));
    }

    @Test
    public void firstLoginGoesOnWhenTheRecoveryCheckFails() {
        // Only recovery_confirm answers 500; the other checks still succeed.
        server.errorPages.put("/jsg/android_app/recovery_confirm", 500);
        host.launch();
        host.run();
        host.tap();
        host.answerPermissions(true);
        assertEquals(NonmemberActivity.class, host.current().getClass());
    }
}
