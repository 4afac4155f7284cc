/*
 * Maps a request type to a full URL. CHARGE uses the path as the whole URL; JOSHIGE and SITE put
 * their base URL in front, taking the test base when the debug_flag resource is exactly "1".
 */
package com.renralia.joshige.tenka.en.task;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;

public enum HttpRequestUrlType {
    JOSHIGE,
    SITE,
    CHARGE;

    public static String getUrl(HttpRequestUrlType type, String urlPath) {
        String resultUrlString;
        if (type.equals(CHARGE)) {
            resultUrlString = urlPath;
        } else {
            if (type.equals(JOSHIGE)) {
                resultUrlString = (App.getInstance().getString(R.string.debug_flag).equals("1")) ?
                        App.getInstance().getString(R.string.joshige_test_url) + urlPath :
                        App.getInstance().getString(R.string.joshige_url) + urlPath;
            } else {
                // Reached for SITE, the only type left after CHARGE and JOSHIGE.
                resultUrlString = (App.getInstance().getString(R.string.debug_flag).equals("1")) ?
                        App.getInstance().getString(R.string.site_test_url) + urlPath :
                        App.getInstance().getString(R.string.site_url) + urlPath;

            }
        }
        return resultUrlString;
    }
}
