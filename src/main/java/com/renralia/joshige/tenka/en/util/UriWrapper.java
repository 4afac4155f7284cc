/*
 * Exposes the query parameters of an Android Uri through the ParameterHolder methods, reading a
 * value by key as a trimmed string, an int or a JSON object. A static helper compares two URLs by
 * host and path only.
 */
package com.renralia.joshige.tenka.en.util;

import android.net.Uri;

import org.json.JSONObject;

public class UriWrapper implements ParameterHolder {
    private Uri uri;
    public UriWrapper(Uri uri) {
        this.uri = uri;
    }

    public UriWrapper(String urlstring) {
        uri = Uri.parse(urlstring);
    }

    @Override
    public String getString(String key) throws Exception {
        return uri.getQueryParameter(key).trim();
    }
    @Override
    public int getInt(String key) throws Exception {
        // Unlike getString, this value is not trimmed, so surrounding spaces make parseInt throw
        // NumberFormatException.
        return Integer.parseInt(uri.getQueryParameter(key));
    }

    @Override
    public JSONObject getObject(String key) throws Exception{
        return new JSONObject(uri.getQueryParameter(key));
    }

    @Override
    public boolean containsParam(String key) {
        // A key given with no value, as in "?k=", yields "" rather than null from
        // getQueryParameter and still counts as present.
        return uri.getQueryParameter(key) != null;
    }

    /**
     * Scheme, query and fragment are ignored. Example: a target with host h and path /a/b/c,
     * checked against "/a/b", which has no host, compares "h/a/b/c" with "/a/b" and returns true.
     */
    public static boolean containsPath(String targetUrl, String containsTargetUrl) {
        String base = Uri.parse(containsTargetUrl).getHost() != null ? Uri.parse(containsTargetUrl).getHost() : "";
        containsTargetUrl = base + Uri.parse(containsTargetUrl).getPath();
        targetUrl  = Uri.parse(targetUrl).getHost() + Uri.parse(targetUrl).getPath();
        return targetUrl.contains(containsTargetUrl);
    }
}
