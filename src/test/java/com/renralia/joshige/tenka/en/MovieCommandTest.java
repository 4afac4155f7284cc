/*
 * Checks the page's movie/play command, which starts the movie player activity in two forms. A
 * movie_type of 2 picks the bundled second-season movie and shows the controller. A path plays
 * that address with the controller hidden and the dialog flag set. Each case reads the most
 * recently started intent, then checks that the game screen is current again.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import standin.GameServer;

/** J9: movie/play opens MoviePlayerActivity with the season movie or the page's URL. */
public class MovieCommandTest extends AppTest {

    /**
     * Returns the newest entry of the host's started-intent list, so at least one activity must
     * have been started; on an empty list the index is -1 and the call throws.
     */
    private Intent lastStarted() {
        return host.started.get(host.started.size() - 1);
    }

    @Test
    public void moviePlayOpensThePlayerWithTheSeasonMovieOrTheUrl() {
        // A new game leaves the game screen open, and the movie commands are sent from it.
        host.newGame();
        // The reply calls back "season" with an empty path and echoes movie_type 2.
        assertEquals("javascript:NativeApi.call(0,\"season\",[[{\"path\":\"\",\"movie_type\":2}]]);",
                host.appcall("movie/play", "{\"movie_type\":2}", "season"));
        Intent movie = lastStarted();
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        // Type 2 resolves to the movie_path prefix joined with the raw resource id of the
        // second-season movie.
        assertEquals(host.app.getString(R.string.movie_path) + R.raw.second_season_opmv, movie.getStringExtra("movie_path"));
        assertTrue(movie.getBooleanExtra("visible_controller", false));
        // The movie played to its end and the game screen is back.
        assertEquals(WebviewActivity.class, host.current().getClass());

        String url = GameServer.SITE + "/movie/event01.mp4";
        host.appcall("movie/play", "{\"path\":\"" + url + "\",\"visible_controller\":0}", "url");
        movie = lastStarted();
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(url, movie.getStringExtra("movie_path"));
        // visible_controller 0 must read as false, so the default of true passed here would expose
        // a missing extra.
        assertFalse(movie.getBooleanExtra("visible_controller", true));
        assertTrue(movie.getBooleanExtra("visible_dialog", false));
        assertEquals(WebviewActivity.class, host.current().getClass());
    }
}
