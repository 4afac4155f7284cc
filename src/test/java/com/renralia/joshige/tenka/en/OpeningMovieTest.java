/*
 * Checks which opening movie plays. On a first launch, after the tap and granted permissions, the
 * season named by the server's movie_setting.json plays and the non-member top follows. With the
 * server stopped, the first-season movie plays.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renralia.joshige.tenka.en.movie.ExtendedPlayMovieManager;

import org.junit.Test;

/** J3: the opening movie named by the server's movie setting, then the non-member top. */
public class OpeningMovieTest extends AppTest {

    @Test
    public void firstLoginPlaysTheServersSeasonMovieThenOpensTheNonmemberTop() {
        host.launch();
        host.run();
        host.tap();
        host.answerPermissions(true);
        Intent movie = host.started(MoviePlayerActivity.class);
        // The path is an android.resource URI of the package joined with the raw id of the
        // second-season movie.
        assertEquals("android.resource://com.renralia.joshige.tenka.en/" + R.raw.second_season_opmv, movie.getStringExtra("movie_path"));
        assertEquals(1, server.requestsTo("GET /site/files/appli_downloads/movie_setting.json").size());
        assertEquals(NonmemberActivity.class, host.current().getClass());
    }

    @Test
    public void anUnreadableSettingPlaysTheFirstSeason() {
        // With the server stopped the setting can't be fetched, so the first season is the
        // fallback.
        server.stop();
        host.launch();
        host.run();
        // The manager is built directly on the current activity and asked to play from the server
        // setting.
        new ExtendedPlayMovieManager(host.current(), true).playMovieWithServerSetting();
        host.run();
        Intent movie = host.started(MoviePlayerActivity.class);
        assertEquals("android.resource://com.renralia.joshige.tenka.en/" + R.raw.first_season_opmv, movie.getStringExtra("movie_path"));
    }
}
