/*
 * Runs the start screen for a player without membership: three buttons start a new game, hand data
 * over to WebviewActivity, or restore earlier data. Each click sets isDisplayLock, runs the shared
 * service check, and then either runs RecoveryConfirmAsynkTask first (when confirmResult is
 * CONFIRM_RESULT_ERROR) or goes straight to StartGameForMode. The three AsyncTask inner classes
 * each POST app_id, phone_identifier_key and vlink_key as a UTF-8 form, with redirects turned off,
 * and read their answer from the response's Location header rather than the body. Worker threads
 * and the main thread share plain fields (confirmResult, recoveryResult, networkError,
 * isDisplayLock, asyncTask), which each onPostExecute reads to pick the next dialog. A successful
 * start or restore opens WebviewActivity and finishes this activity.
 */
package com.renralia.joshige.tenka.en;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.tenka.en.adv.AdvHelper;
import com.renralia.joshige.tenka.en.adv.VLinkHelper;
import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.util.DisplayHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NonmemberActivity extends BaseActivity {
    /**
     * Keys passed to mJoshigeCommonIf.get_parameter or get_json_parameter to pull single values
     * out of the stripped Location string.
     */
    private static final String STATUS = "status";
    private static final String CONFIRM_STATUS = "confirm_status";
    private static final String RECOVERY_STATUS = "recovery_status";
    private static final String SNS_ID = "sns_id";
    private static final String CALL_BACK = "call_back";

    /**
     * Retry ceiling for the confirm request, counted by dataConfirmRequestCount. The count starts
     * at 0 and goes up once per non-"0" status, and a retry runs while 5 >= count. So up to five
     * retries follow the first request, six requests in all; the sixth failure makes the count 6
     * and sets CONFIRM_RESULT_ERROR.
     */
    private static final int CONFIRM_RETRY_COUNT = 5;
    /**
     * confirmResult codes. The field starts at 0, and onCreate always replaces it with one of
     * these three.
     */
    private static final int CONFIRM_RESULT_NODATA = 1;
    private static final int CONFIRM_RESULT_RECOVERY = 2;
    private static final int CONFIRM_RESULT_ERROR = 3;

    /**
     * recoveryResult codes. The field's initial 0 matches none of them, so
     * DataRecoveryAsyncTask.onPostExecute treats an unset result like RECOVERY_RESULT_ERROR and
     * shows the retry dialog.
     */
    private static final int RECOVERY_RESULT_SUCCESS = 1;
    private static final int RECOVERY_RESULT_NODATA = 2;
    private static final int RECOVERY_RESULT_ERROR = 3;

    /**
     * Mode values carried from the button handlers through JoshigeServiceCheck into
     * RecoveryConfirmAsynkTask and StartGameForMode. They are only ever compared with each other.
     */
    private int ASYNC_MODE_GAME_START = 0;
    private int ASYNC_MODE_DATA_RECOVERY = 1;
    private int ASYNC_MODE_TRANSFER = 2;

    /**
     * Base URL for every request below. It is chosen once in onCreate from debug_flag, and topUrl
     * is built from it.
     */
    private String jsgPfUrl;
    private String topUrl;
    private String appId;

    /**
     * The one progress dialog. Each Dialog() call replaces it, and
     * DataRecoveryAsyncTask.onPostExecute cancels whichever one is current.
     */
    private ProgressDialog dialog;
    /**
     * An instance field, never reset in this class, so a later confirm task in the same activity
     * starts from the count the earlier one reached.
     */
    private int dataConfirmRequestCount = 0;

    private boolean asyncTask = false;
    /**
     * Set on worker threads when a request fails and read in onPostExecute. NonmemberAsyncTask
     * shows the error dialog from it, and networkErrorDialog's OK button clears it.
     */
    private boolean networkError = false;
    /**
     * Seeded in onCreate from the stored recovery data, then overwritten by
     * RecoveryConfirmAsynkTask with the server's answer.
     */
    private String status = "";
    private String confirmStatus = "";
    private String recoverySnsId = "";
    private int recoveryResult = 0;
    /**
     * Decides the route in JoshigeServiceCheck, StartNewGame and
     * RecoveryConfirmAsynkTask.onPostExecute.
     */
    private int confirmResult = 0;

    /**
     * Blocks a second button tap while a flow runs. Every click handler tests it first. It is
     * cleared in onResume, in the NO buttons, in networkErrorDialog, and in the finally blocks of
     * the start and restore requests.
     */
    private boolean isDisplayLock = false;

    /**
     * Each builder.create() result is stored so onDestroy can cancel the ones it checks when the
     * activity goes away.
     */
    private AlertDialog startAlertDialog;
    private AlertDialog recoverySuccessAlertDialog;
    private AlertDialog recoveryCheckAlertDialog;
    private AlertDialog noDataAlertDialog;
    private AlertDialog errorAlertDialog;
    private AlertDialog dataErrorAlertDialog;
    private AlertDialog resetCheckAlertDialog;

    /**
     * Starts the bgm02 track, picks the test or normal endpoints, loads stored recovery data,
     * sizes and wires the button area, and derives the first confirmResult without any network
     * call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BgmPlayer.getInstance().startPlay("bgm02");

        // debug_flag "1" selects the test URL and the test app id; any other value selects the
        // normal ones. Both lines read the same flag, so URL and app id always match.
        jsgPfUrl = (getString(R.string.debug_flag).equals("1")) ? getString(R.string.joshige_test_url) : getString(R.string.joshige_url);
        appId = (getString(R.string.debug_flag).equals("1")) ? getString(R.string.test_app_id) : getString(R.string.app_id);
        // topUrl is used only as the fallback callback when a restore answer has an empty
        // call_back.
        topUrl = jsgPfUrl + getString(R.string.top_url);

        // The load must come before the three getters so they return the stored values rather than
        // the defaults.
        mJoshigeCommonIf.loadRecoveryData();
        status = mJoshigeCommonIf.getStatus();
        confirmStatus = mJoshigeCommonIf.getConfirmStatus();
        recoverySnsId = mJoshigeCommonIf.getRecoverySnsId();

        DisplayHelper dh = new DisplayHelper(this);

        setContentView(R.layout.activity_nonmembertop);

        //画面コントロール
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) dh.getAppScreenWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        // Gives the button area the app screen width reported by DisplayHelper and centres it both
        // ways inside the RelativeLayout.
        LinearLayout ll = (LinearLayout) findViewById(R.id.button_area);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.setLayoutParams(lp);

        ImageButton startButton = (ImageButton) findViewById(R.id.nonmember_top_start_button);
        ImageButton transferButton = (ImageButton) findViewById(R.id.nonmember_top_transfer_button);
        ImageButton restoreButton = (ImageButton) findViewById(R.id.nonmember_top_restore_button);

        //New Gameをクリック
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton_OnClick();
            }
        });
        //データ引き継ぎをクリック
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferButton_OnClick();
            }
        });
        //Data Restoreをクリック
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreButton_OnClick();
            }
        });

        //保存済みの確認結果から状態を決める
        if (status.equals("0")) {
            // With status "0" and confirmStatus "0", recovery data exists. Status "0" with any
            // other confirmStatus means there is none, and the restore button is hidden. Any
            // status other than "0", including the empty default, gives CONFIRM_RESULT_ERROR, so
            // the next click asks the server again through RecoveryConfirmAsynkTask.
            if (confirmStatus.equals("0")) {
                confirmResult = CONFIRM_RESULT_RECOVERY;
            } else {
                confirmResult = CONFIRM_RESULT_NODATA;
                restoreButton.setVisibility(View.GONE);
            }
        } else {
            confirmResult = CONFIRM_RESULT_ERROR;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the WebviewActivity static flag and unlocks the buttons each time the screen
        // comes back to the front.
        WebviewActivity.startNotify = false;
        isDisplayLock = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the progress dialog and the alert dialogs held in fields, each only if it was
        // created, so none stays attached to a destroyed activity.
        if (dialog != null) {
            dialog.cancel();
        }
        if (startAlertDialog != null) {
            startAlertDialog.cancel();
        }
        if (resetCheckAlertDialog != null) {
            resetCheckAlertDialog.cancel();
        }
        if (recoverySuccessAlertDialog != null) {
            recoverySuccessAlertDialog.cancel();
        }
        if (recoveryCheckAlertDialog != null) {
            recoveryCheckAlertDialog.cancel();
        }
        if (noDataAlertDialog != null) {
            noDataAlertDialog.cancel();
        }
        if (errorAlertDialog != null) {
            errorAlertDialog.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //バックキー押下
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for confirmation before finish(). Returning true consumes the key, so the
        // default back handling does not close the activity as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setMessage("Quit the app?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", null);
            builder.show();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //スタートボタンクリック
    private void startButton_OnClick() {
        // Shared click pattern: ignore the tap while locked, set WebviewActivity.transfer, lock,
        // mark a task as running, then start the service check with this button's mode.
        if (!isDisplayLock) {
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            asyncTask = true;
            JoshigeServiceCheck(ASYNC_MODE_GAME_START);
        }
    }

    //リストアボタンクリック
    private void restoreButton_OnClick() {
        if (!isDisplayLock) {
            WebviewActivity.transfer = false;
            isDisplayLock = true;
            asyncTask = true;
            JoshigeServiceCheck(ASYNC_MODE_DATA_RECOVERY);
        }
    }

    //データ引き継ぎボタンクリック
    private void transferButton_OnClick() {
        if (!isDisplayLock) {
            // The transfer button is the only one that sets WebviewActivity.transfer to true;
            // start and restore set it false.
            WebviewActivity.transfer = true;
            isDisplayLock = true;
            asyncTask = true;
            JoshigeServiceCheck(ASYNC_MODE_TRANSFER);
        }
    }

    //ゲーム開始
    private void StartNewGame() {
        // With no recovery data the start request runs at once with no progress dialog. In the
        // error case a progress dialog is shown and cancelled before the request starts. In the
        // recovery case the player must choose between starting over and restoring.
        if (CONFIRM_RESULT_NODATA == confirmResult) {
            NonmemberAsyncTask task = new NonmemberAsyncTask();
            task.execute("");
        } else {
            //まず、ゲーム開始のリクエストを行う
            Dialog("Starting Game...");
            if (CONFIRM_RESULT_ERROR == confirmResult) {
                //ゲームスタートリクエスト送信
                dialog.cancel();
                NonmemberAsyncTask task = new NonmemberAsyncTask();
                task.execute("");
            } else if (CONFIRM_RESULT_RECOVERY == confirmResult) {
                //復旧可能なデータがあるので確認ダイアログ表示
                dialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                String msg1 = "Application data has been restored to primary settings due to a connection error or secondary install.\n";
                String msg2 = " If you have data that you wish to continue, please tap the Data Restore button.\n\n WARNING \n";
                String msg3 = " If you start again from the beginning, your play history, coins, and other data will be deleted.\n";
                // Shows the stored recovery id so the player can see which data would be replaced.
                String msg4 = "(ID:" + recoverySnsId + ")";
                String msg = msg1 + msg2 + msg3 + msg4;
                builder.setMessage(msg);
                // New Game needs a second YES before the start request runs. NO there unlocks the
                // screen without any request.
                builder.setPositiveButton("New Game", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //リセット確認メッセージ
                        AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                        builder.setMessage("Your data will be reset.\n Are you sure you wish to continue?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //リセット
                                NonmemberAsyncTask task = new NonmemberAsyncTask();
                                task.execute("");
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                asyncTask = false;
                                isDisplayLock = false;
                            }
                        });
                        builder.setCancelable(false);
                        resetCheckAlertDialog = builder.create();
                        resetCheckAlertDialog.show();
                    }
                });
                // Dialog() must run before execute, because DataRecoveryAsyncTask.onPostExecute
                // cancels the dialog field.
                builder.setNegativeButton("Data Restore", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //データ復旧でゲームを開始
                        Dialog("Restoring data...");
                        DataRecoveryAsyncTask task = new DataRecoveryAsyncTask();
                        task.execute("");
                    }
                });
                builder.setCancelable(false);
                startAlertDialog = builder.create();
                startAlertDialog.show();
            }
        }
    }

    //データ復旧からゲームを開始
    private void RecoveryDataAndStartGame() {
        // Asks for confirmation before restoring. YES shows the progress dialog and then starts
        // the restore task; NO releases the lock and the task flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
        builder.setMessage("Restoring data.\nAre you sure?");
        //データ復旧でゲームを開始
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Dialog("Restoring data...");
                DataRecoveryAsyncTask task = new DataRecoveryAsyncTask();
                task.execute("");
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                asyncTask = false;
                isDisplayLock = false;
            }
        });
        builder.setCancelable(false);
        recoveryCheckAlertDialog = builder.create();
        recoveryCheckAlertDialog.show();
    }

    //データ引き継ぎからゲームを開始
    private void TransferDataAndStartGame() {
        // Sends no request: WebviewActivity opens directly and this activity finishes.
        asyncTask = false;
        Intent intent = new Intent(this, WebviewActivity.class);
        startActivity(intent);
        this.finish();
    }

    //モードごとにゲームを開始する
    private void StartGameForMode(int mode) {
        //各モードごとにスタート関数を呼び分け
        if (mode == ASYNC_MODE_GAME_START) {
            // Dispatches on the mode chosen by the button. A value other than the three mode
            // constants does nothing.
            StartNewGame();
        } else if (mode == ASYNC_MODE_TRANSFER) {
            TransferDataAndStartGame();
        } else if (mode == ASYNC_MODE_DATA_RECOVERY) {
            RecoveryDataAndStartGame();
        }
    }

    //ジョシゲサービスチェック
    private void JoshigeServiceCheck(final int mode) {
        //SnsIDが空なら起動データを再取得
        if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
            // When the stored sns id is empty, the start data is reloaded first so the service
            // check gets the saved id.
            mJoshigeCommonIf.loadAppStartData();
        }
        // ServiceCheck を実行
        App.getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
            // Runs after the service check finishes. Only an error result asks the server again; a
            // no-data or recovery result already known from storage goes straight to the mode's
            // flow.
            public void onCompleteCheck() {
                if (confirmResult == CONFIRM_RESULT_ERROR) {
                    RecoveryConfirmAsynkTask task = new RecoveryConfirmAsynkTask(mode);
                    task.execute("");
                } else {
                    StartGameForMode(mode);
                }
            }
        });
    }

    //ダイアログ表示
    private void Dialog(String msg) {
        // Makes a new spinner dialog and stores it in the dialog field, replacing the old
        // reference, then shows it as not cancellable.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(msg);
        dialog.show();
        dialog.setCancelable(false);
    }

    //通信エラー発生のダイアログ表示
    private void networkErrorDialog() {
        // The only button, OK, releases the lock, the task flag and networkError, so the player
        // can tap a button again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("Connection Error");
        String err = "An error has occurred.\nCheck your signal and try again.";
        builder.setMessage(err);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isDisplayLock = false;
                asyncTask = false;
                networkError = false;
            }
        });
        builder.show();
    }

    /*
     * ジョシゲPFへのゲームスタートリクエストタスククラス
     */
    public class NonmemberAsyncTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... params) {

            // The whole request runs on the worker thread. The returned 0 carries no meaning, so
            // onPostExecute reads only networkError.
            sendGetRequestGameStart();
            return (long) 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        //非同期処理が終了後、結果をメインスレッドに返す
        @Override
        protected void onPostExecute(Long result) {
            // On success doInBackground has already opened WebviewActivity, so only the failure
            // needs handling here.
            if (networkError) {
                networkErrorDialog();
            }
        }

        //ゲームスタートリクエスト
        protected void sendGetRequestGameStart() {
            InputStream instream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            // All three tasks join a path resource to jsgPfUrl in the same way.
            String jsgGameStartURL = jsgPfUrl + getString(R.string.jsg_game_start_url);

            //ジョシゲPFへのリクエストを作成
            HttpPost request = new HttpPost(jsgGameStartURL);
            String useragent = mJoshigeCommonIf.getUA();

            HttpParams httpParameters;
            List <NameValuePair> params;
            HttpResponse response;
            HttpClient httpClient = new DefaultHttpClient();
            httpParameters = httpClient.getParams();
            // Redirects are off so a 3xx answer is kept and its Location header can be read;
            // following the redirect would lose it.
            httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
            // 5000 ms to connect and 10000 ms to wait for data. A timeout throws and lands in the
            // outer catch as a network error.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            // A fresh vlink key is fetched for each request and sent with the terminal key and app
            // id.
            String vlinkKey = VLinkHelper.getUniqueID();

            // Sends the user agent taken from mJoshigeCommonIf.
            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, useragent);
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("app_id", appId));
            params.add(new BasicNameValuePair("phone_identifier_key", mJoshigeCommonIf.getTerminalKey()));
            params.add(new BasicNameValuePair("vlink_key", vlinkKey));

            try {
                // The three pairs go out as a UTF-8 form body.
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                response = httpClient.execute(request);

                // Only 400 and above count as failure here, so the expected 3xx answer goes on to
                // the header parsing.
                if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                    //通信エラー
                    networkError = true;
                } else {
                    instream = response.getEntity().getContent();

                    try {
                        inputStreamReader = new InputStreamReader(instream);
                        reader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // The body is read to its end, but the result below depends only on the
                        // Location header.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\r\n");
                        }

                        Header[] locationHeaders = response.getHeaders("location");
                        String strLocation = "";
                        String params_str = "";

                        if (locationHeaders != null && locationHeaders.length > 0) {
                            strLocation = locationHeaders[0].getValue();
                        }
                        // Removes the configured response prefix. A Location of that prefix
                        // followed by "?status=0&call_back=X&sns_id=Y" becomes
                        // "?status=0&call_back=X&sns_id=Y", which the next check expects.
                        strLocation = strLocation.replace(getString(R.string.jsg_game_start_response_url), "");

                        // Both the leading "?status=" and a call_back key must be present, or the
                        // answer counts as a network error.
                        if (strLocation.startsWith("?status=") && strLocation.indexOf("call_back=") != -1) {
                            //正しいレスポンスが返ってきた事を確認
                            String statusStr = mJoshigeCommonIf.get_parameter(strLocation, STATUS);
                            String callbackStr = mJoshigeCommonIf.get_parameter(strLocation, CALL_BACK);
                            String snsIdStr = mJoshigeCommonIf.get_parameter(strLocation, SNS_ID);
                            // Success needs status "0" and a non-empty call_back. The call_back is
                            // URL-decoded before it is saved.
                            if (statusStr.equals("0") && callbackStr.length() > 0) {
                                callbackStr = URLDecoder.decode(callbackStr, "UTF-8");

                                mJoshigeCommonIf.saveCallbackUrl(callbackStr);

                                //クッキーを取得
                                List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                                if (cookies != null) {
                                    params_str = "";
                                    for (int i = 0; i < cookies.size(); i++) {
                                        Cookie cok = cookies.get(i);
                                        if (params_str.equals("")) {
                                            params_str = cok.getName() + "=" + cok.getValue();
                                        } else {
                                            params_str += "; " + cok.getName() + "=" + cok.getValue();
                                        }
                                    }
                                }
                                mJoshigeCommonIf.saveCookie(params_str);

                                //ゲーム開始時間取得
                                Date now = new Date();
                                // The pattern writes the date as yyyy-MM-dd followed directly by
                                // HH:mm:ss, with no space between day and hour.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss");
                                String appStartTime = sdf.format(now);
                                //SnsIDと開始時間を永続データに書き込み
                                mJoshigeCommonIf.setAppSnsId(snsIdStr);
                                mJoshigeCommonIf.setAppStartTime(appStartTime);
                                mJoshigeCommonIf.saveAppStartData();

                                //広告フラグが0ならインストール登録
                                if (getString(R.string.advertisement_flag).equals("0")) {
                                    new AdvHelper().registerInstall();
                                }

                                //Webviewへ遷移
                                Intent intent = new Intent(NonmemberActivity.this, WebviewActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                networkError = true;
                            }
                        } else {
                            networkError = true;
                        }
                    } catch (Exception e) {
                        //非同期処理の失敗に入る
                        networkError = true;
                    }
                }
            } catch (Exception e) {
                //非同期処理の失敗
                networkError = true;
            } finally {
                // The lock and the task flag are released whatever the outcome, so failures do not
                // leave the buttons dead.
                asyncTask = false;
                isDisplayLock = false;

                // Each stream is closed only if it was opened. An IOException from closing is
                // ignored and does not change the result.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (instream != null) {
                        instream.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    //Close失敗
                }
                // Each request builds its own DefaultHttpClient, and its connection manager is
                // shut down here.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /*
     *	データ復旧確認Async
     */
    public class RecoveryConfirmAsynkTask extends AsyncTask<String, Integer, Long> {
        /**
         * The button mode given to the constructor, used in onPostExecute to pick the flow once
         * confirmResult is known.
         */
        int asyncMode = 0;

        public RecoveryConfirmAsynkTask(int mode) {
            this.asyncMode = mode;
        }

        @Override
        protected Long doInBackground(String... params) {
            // The request and any retries run on the worker thread; the Long result is unused.
            sendRecoveryConfirmRequest();
            return (long) 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        //非同期処理が終了後、結果をメインスレッドに返す
        @Override
        protected void onPostExecute(Long result) {
            // Still an error after the request: a new game asks before starting fresh, a restore
            // still asks for confirmation, and a transfer goes on.
            if (CONFIRM_RESULT_ERROR == confirmResult) {
                if (ASYNC_MODE_GAME_START == asyncMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                    builder.setMessage("Unable to find previous gameplay data.\nThe application will now be restored to default (New Game) status.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // confirmResult is still CONFIRM_RESULT_ERROR here, so StartNewGame
                            // shows and cancels the progress dialog and then sends the start
                            // request.
                            StartNewGame();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // NO only unlocks, so the player can pick another button.
                            asyncTask = false;
                            isDisplayLock = false;
                        }
                    });
                    dataErrorAlertDialog = builder.create();
                    dataErrorAlertDialog.show();
                } else if (ASYNC_MODE_DATA_RECOVERY == asyncMode) {
                    RecoveryDataAndStartGame();
                } else if (ASYNC_MODE_TRANSFER == asyncMode) {
                    // Transfer does not rest on the recovery check, so it goes on after an error.
                    TransferDataAndStartGame();
                }
            } else {
                // The server gave a usable answer (no data or recovery), so the normal per-mode
                // flow runs with the new confirmResult.
                StartGameForMode(asyncMode);
            }
        }

        //データ復旧確認処理
        protected void sendRecoveryConfirmRequest() {
            InputStream instream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            // Posts to the recovery confirm path with the same form fields as the other two
            // requests, in a different order.
            String jsgRecoveryConfirmRequestURL = jsgPfUrl + getString(R.string.recovery_confirm_request_url);

            //ジョシゲPFへのリクエストを作成
            HttpPost request = new HttpPost(jsgRecoveryConfirmRequestURL);
            String useragent = mJoshigeCommonIf.getUA();

            HttpParams httpParameters;
            List <NameValuePair> params;
            HttpResponse response;
            HttpClient httpClient = new DefaultHttpClient();
            httpParameters = httpClient.getParams();
            httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            String vlinkKey = VLinkHelper.getUniqueID();

            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, useragent);
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phone_identifier_key", mJoshigeCommonIf.getTerminalKey()));
            params.add(new BasicNameValuePair("app_id", appId));
            params.add(new BasicNameValuePair("vlink_key", vlinkKey));

            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                response = httpClient.execute(request);
                // A status of 400 or more leaves confirmResult as it was. It is always
                // CONFIRM_RESULT_ERROR when this task runs, so onPostExecute takes the error
                // branch.
                if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                    //通信エラー時は確認結果を変えない
                } else {
                    instream = response.getEntity().getContent();

                    try {
                        inputStreamReader = new InputStreamReader(instream);
                        reader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\r\n");
                        }

                        Header[] locationHeaders = response.getHeaders("location");
                        String strLocation = "";

                        if (locationHeaders != null && locationHeaders.length > 0) {
                            strLocation = locationHeaders[0].getValue();
                        }
                        // Removes the confirm response prefix. The values are then read with
                        // get_json_parameter, unlike the start request.
                        strLocation = strLocation.replace(getString(R.string.recovery_confirm_response_url), "");

                        status = mJoshigeCommonIf.get_json_parameter(strLocation, STATUS);
                        confirmStatus = mJoshigeCommonIf.get_json_parameter(strLocation, CONFIRM_STATUS);
                        recoverySnsId = mJoshigeCommonIf.get_json_parameter(strLocation, SNS_ID);

                        //接続出来ているので、結果を保存
                        mJoshigeCommonIf.setStatus(status);
                        mJoshigeCommonIf.setConfirmStatus(confirmStatus);
                        mJoshigeCommonIf.setRecoverySnsId(recoverySnsId);
                        mJoshigeCommonIf.saveRecoveryData();

                        // Status "0" with confirm_status "1" means no data, and with "0" means
                        // recovery data exists. Any other confirm_status leaves confirmResult
                        // unchanged, so it stays an error.
                        if (status.equals("0")) {
                            if (confirmStatus.equals("1")) {
                                confirmResult = CONFIRM_RESULT_NODATA;
                            } else if (confirmStatus.equals("0")) {
                                confirmResult = CONFIRM_RESULT_RECOVERY;
                            }
                        } else {
                            // The count goes up before the check. For example, a third non-"0"
                            // status makes the count 3, and since 5 >= 3 another request follows.
                            dataConfirmRequestCount++;
                            //ステータス判定が0以外の場合はリトライ
                            if (CONFIRM_RETRY_COUNT >= dataConfirmRequestCount) {
                                // The retry is a nested call on the same worker thread with its
                                // own client and streams. The outer call's finally runs only after
                                // the nested one returns.
                                sendRecoveryConfirmRequest();
                            } else {
                                confirmResult = CONFIRM_RESULT_ERROR;
                            }
                        }
                    } catch (Exception e) {
                        //非同期処理の失敗に入る
                        confirmResult = CONFIRM_RESULT_ERROR;
                    }
                }
            } catch (Exception e) {
                //非同期処理の失敗に入る
                confirmResult = CONFIRM_RESULT_ERROR;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (instream != null) {
                        instream.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    //Close失敗
                    confirmResult = CONFIRM_RESULT_ERROR;
                }
                // The client is shut down after the streams close, whether the request succeeded
                // or not.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /*
     *	データ復旧のためのPF通信クラス
     */
    public class DataRecoveryAsyncTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... params) {
            // The Long result carries nothing; recoveryResult and networkError hold the outcome.
            sendRecoveryRequest();
            return (long) 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        //非同期処理が終了後、結果をメインスレッドに返す
        @Override
        protected void onPostExecute(Long result) {
            // This expects Dialog() to have been called before execute. Every launch site in this
            // class does so. A failed request is shown by the retry dialog below, so its
            // networkError is cleared here.
            dialog.cancel();
            networkError = false;
            // Success: after OK, WebviewActivity opens and this activity finishes.
            if (RECOVERY_RESULT_SUCCESS == recoveryResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                builder.setMessage("Data Successfully Restored!");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NonmemberActivity.this, WebviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                recoverySuccessAlertDialog = builder.create();
                recoverySuccessAlertDialog.show();
            } else if (RECOVERY_RESULT_NODATA == recoveryResult) {
                // No data: OK only closes the dialog. The lock was already released in the task's
                // finally block.
                AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                builder.setMessage("You have no data to restore at this time.");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                noDataAlertDialog = builder.create();
                noDataAlertDialog.show();
            } else {
                // Covers RECOVERY_RESULT_ERROR and any result never set (0 or left from an earlier
                // run). YES shows the progress dialog before the new task, which the next
                // onPostExecute needs.
                AlertDialog.Builder builder = new AlertDialog.Builder(NonmemberActivity.this, R.style.AlertDialogStyle);
                builder.setMessage("An error has occured.\nWould you like to retry?");
                builder.setCancelable(false);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog("Restoring data...");
                        // Marks a task as running again for the retry; isDisplayLock is not set
                        // again here.
                        asyncTask = true;
                        DataRecoveryAsyncTask task = new DataRecoveryAsyncTask();
                        task.execute("");
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                errorAlertDialog = builder.create();
                errorAlertDialog.show();
            }
        }

        //データ復旧処理
        protected void sendRecoveryRequest() {
            InputStream instream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            // Posts to the restore path with the same three form fields as the confirm request.
            String jsgRecoveryRequestURL = jsgPfUrl + getString(R.string.data_recovery_request_url);

            //ジョシゲPFへのリクエストを作成
            HttpPost request = new HttpPost(jsgRecoveryRequestURL);
            String useragent = mJoshigeCommonIf.getUA();

            HttpParams httpParameters;
            List <NameValuePair> params;
            HttpResponse response;
            HttpClient httpClient = new DefaultHttpClient();
            httpParameters = httpClient.getParams();
            httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            String vlinkKey = VLinkHelper.getUniqueID();

            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, useragent);
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phone_identifier_key", mJoshigeCommonIf.getTerminalKey()));
            params.add(new BasicNameValuePair("app_id", appId));
            params.add(new BasicNameValuePair("vlink_key", vlinkKey));

            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                response = httpClient.execute(request);
                // A status of 400 or more leaves recoveryResult at its previous value, 0 on the
                // first run, which leads to the retry dialog.
                if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                    //通信エラー時は結果を変えない
                } else {
                    instream = response.getEntity().getContent();

                    try {
                        inputStreamReader = new InputStreamReader(instream);
                        reader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\r\n");
                        }

                        Header[] locationHeaders = response.getHeaders("location");
                        String strLocation = "";
                        String params_str = "";

                        if (locationHeaders != null && locationHeaders.length > 0) {
                            strLocation = locationHeaders[0].getValue();
                        }
                        // Removes the restore response prefix, then reads the four values with
                        // get_json_parameter.
                        strLocation = strLocation.replace(getString(R.string.data_recovery_response_url), "");

                        String responseStatus = mJoshigeCommonIf.get_json_parameter(strLocation, STATUS);
                        String responseRecoveryStatus = mJoshigeCommonIf.get_json_parameter(strLocation, RECOVERY_STATUS);
                        String responseCallbackStr = mJoshigeCommonIf.get_json_parameter(strLocation, CALL_BACK);
                        String responseSnsIdStr = mJoshigeCommonIf.get_json_parameter(strLocation, SNS_ID);

                        //SnsIDを上書き保存し、開始時間をクリア
                        mJoshigeCommonIf.setAppSnsId(responseSnsIdStr);
                        mJoshigeCommonIf.setAppStartTime("");
                        mJoshigeCommonIf.saveAppStartData();

                        //広告フラグが0ならインストール登録
                        if (getString(R.string.advertisement_flag).equals("0")) {
                            new AdvHelper().registerInstall();
                        }
                        //チェック結果で分岐
                        if (responseStatus.equals("0")) {
                            if (responseRecoveryStatus.equals("1")) {
                                // A non-empty call_back is URL-decoded and saved. An empty one is
                                // replaced by topUrl, so a callback is always saved on success.
                                if (responseCallbackStr.length() > 0) {
                                    responseCallbackStr = URLDecoder.decode(responseCallbackStr, "UTF-8");
                                    mJoshigeCommonIf.saveCallbackUrl(responseCallbackStr);
                                } else {
                                    //コールバックが空の時はトップ画面をコールバック先に保存
                                    responseCallbackStr = topUrl;
                                    mJoshigeCommonIf.saveCallbackUrl(responseCallbackStr);
                                }
                                //クッキーを取得
                                List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                                if (cookies != null) {
                                    params_str = "";
                                    for (int i = 0; i < cookies.size(); i++) {
                                        Cookie cok = cookies.get(i);
                                        if (params_str.equals("")) {
                                            params_str = cok.getName() + "=" + cok.getValue();
                                        } else {
                                            params_str += "; " + cok.getName() + "=" + cok.getValue();
                                        }
                                    }
                                }
                                mJoshigeCommonIf.saveCookie(params_str);

                                // Success is recorded only after the callback and cookies have
                                // been saved.
                                recoveryResult = RECOVERY_RESULT_SUCCESS;
                            } else {
                                recoveryResult = RECOVERY_RESULT_NODATA;
                            }
                        } else {
                            recoveryResult = RECOVERY_RESULT_ERROR;
                        }

                    } catch (Exception e) {
                        //非同期処理の失敗に入る
                        networkError = true;
                    }
                }
            } catch (Exception e) {
                //非同期処理の失敗に入る
                networkError = true;
            } finally {
                // The lock and the task flag are released whatever the outcome. networkError set
                // in the catches above is cleared again in onPostExecute.
                asyncTask = false;
                isDisplayLock = false;

                // The streams are closed only if opened, and a close failure is ignored.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (instream != null) {
                        instream.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    //Close失敗
                }
                // The client is shut down after the streams close, as in the other two tasks.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
