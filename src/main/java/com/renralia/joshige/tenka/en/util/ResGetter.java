/*
 * Turns a resource name into its value: ResIdGetter resolves the id, then the App singleton loads
 * the string or integer.
 */
package com.renralia.joshige.tenka.en.util;

import com.renralia.joshige.tenka.en.App;

public class ResGetter {
    public static String getStr(String resName) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        int id = ResIdGetter.toStrId(resName);
        return App.getInstance().getString(id);
    }

    public static int getInteger(String resName) {
        return App.getInstance().getResources().getInteger(ResIdGetter.getIntegerId(resName));
    }
}
