/*
 * Looks up resource ids at run time from a name and one resource type (drawable, string, id, raw
 * or integer) inside the app's own package, through Resources.getIdentifier on the App singleton.
 * Each method returns 0 when no resource of that type has the name, so callers must handle 0.
 */
package com.renralia.joshige.tenka.en.util;

import com.renralia.joshige.tenka.en.App;

public class ResIdGetter {

    public static int toImgId(String imgName) {
        return App.getInstance().getResources().getIdentifier(imgName, "drawable", App.getInstance().getPackageName());
    }

    public static int toStrId(String strName) {
        return App.getInstance().getResources().getIdentifier(strName, "string", App.getInstance().getPackageName());
    }

    /**
     * Resolves entries of type "id", such as view ids, not layout resources.
     */
    public static int getlayoutId(String strName) {
        return App.getInstance().getResources().getIdentifier(strName, "id", App.getInstance().getPackageName());
    }

    public static int getBgmId(String strName) {
        return App.getInstance().getResources().getIdentifier(strName, "raw", App.getInstance().getPackageName());
    }

    public static int getIntegerId(String strName) {
        return App.getInstance().getResources().getIdentifier(strName, "integer", App.getInstance().getPackageName());
    }

}
