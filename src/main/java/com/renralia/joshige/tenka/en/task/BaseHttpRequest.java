/*
 * Builds one HTTP request on HttpURLConnection and returns either the decoded response body or, in
 * redirect mode, the Location header. The constructor resolves the URL, keeps the part before the
 * query and moves the query pairs into params. Callers then add parameters and flags before
 * calling execute. At send time getParam appends a timestamp pair and form-encodes the list, which
 * becomes the query string for GET or the body for POST. execute installs a process-wide
 * CookieManager that getCookie reads, so getCookie must come after execute.
 */
package com.renralia.joshige.tenka.en.task;

import android.net.Uri;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpRequest {

    /**
     * Holds the parameters for both methods: the query string for GET or the form body for POST,
     * with duplicates kept in insertion order.
     */
    private final ArrayList<NameValuePair> params = new ArrayList<>();
    private RequestMethod methodType;
    private String requestUrlLeftPartString;
    private boolean isResponseUrl = false;
    private CookieManager manager;
    /**
     * When true, the WebView's cookies for the left-part URL are copied into the Cookie header.
     */
    private Boolean isSetCookie = false;
    /**
     * Null until getCookie runs. A java.net CookieManager built on a null store uses its own
     * in-memory store, so the first execute starts with no cookies.
     */
    private CookieStore store;
    private JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());

    private final String userAgent = mJoshigeCommonIf.getUA();


    /**
     * The order matters: the left part drops the query, so setDefaultParameter must copy it into
     * params or it would never be sent. For example, base/p?a=1 gives the left part base/p and
     * params [a=1].
     */
    public BaseHttpRequest(RequestMethod methodType, HttpRequestUrlType httpRequestUrlType, String urlPath) {

        this.methodType = methodType;

        // URL設定
        String url = HttpRequestUrlType.getUrl(httpRequestUrlType, urlPath);

        // URL設定
        requestUrlLeftPartString = getLeftPart(url);

        // リクエストパラメータの設定
        setDefaultParameter(url);
    }

    /**
     * リクエストパラメータを設定する
     */
    public void addParams(final String key, final String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * 送信パラメータ設定
     */
    private void setDefaultParameter(String url) {
        Uri uri = Uri.parse(url);
        Set<String> queryParams = getParameterNameSet(uri);
        if (!queryParams.isEmpty()) {
            Iterator<String> it = queryParams.iterator();
            while (it.hasNext()) {
                String queryParamKey = it.next();
                // getQueryParameter returns the first decoded value for a name, so a=1&a=2 yields
                // only a=1.
                String queryParamValue = uri.getQueryParameter(queryParamKey);
                addParams(queryParamKey, queryParamValue);
            }
        }
    }

    private String getLeftPart(String urlString) {
        String result;
        try {
            Uri uri = Uri.parse(urlString);
            // getPort gives -1 when the URL has none, which URL takes as the default port and
            // leaves out of the string; the query and fragment are dropped.
            URL u = new URL(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath());
            result = u.toString();
        } catch (Exception e) {
            // The fallback keeps the whole input, query included.
            result = Uri.parse(urlString).toString();
        }
        return result;
    }

    private Set<String> getParameterNameSet(Uri uri) {
        return uri.getQueryParameterNames();
    }

    /**
     * APIを実行する
     */
    public String execute() {

        HttpURLConnection conn = null;
        String sendResult = "";
        try {
            // Set as the process-wide default handler, so cookies from this and later connections
            // are stored in it until another default is set.
            manager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            conn = prepare();
            if (isSetCookie) {
                // The header comes from the WebView's cookie jar for the left-part URL, so cookies
                // the page holds are sent here as well.
                conn.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(requestUrlLeftPartString));
            }
            if (methodType.equals(RequestMethod.POST)) {
                conn.setDoOutput(true);
                // getParam appends the timestamp, and it runs once per execute on either path:
                // here for POST, or in prepare for GET.
                String bodyStr = new String(getParam());
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low byte of each char, which is enough because
                // form-encoded text is ASCII.
                dos.writeBytes(bodyStr);
                dos.flush();
                dos.close();
            }
            conn.connect();
            // レスポンスURL指定の時はURLのパラメータを取得して返す
            if (isResponseUrl) {
                sendResult = getHttpRedirectParam(conn);
            } else {
                sendResult = getHttpSource(conn);
            }
        } catch (Exception e) {
            // A failure is only printed, and the empty string is returned, so callers cannot tell
            // an error from an empty body.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sendResult;
    }

    private String setQueryParam() {
        String queryParam = "";
        if (methodType.equals(RequestMethod.GET)) {
            // GET sends '?' plus the encoded list; for POST the URL stays without a query.
            queryParam = "?" + getParam();
        }
        return queryParam;
    }

    private HttpURLConnection prepare() throws Exception {
        String queryParam = setQueryParam();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrlLeftPartString + queryParam);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod(methodType.getMethodName());
            connection.setRequestProperty("User-Agent", userAgent);
            // Turns off redirect following before the connection is made, so the Location header
            // of the redirect response can be read rather than the followed page.
            if (isResponseUrl) {
                connection.setInstanceFollowRedirects(false);
            }

        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
        return connection;
    }

    private String getHttpSource(HttpURLConnection connection) throws Exception {
        InputStream responseStream = null;
        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        try {
            responseStream = connection.getInputStream();
            byte[] singleBuffer;
            while (true) {
                singleBuffer = new byte[1024];
                // The loop ends when read returns -1 at end of stream, and each pass uses a fresh
                // 1024-byte buffer.
                int readLength = responseStream.read(singleBuffer);
                if (readLength > 0) {
                    responseBytes.write(singleBuffer, 0, readLength);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // After a read error, the bytes gathered so far are still decoded and returned.
            e.printStackTrace();
        } finally {
            if (responseStream != null) {
                responseStream.close();
            }
        }
        // The bytes read are decoded together, once, so a character split across two reads stays
        // whole.
        return responseBytes.toString(App.getInstance().getString(R.string.character_code));
    }

    /**
     * リダイレクトパラメータの取得
     */
    private String getHttpRedirectParam(HttpURLConnection connection) throws Exception {
        String redirectUrl = "";
        try {
            // Null when the response has no Location header; the return below turns that into an
            // empty string.
            redirectUrl = connection.getHeaderField("location");
        } catch (Exception e) {
            //エラーは返さない
        }
        return redirectUrl != null ? redirectUrl : "";
    }

    /**
     * クッキーを付与する場合に使用。
     */
    public void setAddCookie() {
        isSetCookie = true;
    }

    public String getCookie() {
        // manager is assigned only in execute. Keeping its store here makes the next execute build
        // its CookieManager on the same cookies.
        store = manager.getCookieStore();
        CookieHandler.getDefault();
        String outCookie = "";
        List<HttpCookie> cookies = store.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                HttpCookie cookie = cookies.get(i);
                if (outCookie.equals("")) {
                    // Two cookies a=1 and b=2 give "a=1; b=2".
                    outCookie = cookie.getName() + "=" + cookie.getValue();
                } else {
                    outCookie = outCookie + "; " + cookie.getName() + "=" + cookie.getValue();
                }
            }
        }
        return outCookie;
    }

    /**
     * 遷移先のURLからパラメータを取得したい場合に使用
     */
    public void setResponseUrl() {
        isResponseUrl = true;
    }

    private String getParam() {
        // Adds a fresh timestamp pair to the shared list, after the caller's parameters, just
        // before encoding.
        params.add(new BasicNameValuePair(
                App.getInstance().getString(R.string.site_param_timestamp), mJoshigeCommonIf.getTimeStamp()
        ));
        // Joins key=value pairs with '&' and form-encodes them in the configured charset; for
        // example, pairs (a, "x y") and (t, "5") give a=x+y&t=5.
        return URLEncodedUtils.format(params, App.getInstance().getString(R.string.character_code));
    }
}
