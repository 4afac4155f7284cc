package com.renralia.joshige.tenka.en;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, keeping every URL the app loads or posts, in order, for Host to load as
 * the WebView engine would.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    /** {WebView, url, post body or null}, not yet handled by Host. */
    static final List<Object[]> loads = new ArrayList<>();
    @RealObject private WebView realView;

    @Override
    @Implementation
    protected void loadUrl(String url) {
        // A script runs in the page: the WebView stays on its page.
        if (url == null || !url.startsWith("javascript:")) {
            super.loadUrl(url);
        }
        loads.add(new Object[]{realView, url, null});
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url);
        loads.add(new Object[]{realView, url, postData});
    }

    @Override
    @Implementation
    protected void reload() {
        super.reload();
        loads.add(new Object[]{realView, getUrl(), null});
    }
}
