package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.renralia.joshige.tenka.en.bgm.BgmPlayer;

import org.junit.Test;

/** J4: the non-member top's New Game, Data Restore and Transfer, its BGM and back key. */
public class NonmemberTest extends AppTest {

    @Test
    public void newGameSavesThePlayerAndOpensTheGameScreen() {
        host.start(new Intent(host.app, NonmemberActivity.class));
        host.run();
        // Running the main loop lets the top's BGM start, so bgm02 is already playing before the
        // click.
        assertTrue(BgmPlayer.getInstance().isPlaying("bgm/bgm02"));
        host.click(R.id.nonmember_top_start_button);

        assertEquals(1, server.requestsTo("POST /jsg/android_app/game_start").size());
        SharedPreferences login = host.app.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The callback is stored without app_id, which is added only when the page loads, as the
        // last assertion shows.
        assertEquals("http://localhost/site/top", login.getString("CallbackUrl", null));
        assertTrue(login.getString("Cookie", "").startsWith("OVERSEAS_JSG_SESSION="));
        // The new player's id, 1000 here, is kept under SnsId in app_start_data.
        assertEquals("1000", host.app.getSharedPreferences("app_start_data", Context.MODE_PRIVATE).getString("SnsId", null));
        assertEquals("http://localhost/site/top?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void aKnownDeviceIsWarnedOnNewGameAndCanRestoreItsData() {
        // Registering player 777 under the key unknown_ makes the server treat this device as
        // known, so New Game shows that id in its warning.
        server.players.put("unknown_", "777");
        host.start(new Intent(host.app, NonmemberActivity.class));
        host.click(R.id.nonmember_top_start_button);
        assertTrue(host.dialog(), host.dialog().contains("(ID:777)"));
        host.answerDialog("Data Restore");
        assertTrue(host.dialog().contains("Data Successfully Restored!"));
        host.answerDialog("OK");
        assertEquals("777", host.app.getSharedPreferences("app_start_data", Context.MODE_PRIVATE).getString("SnsId", null));
        // A restored player lands on mypage, while a new player lands on top.
        assertEquals("http://localhost/site/mypage?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void restoreWithoutDataSaysSoAndNewGameHidesIt() {
        host.start(new Intent(host.app, NonmemberActivity.class));
        host.click(R.id.nonmember_top_restore_button);
        // YES confirms the restore, but the server holds nothing for this device.
        host.answerDialog("YES");
        assertTrue(host.dialog().contains("You have no data to restore at this time."));
        host.answerDialog("OK");
        // The saved state is now "no data": a new top hides the restore button.
        host.start(new Intent(host.app, NonmemberActivity.class));
        // The button is GONE on the new top, so it takes no space at all.
        assertEquals(View.GONE, host.current().findViewById(R.id.nonmember_top_restore_button).getVisibility());
    }

    @Test
    public void transferOpensTheTransferPageAndBackAsksToQuit() {
        host.start(new Intent(host.app, NonmemberActivity.class));
        // Cancel keeps the top screen open, so the transfer button can still be clicked
        // afterwards.
        host.back();
        assertTrue(host.dialog().contains("Quit the app?"));
        host.answerDialog("Cancel");
        host.click(R.id.nonmember_top_transfer_button);
        assertEquals("http://localhost/jsg/transfer/start?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void transferGoesOnWhenTheRecoveryCheckFails() {
        // A 500 from recovery_confirm must not block the transfer; the expected URL is the same as
        // in the passing case.
        server.errorPages.put("/jsg/android_app/recovery_confirm", 500);
        host.start(new Intent(host.app, NonmemberActivity.class));
        host.click(R.id.nonmember_top_transfer_button);
        assertEquals("http://localhost/jsg/transfer/start?app_id=101", shadowOf(host.webView()).getLastLoadedUrl());
    }
}
