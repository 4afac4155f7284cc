/*
 * Shows a logo splash screen, brings the downloadable setting data up to date, then fades the logo
 * out and opens AttentionActivity. When an SNS id is stored, onCreate starts
 * CheckSessionAsyncTask, which may wipe all stored login data and then starts
 * DownloadVersionAsyncTask; otherwise onCreate starts that task directly. The version task
 * compares the server's version ids with those saved through Preference, and either starts
 * AsyncFileDownload or goes straight to startAttentionActivity; the download task also ends there.
 * The tasks share the activity's fields: fileVersion carries the server versions, and dialog and
 * downloadDialog are the progress dialogs that each stage dismisses. Request exceptions are caught
 * and ignored, so every stage still hands on to the next.
 */
package com.renralia.joshige.tenka.en;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renralia.joshige.tenka.en.adv.VLinkHelper;
import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.bgm.VoicePlayer;
import com.renralia.joshige.tenka.en.task.DownloadFileVersion;
import com.renralia.joshige.tenka.en.util.Preference;
import com.renralia.joshige.tenka.en.util.XamarinPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class LogoActivity extends BaseActivity {
    /**
     * Path appended to siteUrl to form downloadUrl; each request then appends the setting download
     * file name to it.
     */
    private static final String SETTING_FILES_DOWNLOAD_URL = "/files/appli_downloads/androidapp/settings/";

    private ImageView image;
    /**
     * Each URL and the app id are chosen in onCreate from test or production resources.
     */
    private String jsgPfUrl;
    private String siteUrl;
    private String appId;

    /**
     * Per-file flags, reset at the start of each download iteration; a file is renamed and its
     * version recorded only when downloadComplete is true and downloadCancel is false.
     */
    private boolean downloadComplete = false;
    private boolean downloadCancel = false;
    /**
     * Relative file names to fetch; AsyncFileDownload fills it and joins each entry with
     * downloadDirectory.
     */
    private ArrayList<File> downloadFileList = new ArrayList<File>();
    /**
     * dialog is the spinner made by Dialog(); downloadDialog is the horizontal progress bar made
     * by AsyncFileDownload.
     */
    private ProgressDialog dialog;
    private ProgressDialog downloadDialog;
    /**
     * Versions reported by the server; each DownloadVersionAsyncTask constructor replaces it, its
     * request fills it, and both its onPostExecute and AsyncFileDownload read it.
     */
    private DownloadFileVersion fileVersion;
    private String downloadUrl;

    /**
     * Both are set in onCreate: downloadDirectory is the app data directory, and copyDirectory is
     * its files subdirectory, where openFileOutput writes.
     */
    private String copyDirectory = "";
    private String downloadDirectory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any background music is stopped for the splash; startAttentionActivity later starts a
        // voice clip instead.
        BgmPlayer.getInstance().stopPlay();

        //url設定
        jsgPfUrl = getString(getString(R.string.debug_flag).equals("1") ? R.string.joshige_test_url : R.string.joshige_url);
        // Each of these resources uses the same debug_flag test: the value "1" selects the test
        // variant.
        siteUrl = getString(getString(R.string.debug_flag).equals("1") ? R.string.site_test_url : R.string.site_url);
        appId = getString(getString(R.string.debug_flag).equals("1") ? R.string.test_app_id : R.string.app_id);
        // For example, siteUrl followed by the settings path; the file name is added only when a
        // request is built.
        downloadUrl = siteUrl + SETTING_FILES_DOWNLOAD_URL;

        downloadDirectory = getApplicationInfo().dataDir + File.separator;
        // copyLocal looks here for the asset copied through openFileOutput before moving it up
        // into downloadDirectory.
        copyDirectory = downloadDirectory + "/files/";

        //画像を表示
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        // The logo is kept in the image field because startAttentionActivity fades this view out.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        image = new ImageView(this);
        image.setImageBitmap(bitmap);
        image.setBackgroundColor(Color.WHITE);
        layout.addView(image);

        // The app start data is loaded before getAppSnsId is read below.
        mJoshigeCommonIf.loadAppStartData();

        // An empty SNS id means no session, so the version request starts at once; otherwise the
        // session check runs first and its onPostExecute starts the version request, so both paths
        // reach DownloadVersionAsyncTask once.
        if (!mJoshigeCommonIf.getAppSnsId().equals("")) {
            // WebView用のCookie同期準備
            CookieSyncManager.createInstance(this);
            // Cookie syncing is started so the session check can read the WebView's cookies
            // through CookieManager.
            CookieSyncManager.getInstance().startSync();

            // セッションあればセッションチェック
            CheckSessionAsyncTask checkSessionAsyncTask = new CheckSessionAsyncTask();
            checkSessionAsyncTask.execute("");
        } else {
            // ダウンロードバージョン情報取得
            DownloadVersionAsyncTask downloadVersionAsyncTask = new DownloadVersionAsyncTask();
            downloadVersionAsyncTask.execute("");

            // ダイアログ表示
            Dialog("Acquiring Data...");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers return early while the activity is finishing, so here they dismiss only
        // when the activity is destroyed without finishing, such as on a configuration change.
        clearDownloadDialog();
        clearDialog();
    }

    private void clearDownloadDialog(){
        // Every dialog change in this class is guarded the same way, because a finishing
        // activity's window may already be gone.
        if (isFinishing()) {
            // Activityが死んでいるのでダイアログを操作しない
            return;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Dismisses the spinner and drops the reference so that a later call does nothing.
     */
    private void clearDialog(){
        if (isFinishing()) {
            // Activityが死んでいるのでダイアログを操作しない
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void cancelLoad() {
    }

    // セッションチェック用非同期
    public class CheckSessionAsyncTask extends AsyncTask<String, Integer, Long> {
        protected  void onPreExecute() {
        };

        @Override
        protected Long doInBackground(String... strings) {
            // The result is a fixed 0; the check acts only through side effects such as cleared
            // preferences and the AttentionActivity flag.
            sendGetCheckSession();
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (isFinishing()) {
                // Activityが死んでいるのでダイアログを操作しない
                return;
            }

        }

        @Override
        protected void onPostExecute(Long result) {
            if (isFinishing()) {
                // Activityが死んでいるのでダイアログを操作しない
                return;
            }

            // On the session path the spinner appears only now, after the check, and stays up
            // through the version request.
            Dialog("Acquiring Data...");

            // ダウンロードバージョン情報取得
            DownloadVersionAsyncTask downloadVersionAsyncTask = new DownloadVersionAsyncTask();
            downloadVersionAsyncTask.execute("");
        }

        /**
         * Posts call_kind 0 and the stored session id, along with the WebView cookies for the URL,
         * then reads status fields from the JSON reply. When both status and member_status are
         * "0", it removes every cookie, the named preference groups, the Xamarin preferences and
         * the VLink data. A failed request, or a reply with status 400 or above, leaves all stored
         * data as it was.
         */
        protected void  sendGetCheckSession(){
            String url = jsgPfUrl + getString(R.string.session_check_url);

            //リクエストpost作成
            HttpPost request = new HttpPost(url);

            //HttpClient パラメータ
            HttpParams httpParams;
            String ua = mJoshigeCommonIf.getUA();
            DefaultHttpClient client = new DefaultHttpClient();
            httpParams = client.getParams();
            // Redirects are not followed, so a 3xx reply reaches the code below as it is.
            client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

            // Without Expect: 100-continue, the form body is sent together with the headers
            // instead of waiting for an interim reply.
            HttpProtocolParams.setUseExpectContinue(client.getParams(), false);//Expectation Continue

            //タイムアウト設定
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            // Connecting may take up to 5 seconds and each read up to 10 seconds; a timeout throws
            // and is swallowed below.
            HttpConnectionParams.setSoTimeout(httpParams, 10000);

            //UA設定
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, ua);

            // Cookie設定
            CookieManager cookiemanager = CookieManager.getInstance();
            // The Cookie header is copied from the WebView store, so the server sees the session
            // that the web pages set.
            request.setHeader("Cookie", cookiemanager.getCookie(url));

            InputStream in = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;

            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("call_kind", "0"));
                nvps.add(new BasicNameValuePair("app_session_id", Preference.getSessionId()));

                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpResponse response = client.execute(request);
                // Any status below 400 counts as a reply, including 3xx, because redirects are
                // off.
                if (response != null && response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
                    in = response.getEntity().getContent();
                    isr = new InputStreamReader(in);
                    reader = new BufferedReader(isr);
                    StringBuilder res = new StringBuilder();
                    String tmpStr = "";

                    // The lines are joined without separators, so get_json_parameter receives the
                    // body as one line.
                    while ((tmpStr = reader.readLine()) != null) {
                        res.append(tmpStr);
                    }

                    String json = res.toString();

                    String status = mJoshigeCommonIf.get_json_parameter(json, "status");

                    String member_status = mJoshigeCommonIf.get_json_parameter(json, "member_status");

                    String is_use_app_parameter = mJoshigeCommonIf.get_json_parameter(json, "is_use_app_parameter");
                    // A value of "0" turns off the AttentionActivity popup through its static
                    // flag; any other value leaves the flag as it is.
                    if (is_use_app_parameter.equals("0")) {
                        AttentionActivity.isDisplayPopupView = false;
                    }

                    // Only when both values are "0" is the stored state erased, so that the next
                    // launch starts with no login data.
                    if (status.equals("0") && member_status.equals("0")) {
                        CookieManager.getInstance().removeAllCookie();

                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_app_start_data));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_recovery));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_login));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_charge));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_joshigelog));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_kpi));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_popup_bannaer));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_download));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_ad_id_regist));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_adstore));
                        mJoshigeCommonIf.clearPreferences(getString(R.string.preference_name_token));
                        XamarinPreferences.clearPreferences();
                        VLinkHelper.deleteVLinkData();
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                }
                // Each call builds its own client, so its connection manager is shut down when the
                // call ends.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * ダイアログ表示
     * @param message　メッセージ
     */
    private void Dialog(String message) {
        // Same guard as the clear helpers: no dialog is shown on a finishing activity.
        if (isFinishing()) {
            // Activityが死んでいるのでダイアログを操作しない
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.show();
        // The spinner cannot be dismissed by the user; it stays until clearDialog runs or
        // AsyncFileDownload.onPreExecute dismisses it.
        dialog.setCancelable(false);
    }

    /**
     * Asks the server for the current version ids in the background, then picks between
     * downloading and moving on.
     */
    public class DownloadVersionAsyncTask extends AsyncTask<String, Integer, Long> {
        public DownloadVersionAsyncTask(){
            // A new shared fileVersion is made before each run, so values from an earlier request
            // are never compared again.
            fileVersion = new DownloadFileVersion();
        }

        @Override
        protected Long doInBackground(String... strings) {
            sendDownloadVersionRequest();
            return 0L;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Stored version empty and server version empty: copy the bundled setting file if none
         * exists, then continue. Stored empty and server set: download. Stored set and server set
         * but different: download. Server empty (request failed) or equal: continue.
         */
        @Override
        protected void onPostExecute(Long result) {
            // The stored versions are loaded fresh from Preference and compared with what the
            // request put into fileVersion.
            DownloadFileVersion version = new DownloadFileVersion();
            Preference.loadDownloadVersion(version);
            String downloadVersion = version.getDownloadVersion();

            //settingファイルの存在確認
            File setting = new File(downloadDirectory + getString(R.string.setting_file));
            // isExist matters only in the case where nothing was downloaded yet and the server
            // gave no version.
            boolean isExist = setting.exists();

            //データが未ダウンロードの場合
            if (downloadVersion.equals("")) {
                if (fileVersion.getDownloadVersion().equals("")) {
                    //ダウンロードバージョンファイル取得失敗の場合

                    //初回起動時のみ/files内のsettingファイルを外部ディレクトリにコピーする
                    if (!isExist) {
                        // The bundled setting file is copied only when none is present, so an
                        // earlier copy or download is never overwritten.
                        copyLocal(getString(R.string.setting_file));
                    }
                    // false tells startAttentionActivity to dismiss the spinner rather than the
                    // download bar.
                    startAttentionActivity(false);
                } else {
                    AsyncFileDownload asyncFileDownload = new AsyncFileDownload();
                    asyncFileDownload.execute();
                }
            } else {
                //バージョンidが異なるの場合(データが更新されている場合)
                if (fileVersion.getDownloadVersion().equals("") == false && fileVersion.getDownloadVersion().equals(downloadVersion) == false) {
                    AsyncFileDownload asyncFileDownload = new AsyncFileDownload();
                    asyncFileDownload.execute();
                } else {
                    startAttentionActivity(false);
                }
            }
        }

        /**
         * Posts the app id, but the version ids come from the Location header rather than the
         * body. With redirects off, the header value has a fixed URL prefix stripped, and the rest
         * is handed to get_json_parameter to read the download, setting and local-push versions
         * into fileVersion.
         */
        protected void sendDownloadVersionRequest() {
            String url = jsgPfUrl + getString(R.string.download_version_request_url);

            //リクエストpost作成
            HttpPost request = new HttpPost(url);

            //HttpClient パラメータ
            HttpParams httpParams;
            String ua = mJoshigeCommonIf.getUA();
            DefaultHttpClient client = new DefaultHttpClient();

            httpParams = client.getParams();
            // Redirects must stay off here: following them would hide the Location header that
            // carries the versions.
            client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

            HttpProtocolParams.setUseExpectContinue(client.getParams(), false);//Expectation Continue

            //タイムアウト設定
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);

            //UA設定
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, ua);

            InputStream in = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;

            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("app_id", appId));

                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpResponse response = client.execute(request);
                if (response != null && response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST) {
                    in = response.getEntity().getContent();
                    isr = new InputStreamReader(in);
                    reader = new BufferedReader(isr);
                    StringBuilder res = new StringBuilder();
                    String tmpStr = "";

                    while ((tmpStr = reader.readLine()) != null) {
                        res.append(tmpStr + "\r\n");
                    }

                    //Header取得
                    Header[] headers = response.getHeaders("location");
                    String headerValue = "";
                    // Only the first Location header is used.
                    if(headers != null && headers.length > 0) {
                        headerValue = headers[0].getValue();
                    }

                    // The configured response URL prefix is cut away, leaving the part that holds
                    // the version parameters.
                    String json = headerValue.replace(getString(R.string.download_version_response_url), "");

                    fileVersion.setDownloadVersion(mJoshigeCommonIf.get_json_parameter(json, getString(R.string.download_file_version)));

                    fileVersion.setSettingVersion(mJoshigeCommonIf.get_json_parameter(json, getString(R.string.setting_file_version)));

                    fileVersion.setLocalPushMessageVersion(mJoshigeCommonIf.get_json_parameter(json, getString(R.string.local_push_message_conf_file_version)));
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                }
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Fetches each file in downloadFileList into downloadDirectory. A HEAD pass sums the sizes for
     * the progress bar, then ranged GETs append to a partial file, which is renamed to the setting
     * file on success. The new versions are saved only when the setting version now matches the
     * server.
     */
    public class AsyncFileDownload extends AsyncTask<Integer, Integer, Integer> {
        /**
         * fileSizeCount is the byte count of the current file on disk; totalFileSizeCount is the
         * progress bar maximum; progressFileSizeCount is the bytes of finished files; fileSize is
         * the Content-Length from the latest successful HEAD.
         */
        int fileSizeCount = 0;
        int totalFileSizeCount = 0;
        int progressFileSizeCount = 0;
        long fileSize = 0;

        @Override
        protected void onPreExecute() {
            if (isFinishing()) {
                // Activityが死んでいるのでダイアログを操作しない
                return;
            }
            // The spinner is dismissed so that only the download bar is shown.
            if (dialog != null) {
                dialog.dismiss();
            }

            downloadDialog = new ProgressDialog(LogoActivity.this);
            downloadDialog.setIcon(R.drawable.icon_push);
            downloadDialog.setTitle("Downloading...");
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setProgress(0);
            // Not cancelable by the user; startAttentionActivity or onCancelled dismisses it.
            downloadDialog.setCancelable(false);
            downloadDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            // This copy of the stored versions is updated during the download and saved at the
            // end.
            DownloadFileVersion version = new DownloadFileVersion();
            Preference.loadDownloadVersion(version);
            String currentDownloadVersion = version.getDownloadVersion();
            String currentSettingVersion = version.getSettingVersion();

            String settingName = getString(R.string.setting_download_file_name);
            // settingFile is a relative name; the loops below recognise it by identity and by its
            // name inside the full path.
            File settingFile = new File (settingName);

            //データが未ダウンロードの場合
            if (currentDownloadVersion.equals("")) {
                downloadFileList.add(settingFile);
            } else {
                //バージョンidが異なる場合は設定ファイルをダウンロード
                if (fileVersion.getSettingVersion().equals(currentSettingVersion) == false) {
                    downloadFileList.add(settingFile);
                }
            }

            for (File file : downloadFileList) {
                URL urls = null;
                if (file == settingFile) {
                    try {
                        urls = new URL(downloadUrl + getString(R.string.setting_download_file_name));
                    } catch (IOException e) {
                        continue;
                    }
                }

                try {
                    //Content-Lengthを取得
                    HttpURLConnection http = (HttpURLConnection)urls.openConnection();
                    http.setRequestMethod("HEAD");
                    http.connect();
                    int response = http.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        fileSize = http.getContentLength();
                        totalFileSizeCount += fileSize;
                    }
                    http.disconnect();
                } catch (IOException e) {
                }
            }

            //ダウンロード処理
            for (File file : downloadFileList) {
                downloadComplete = false;
                downloadCancel = false;

                // The path in downloadDirectory where the file is saved; an existing file there
                // gives the byte count to resume from.
                String path = downloadDirectory + file.toString();
                File temp = new File(path);
                if (temp.exists()) {
                    fileSizeCount = (int) temp.length();
                }

                //ダウンロード済判定
                if (fileSizeCount == (int) fileSize) {
                    totalFileSizeCount += (int) fileSize;
                    continue;
                }

                String flag = "";
                if (temp.toString().indexOf(settingFile.toString()) != -1) {
                    flag = getString(R.string.setting_download_file_name);
                }

                // For the setting file this is the same path as temp: the partial file that
                // receives appended bytes until it is renamed.
                String reName = downloadDirectory + flag;

                File reNameFile = new File(reName);
                if (reNameFile.exists() == true) {
                    fileSizeCount = (int) reNameFile.length();
                } else {
                    fileSizeCount = 0;
                    try {
                        reNameFile.createNewFile();
                    } catch (IOException e) {
                        downloadCancel = true;
                    }
                }

                try {
                    URL url = null;
                    if (temp.toString().indexOf(settingFile.toString()) != -1) {
                        url = new URL(downloadUrl + getString(R.string.setting_download_file_name));
                    }

                    // Two connections use the same Range: the first is read fully as text to check
                    // the content, and the second streams the bytes to disk, so the check consumes
                    // none of the saved data.
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                    HttpURLConnection http = (HttpURLConnection)url.openConnection();
                    httpUrlConnection.setRequestMethod("GET");

                    int resStopPoint = fileSizeCount;

                    // Resumes from the bytes already on disk; for example, 1000 bytes saved and
                    // fileSize 4000 gives "bytes=1000-4000".
                    httpUrlConnection.setRequestProperty("Range", String.format("bytes=%d-%d", resStopPoint, fileSize));
                    httpUrlConnection.connect();
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Range", String.format("bytes=%d-%d", fileSizeCount, fileSize));
                    http.connect();

                    int statusCode = httpUrlConnection.getResponseCode();

                    // 200 and 206 are both accepted, because the server may ignore the Range
                    // header.
                    if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                        InputStream in = httpUrlConnection.getInputStream();
                        List<String> list = new ArrayList<String>();
                        String tmpStr = "";

                        InputStreamReader inReader = new InputStreamReader(in);
                        BufferedReader br = new BufferedReader(inReader);
                        while ((tmpStr = br.readLine()) != null) {
                            list.add(tmpStr);
                        }
                        br.close();
                        // HTMLや空のレスポンスが返ってきた場合は中止
                        if(list.isEmpty() || list.get(0).startsWith("<")) {
                            downloadCancel = true;
                        } else {
                            InputStream midin = http.getInputStream();
                            // The file is opened in append mode so that new bytes follow the part
                            // already saved.
                            FileOutputStream out = new FileOutputStream(reNameFile, true);

                            byte[] buf = new byte[4096];
                            int len = midin.read(buf);
                            while(len != -1){
                                out.write(buf, 0, len);
                                fileSizeCount += len;
                                // Progress is the bytes of finished files plus the current file's
                                // bytes, posted after each chunk of up to 4096 bytes.
                                publishProgress(progressFileSizeCount + fileSizeCount);
                                if(isCancelled()){
                                    downloadCancel = true;
                                    break;
                                }
                                len = midin.read(buf);
                            }

                            out.close();
                            temp.exists();
                        }
                    }

                    downloadComplete = true;

                    httpUrlConnection.disconnect();
                    http.disconnect();
                } catch (MalformedURLException e) {
                    downloadCancel = true;
                } catch (ProtocolException e) {
                    downloadCancel = true;
                } catch (IOException e) {
                    downloadCancel = true;
                }

                // Only on success is the new setting version recorded and the partial file renamed
                // to the setting file name.
                if(downloadComplete == true && downloadCancel == false){
                    progressFileSizeCount += fileSizeCount;

                    if (temp.toString().indexOf(settingFile.toString()) != -1) {
                        version.setSettingVersion(fileVersion.getSettingVersion());
                        File currentName = new File(downloadDirectory + getString(R.string.setting_file));
                        reNameFile.renameTo(currentName);
                    }
                }
            }

            //ダウンロード処理完了後の処理
            if (version.getSettingVersion().equals(fileVersion.getSettingVersion()) == true) {
                version.setDownloadVersion(fileVersion.getDownloadVersion());
                Preference.saveDownloadVersion(version);
            } else {
                File setting = new File(downloadDirectory + getString(R.string.setting_file));
                boolean isSetting = setting.exists();
                if (!isSetting) {
                    //初回起動時のみsetting.iniを内部ストレージにコピーする
                    copyLocal(getString(R.string.setting_file));
                }
            }
            return 0;
        }

        @Override
        protected void onCancelled() {
            clearDownloadDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The maximum is set on every update because the total is known only after the HEAD
            // pass in the background.
            downloadDialog.setMax(totalFileSizeCount);
            downloadDialog.setProgress(progressFileSizeCount + fileSizeCount);
        }

        @Override
        protected void onPostExecute(Integer result) {

            // true makes startAttentionActivity dismiss the download bar instead of the spinner.
            startAttentionActivity(true);
        }
    }

    /**
     * Dismisses whichever dialog the caller used, starts a random voice clip, and fades the logo
     * out over 2 seconds after a 1 second delay. When the fade ends it opens AttentionActivity and
     * finishes this activity, so Back does not return to the splash.
     */
    private void startAttentionActivity(boolean isDownloading) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation _animation) {
                Intent intent = new Intent(LogoActivity.this, AttentionActivity.class);
                startActivity(intent);
                LogoActivity.this.finish();
            }

            public void onAnimationRepeat(Animation _animation) {
            }

            public void onAnimationStart(Animation _animation) {
            }
        });

        if (isDownloading) {
            clearDownloadDialog();
        } else {
            clearDialog();
        }

        VoicePlayer.getInstance().startRandomPlay("list_for_voltage");

        alphaAnimation.setStartOffset(1000);
        alphaAnimation.setDuration(2000);
        // With fill-after enabled, the logo stays faded out until the next activity appears,
        // rather than snapping back.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillEnabled(true);
        image.startAnimation(alphaAnimation);
    }

    /**
     * Copies a bundled asset into the files directory through openFileOutput, then moves it up to
     * downloadDirectory, where the setting file is checked. Any IOException ends the copy
     * silently, and the streams are closed either way.
     */
    private void copyLocal(String fileName) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getResources().getAssets().open(fileName);
            // openFileOutput writes into the app's files directory, which is copyDirectory; the
            // rename below then moves the file up to downloadDirectory.
            out = openFileOutput(fileName, MODE_PRIVATE);

            byte[] buf = new byte[4096];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            // The streams are closed before the rename so that all bytes are written when the file
            // is moved.
            out.close();
            in.close();

            //ファイルコピー後、copyDirectory内のファイルをdownloadDirectoryに移動
            File currentDir = new File(copyDirectory);
            File currentName = new File(currentDir + "/" + fileName);
            File reNameFile = new File(downloadDirectory + fileName);
            currentName.renameTo(reNameFile);
        } catch (IOException e) {
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
