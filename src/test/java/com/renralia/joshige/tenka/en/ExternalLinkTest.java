package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

/** J21: link_key URLs open another app, a URL scheme or the browser; mailto: composes a mail. */
public class ExternalLinkTest extends AppTest {

    @Test
    public void linkKeyOpensTheBrowserAndAMissingAppsStorePage() {
        host.newGame();
        // No app com.example.other exists on the test device, so the first intent is its store
        // page and the second the web URL after @.
        host.navigate(host.webView(), "http://joshige/link?app_start=com.example.other@web=http://localhost/site/news");
        assertEquals("market://details?id=com.example.other", host.outside.get(0).getDataString());
        assertEquals("http://localhost/site/news", host.outside.get(1).getDataString());
    }

    @Test
    public void urlSchemeMovieAndMail() {
        host.newGame();
        host.navigate(host.webView(), "http://joshige/link?url_scheme=othergame://open");
        assertEquals("othergame://open", host.outside.get(0).getDataString());
        host.navigate(host.webView(), "http://joshige/link?play_movie=1");
        // The movie plays in the app's own MoviePlayerActivity, so it is not in outside; its path
        // points at the raw resource.
        assertEquals("android.resource://com.renralia.joshige.tenka.en/" + R.raw.first_season_opmv,
                host.started(MoviePlayerActivity.class).getStringExtra("movie_path"));
        host.navigate(host.webView(), "mailto:support@example.com?subject=Help&body=Hi");
        // Index 1, because the URL-scheme intent took index 0.
        Intent mail = host.outside.get(1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
