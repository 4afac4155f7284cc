/*
 * Tests the page's bgm, se and voice commands against Robolectric's MediaPlayer shadow. Every
 * player created is collected in order, so the newest one is the sound just requested. Sounds are
 * fetched from the site and saved under the data directory; when the site is down, voice01 comes
 * from the app's assets and voice02 plays from the site's address. A sound the site lacks creates
 * no player. askWithoutWaiting sends a request straight to the WebView client and waits for the
 * background download step, which lets a test check that the later of two quick requests wins.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.GameServer;

/** J8: the page plays, stops, fades and sets the volume of BGM, SE and voice. */
public class SoundTest extends AppTest {
    /**
     * Every MediaPlayer the app creates, in creation order; last() reads the newest one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * A counter that gives each command its own callback name: cb1, cb2 and so on.
     */
    private int calls;

    @Before
    public void listenToPlayers() {
        // These sounds last a minute, so each is still playing when the page stops it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The create listener records every player, including those made during newGame.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private String call(String command, String params) {
        // Pre-increment makes the first call cb1, so the seventh call in the first test is cb7.
        return host.appcall(command, params, "cb" + ++calls);
    }

    private ShadowMediaPlayer last() {
        return shadowOf(players.get(players.size() - 1));
    }

    private File saved(String path) {
        return new File(host.app.getApplicationInfo().dataDir, path);
    }

    @Test
    public void pagePlaysSetsTheVolumeOfAndStopsEachSound() throws Exception {
        host.newGame();
        // The top's BGM from newGame is the newest player at this point.
        ShadowMediaPlayer topBgm = last();
        call("bgm/stop", "{\"fadeOut\":false}");
        // With fadeOut false, the player has ended by the time the command returns.
        assertEquals(State.END, topBgm.getState());

        // The BGM the non-member top downloaded plays again from its file, looping.
        call("bgm/play", "{\"audioName\":\"bgm02\"}");
        assertEquals(State.STARTED, last().getState());
        assertTrue(players.get(players.size() - 1).isLooping());
        assertTrue(saved("bgm/bgm02.m4a").exists());
        // bgm02 was fetched only once, by the non-member top, and now plays again from its saved
        // file.
        assertEquals(1, server.requestsTo("GET /site/audio/bgm/bgm02.m4a").size());
        call("bgm/setVolume", "{\"volume\":0.5}");
        assertEquals(0.5f, last().getLeftVolume(), 0f);
        call("bgm/stop", "{}");
        assertEquals(State.END, last().getState());
        // A plain stop fades out, so the volume is near zero when the player ends.
        assertTrue(last().getLeftVolume() < 0.01f);

        call("se/play", "{\"audioName\":\"se01\"}");
        assertEquals(State.STARTED, last().getState());
        assertFalse(players.get(players.size() - 1).isLooping());
        // The saved se01 matches the site's stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/site/audio/se/se01.m4a").toPath()),
                Files.readAllBytes(saved("se/se01.m4a").toPath()));
        call("se/setVolume", "{\"volume\":0.3}");
        // This is the seventh call, cb7: a negative volume is refused with code 201, and the
        // volume stays 0.3.
        assertEquals("javascript:NativeApi.call(201,\"cb7\",[]);", call("se/setVolume", "{\"volume\":-0.1}"));
        assertEquals(0.3f, last().getLeftVolume(), 0f);
        call("se/stop", null);
        assertEquals(State.END, last().getState());

        // The site can't be reached: the voice comes from the app's assets.
        server.stop();
        call("voice/play", "{\"audioName\":\"voice01\"}");
        assertEquals(State.STARTED, last().getState());
        // The data source is not the site's URL, and no file is saved.
        assertNotEquals(DataSource.toDataSource(GameServer.SITE + "/audio/voice/voice01.m4a"), last().getDataSource());
        assertFalse(saved("voice/voice01.m4a").exists());
        call("voice/setVolume", "{\"volume\":0.2}");
        assertEquals(0.2f, last().getLeftVolume(), 0f);
        call("voice/stop", null);
        assertEquals(State.END, last().getState());
    }

    /** The page asks for a sound, and the app's download step for it ends before its main thread runs again. */
    private void askWithoutWaiting(String command, String params) throws InterruptedException {
        // AsyncTask's shared pool is a ThreadPoolExecutor, and its completed-task count shows when
        // the download step ends.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        shadowOf(host.webView()).getWebViewClient().shouldOverrideUrlLoading(host.webView(),
                host.app.getString(R.string.app_controll) + "://" + command + "?params=" + Uri.encode(params));
        // Polls every 10 ms for up to 500 rounds, about five seconds, until one more task has
        // completed; on timeout it returns without failing.
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void theLaterOfTwoQuickRequestsPlays() throws Exception {
        host.newGame();
        call("voice/stop", null);
        // Offline: voice01 comes from the app's assets, voice02 is played from the site's address.
        server.stop();
        askWithoutWaiting("voice/play", "{\"audioName\":\"voice01\"}");
        // Both download steps end before host.run() lets the main thread handle them, and the
        // later request, voice02, must be the one playing.
        askWithoutWaiting("voice/play", "{\"audioName\":\"voice02\"}");
        host.run();
        assertEquals(State.STARTED, last().getState());
        assertEquals(DataSource.toDataSource(GameServer.SITE + "/audio/voice/voice02.m4a"), last().getDataSource());
    }

    @Test
    public void aVoiceThePageNamesPlaysAfterAMissingSplashVoice() {
        // The splash picks a voice at random from the site's list, but the site lacks its file.
        server.errorPages.put("/site/audio/voice/voice01.m4a", 404);
        // The launch runs the splash, whose voice01 file answers 404, before the game starts.
        host.launch();
        host.run();
        host.newGame();
        // With the site down, voice02 plays from the site's address.
        server.stop();
        call("voice/play", "{\"audioName\":\"voice02\"}");
        assertEquals(DataSource.toDataSource(GameServer.SITE + "/audio/voice/voice02.m4a"), last().getDataSource());
        assertEquals(State.STARTED, last().getState());
    }

    @Test
    public void soundTheSiteDoesNotHaveStaysSilent() {
        host.newGame();
        // The players made so far are counted, so any new one would show up.
        int before = players.size();
        call("se/play", "{\"audioName\":\"se09\"}");
        assertEquals(1, server.requestsTo("GET /site/audio/se/se09.m4a").size());
        // The site was asked once, yet no player was created and nothing was saved.
        assertEquals(before, players.size());
        assertFalse(saved("se/se09.m4a").exists());
    }
}
