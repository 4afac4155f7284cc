/*
 * Shows server-rendered popup banners in a WebView one after another, then finishes. onCreate
 * splits the stored comma-separated popup IDs and configures the WebView. After the inherited
 * service check completes, popupWebview POSTs the ID at popupBannerListNumber to the platform URL
 * and sizes the popup from the screen width against a 320 px base. The close button or Back plays
 * a scale-out animation whose end handler either shows the next ID or stores the read time, clears
 * the stored IDs and leaves through finishPopupActivity. An activity_name extra of "attention"
 * adds the background layer and opens WebviewActivity on the way out.
 */
package com.renralia.joshige.tenka.en;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class PopupbannerActivity extends BaseJsgServiceCheckActivity {

    /**
     * Base screen width in pixels: the layout ratio is the real width divided by this, and the
     * size constants below are pixel sizes at that base width.
     */
    private static final int METRICS_DENSITY_XHIGH = 320;
    private static final float POPUP_LAYOUT_HEIGHT = 409.0f;
    private static final float POPUP_LAYOUT_WIDTH = 297.0f;
    private static final float POPUP_WEBVIEW_LAYOUT_HEIGHT = 379.0f;
    private static final float POPUP_WEBVIEW_LAYOUT_WIDTH = 267.0f;
    private static final float POPUP_CLOSE_BUTTON_SIZE = 38.0f;

    /**
     * Fallback status bar heights in pixels, used only when the visible display frame reports a
     * top of 0.
     */
    private static final int LOW_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_STATUS_BAR_HEIGHT = 38;
    private static final int XHIGH_STATUS_BAR_HEIGHT = 50;

    /**
     * Index of the next ID in popupIdList to post; popupWebview increments it after each post, so
     * it is one past the banner on screen.
     */
    private int popupBannerListNumber = 0;
    private int popupBannerCount = 0;

    private String jsgPfUrl;
    private String activityName = "";
    private String popupIds = "";

    /**
     * Set while the close animation runs so repeated close or Back presses do not restart it; the
     * animation end handler clears it.
     */
    private Boolean isPopupCloseAction = false;

    private Animation scaleAnimation;

    private RelativeLayout popupBannerLayout;
    private RelativeLayout popupBannerBackLayout;
    private RelativeLayout popupWebViewLayout;
    private ArrayList<String> popupIdList = null;
    private ProgressBar popupBannerProgressBar;
    private Button popupBannerCloseButton;
    private WebView popupBannerWebView;
    private View popupBannerLoadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The debug_flag string resource picks the test or the live base URL that every banner
        // POST is built on.
        jsgPfUrl = this.getString(this.getString(R.string.debug_flag).equals("1") ? R.string.joshige_test_url : R.string.joshige_url);

        this.setContentView(R.layout.activity_popupbanner);

        // 最初は表示しない
        popupBannerLayout = ((RelativeLayout) this.findViewById(R.id.popupbannerLayout));
        // Starts GONE so that the visibility test in onResumeAfterJsgServiceCheck lets the first
        // banner load.
        popupBannerLayout.setVisibility(View.GONE);

        // 消える時のアニメーション
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {

                // A next banner exists while count - 1 >= index. With IDs "3,7" (count 2): after
                // the first post the index is 1, 1 >= 1 loads "7"; after that it is 2, 1 >= 2
                // fails and the list is done. An empty ID at the next position is also taken as
                // the end.
                String popupId = popupBannerCount - 1 >= popupBannerListNumber ? popupIdList.get(popupBannerListNumber) : "";
                popupBannerLayout.setVisibility(View.GONE);
                clearWebView(popupBannerWebView);
                isPopupCloseAction = false;
                if (!popupId.equals("")) {
                    popupWebview(); // ポップアップがある場合は次のポップアップへ
                } else {
                    // Reached once every banner has been closed: the read time is stored and the
                    // pending ID list is emptied before leaving.
                    mJoshigeCommonIf.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
                    mJoshigeCommonIf.savePopupIds("");
                    finishPopupActivity(); //全てのポップアップを通知したのでActivity終了
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        });

        this.popupWebViewLayout = (RelativeLayout) this.findViewById(R.id.popupWebViewLayout);

        // WebViewの設定
        this.findWebViews();

        // 背景レイヤー
        popupBannerBackLayout = (RelativeLayout) findViewById(R.id.popupBannerBackLayout);
        popupBannerBackLayout.setVisibility(View.GONE);

        // The WebView touch listener reads this view lazily, and it is assigned here before the
        // activity can receive any touch.
        popupBannerLoadView = findViewById(R.id.popupBannerLoadView);

        // 閉じるボタンを押した時の処理
        popupBannerCloseButton = (Button) this.findViewById(R.id.popupBannerCloseButton);
        popupBannerCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupBannerCloseButton_OnClick();
            }
        });

        // ローディングのプログレスバーの設定
        popupBannerProgressBar = (ProgressBar) this.findViewById(R.id.popupBannerProgressBar);

    }

    @Override
    protected void onResumeAfterJsgServiceCheck() {

        // activityName stays "" until this point; finishPopupActivity and the error dialog compare
        // it.
        this.activityName = this.getIntent().getStringExtra("activity_name");

        if (this.activityName.equals("attention")) {
            this.popupBannerBackLayout.setVisibility(View.VISIBLE);
        }

        // 0 is View.VISIBLE, so a resume while a banner is already on screen does not POST again
        // or move the index forward.
        if (this.popupBannerLayout.getVisibility() != 0) {
            this.popupWebview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground always ends the popup sequence; banners not yet closed are not
        // shown later by this instance.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearWebView(popupBannerWebView);
        if (popupBannerWebView != null) {
            popupBannerWebView.setWebChromeClient(null);
            popupBannerWebView.setWebViewClient(null);
            popupBannerWebView.destroy();
            popupBannerWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                /* 戻るに対する操作 */
                PopupBannerCloseButton_OnClick();

                /* 戻るの連続クリックなどの操作不可 */
                return false;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void findWebViews() {

        this.popupIds = this.mJoshigeCommonIf.getPopupIds();
        // Without a comma the whole stored string becomes the only entry; an empty stored value
        // still gives one entry, the empty string, and a count of 1.
        if (-1 != this.popupIds.indexOf(',')) {
            final String[] array = this.popupIds.split(",");
            this.popupIdList = new ArrayList<String>(Arrays.asList(array));
            this.popupBannerCount = this.popupIdList.size();

        } else {
            this.popupIdList = new ArrayList<String>();
            this.popupIdList.add(this.popupIds);
            this.popupBannerCount = this.popupIdList.size();
        }

        this.popupBannerWebView = (WebView) this.findViewById(R.id.popupBannerWebView);

        this.popupBannerWebView.setWebViewClient(
                new CustomPopupBannerWebViewClient() {
                });
        // Returning true consumes the touch, so the page cannot be tapped while the loading
        // overlay is visible; the WebViewClient shows it on page start and hides it on page
        // finish.
        this.popupBannerWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return popupBannerLoadView.getVisibility() == View.VISIBLE;
            }
        });

        // Gives DOM storage a private app directory for its database files.
        String databasePath = this.getApplicationContext().getDir("localstorage", 0).getPath();

        /* LocalStorageの設定 */
        this.popupBannerWebView.getSettings().setDomStorageEnabled(true);
        this.popupBannerWebView.getSettings().setDatabasePath(databasePath);

        /* UAの設定 */
        String tUA = mJoshigeCommonIf.getUA();
        String uaBase = this.popupBannerWebView.getSettings().getUserAgentString();
        // The app's UA string is appended to the WebView default so the server sees both.
        this.popupBannerWebView.getSettings().setUserAgentString(uaBase + tUA);

        this.popupBannerWebView.getSettings().setJavaScriptEnabled(true);
        this.popupBannerWebView.clearCache(true);

        // Webの設定
        this.popupBannerWebView.setVerticalScrollbarOverlay(true);

        // 特定機種ではソフトウェア描画にする
        if ("SC-04E".equals(Build.MODEL)) {
            this.popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } else if ("L-05E".equals(Build.MODEL)) {
            this.popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 背景を透明にするよ
        this.popupBannerWebView.setBackgroundColor(Color.TRANSPARENT);
        // The transparent background is paired with software rendering, which is set here for
        // every device.
        this.popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void PopupBannerCloseButton_OnClick() {

        // Only one close animation at a time; the next banner or the finish happens in the
        // animation end handler, not here.
        if (this.isPopupCloseAction == false) {
            // 縮小してフェードアウトさせる
            this.scaleAnimation.setDuration(500); //時間指定
            this.popupBannerLayout.startAnimation(this.scaleAnimation); // アニメーション開始
            this.isPopupCloseAction = true;
        }
    }

    private void popupWebview() {

        // The WebView is nulled in onDestroy; if it is gone, the sequence ends instead of posting.
        if (this.popupBannerWebView == null) {
            this.finishPopupActivity();
            return;
        }

        // 現在のIDでポップアップ表示をPOSTする
        final String popupParam = this.getString(R.string.pop_up_banner_display_param)
                + this.popupIdList.get(this.popupBannerListNumber);
        final String postWebViewUrl = this.jsgPfUrl
                + this.getString(R.string.pop_up_banner_display_url);
        this.popupBannerWebView.postUrl(postWebViewUrl, popupParam.getBytes());

        // レイアウトの調整
        this.adjustPopupWebviewLayout();
        this.popupBannerListNumber++;
    }


    /**
     * Scales every size by RATIO = screen width / 320. Example: 1080 px wide, 1845 px tall after
     * the status bar: RATIO 3.375, popup 1002 x 1380, WebView 901 x 1279, popup margins left 38
     * and top (1845 - 1380.375) / 3 = 154, WebView margins left 50 and top 33. If the popup is
     * taller than the screen, the WebView loses the excess height and keeps its aspect ratio.
     */
    private void adjustPopupWebviewLayout() {
        // 画面サイズの取得
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float width = display.getWidth();
        float height = display.getHeight();

        // アプリの描画範囲を取得
        height = height - this.getStatuBarHeight();

        // 解像度の比率を求める
        final float RATIO = width / METRICS_DENSITY_XHIGH;
        final float TEMP_POPUP_LAYOUT_WIDTH = RATIO * POPUP_LAYOUT_WIDTH;
        final float TEMP_POPUP_LAYOUT_HEIGHT = RATIO * POPUP_LAYOUT_HEIGHT;
        final float TEMP_POPUP_WEBVIEW_LAYOUT_WIDTH = RATIO * POPUP_WEBVIEW_LAYOUT_WIDTH;
        final float TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT = RATIO * POPUP_WEBVIEW_LAYOUT_HEIGHT;
        float popupLayoutMarginHeight = 0.0f;
        float popupWebViewLayoutMarginWidth = 0.0f;
        float popupWebViewLayoutMarginHeight = 0.0f;

        float popupLayoutMarginWidth = 0.0f;

        // Example for this branch: width 1080, height 1200. The popup should be 1380.375, over by
        // 180.375, so the WebView becomes 1098.75 tall and 901.125 * 1098.75 / 1279.125 ≈ 774
        // wide, with top margin (1200 - 1098.75) / 3 = 33 and left margin 114.
        if (height < TEMP_POPUP_LAYOUT_HEIGHT) {
            // 画面に収まらない分だけWebViewを縮小する
            float heightPixelDifference = TEMP_POPUP_LAYOUT_HEIGHT - height;

            float popupWebviewLayoutHeight = TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT - heightPixelDifference;
            float popupWebviewLayoutWidth = TEMP_POPUP_WEBVIEW_LAYOUT_WIDTH * popupWebviewLayoutHeight / TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT;

            popupWebViewLayoutMarginHeight = (height - popupWebviewLayoutHeight) / 3;
            popupWebViewLayoutMarginWidth = (TEMP_POPUP_LAYOUT_WIDTH - popupWebviewLayoutWidth) / 2;

            popupLayoutMarginWidth = (width - TEMP_POPUP_LAYOUT_WIDTH) / 2;

            // ポップアップのレイアウト
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) TEMP_POPUP_LAYOUT_WIDTH, (int) height);
            layoutParams1.setMargins((int) popupLayoutMarginWidth, 0, 0, 0);
            this.popupBannerLayout.setLayoutParams(layoutParams1);

            // WebViewのレイアウト
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) popupWebviewLayoutWidth, (int) popupWebviewLayoutHeight);
            layoutParams2.setMargins((int) popupWebViewLayoutMarginWidth, (int) popupWebViewLayoutMarginHeight, 0, 0);
            this.popupWebViewLayout.setLayoutParams(layoutParams2);

        } else {
            float TEMP_POPUP_WEBVIEW_LAYOUT_WIDTH2 = RATIO * POPUP_WEBVIEW_LAYOUT_WIDTH;
            float TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT2 = RATIO * POPUP_WEBVIEW_LAYOUT_HEIGHT;

            // スクリーンとポップアップの高さの差
            popupLayoutMarginHeight = (height - TEMP_POPUP_LAYOUT_HEIGHT) / 3;
            popupWebViewLayoutMarginHeight = (TEMP_POPUP_LAYOUT_HEIGHT - TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT2) / 3;
            popupWebViewLayoutMarginWidth = (TEMP_POPUP_LAYOUT_WIDTH - TEMP_POPUP_WEBVIEW_LAYOUT_WIDTH2) / 2;

            popupLayoutMarginWidth = (width - TEMP_POPUP_LAYOUT_WIDTH) / 2;

            // ポップアップのレイアウト
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) TEMP_POPUP_LAYOUT_WIDTH, (int) TEMP_POPUP_LAYOUT_HEIGHT);
            layoutParams1.setMargins((int) popupLayoutMarginWidth, (int) popupLayoutMarginHeight, 0, 0);
            this.popupBannerLayout.setLayoutParams(layoutParams1);

            // WebViewのレイアウト
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) TEMP_POPUP_WEBVIEW_LAYOUT_WIDTH2, (int) TEMP_POPUP_WEBVIEW_LAYOUT_HEIGHT2);
            layoutParams2.setMargins((int) popupWebViewLayoutMarginWidth, (int) popupWebViewLayoutMarginHeight, 0, 0);
            this.popupWebViewLayout.setLayoutParams(layoutParams2);
        }

        // 閉じるボタンの大きさ設定
        int tempPopupCloseButtonSize = (int) (RATIO * POPUP_CLOSE_BUTTON_SIZE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tempPopupCloseButtonSize, tempPopupCloseButtonSize);

        // ボタンの配置
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
        layoutParams.alignWithParent = true;

        this.popupBannerCloseButton.setLayoutParams(layoutParams);
        // Everything is made visible only after sizing, so the first frame already has the final
        // layout.
        this.popupWebViewLayout.setVisibility(View.VISIBLE);
        this.popupBannerLayout.setVisibility(View.VISIBLE);
        this.popupBannerWebView.setVisibility(View.VISIBLE);
    }

    /*
     *popupBannerActivity終了時の処理
     */
    private void finishPopupActivity() {
        //新着情報から来た場合はWebviewActivityを起動してから閉じる
        if (this.activityName.equals("attention")) {
            // Coming from the new-info screen, this returns to the web view screen and tells it
            // that it was opened from here.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("activity_name", "popupBanner");
            startActivity(intent);
        }

        // 新着情報から来た場合のみWebviewActivityの通知フラグを立てる
        WebviewActivity.startNotify = this.activityName.equals("attention");

        finish();
    }

    private void clearWebView(WebView webView) {
        if (webView == null) return;
        // Cache, history and the current page are cleared so the next banner does not show the
        // previous one while it loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.stopLoading();
        webView.clearView();
    }

    /*
     *ステータスバーの高さ取得
     */
    private int getStatuBarHeight() {

        Window window = getWindow();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int statusBarHeight = 0;

        if (window != null) {
            Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame gives the status bar height; it can be 0, for
            // example before the window is laid out.
            statusBarHeight = rect.top;
        }
        //取得できない場合は画面密度から決める
        if (statusBarHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Densities without a case fall back to the medium height.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_XHIGH:
                    statusBarHeight = XHIGH_STATUS_BAR_HEIGHT;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    statusBarHeight = HIGH_STATUS_BAR_HEIGHT;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    statusBarHeight = MEDIUM_STATUS_BAR_HEIGHT;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    statusBarHeight = LOW_STATUS_BAR_HEIGHT;
                    break;
                default:
                    statusBarHeight = MEDIUM_STATUS_BAR_HEIGHT;
            }
        }
        return statusBarHeight;
    }


    /**
     * 通信エラーダイアログ
     */
    private void onNetworkErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setIcon(R.drawable.icon_push);
        builder.setTitle("Connection Error");
        builder.setMessage("An error has occurred.\nCheck your signal and try again.");
        // Not cancelable, so the only way out is the exit button, which ends this activity.
        builder.setCancelable(false);
        builder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // Opened from the web view screen, the app also moves its whole task to the back
                // and flags WebviewActivity to notify.
                if (activityName.equals("webview")) {
                    WebviewActivity.startNotify = true;
                    moveTaskToBack(true);
                }
            }
        });
        builder.show();
    }

    /**
     * Drives the loading overlay that blocks touches, turns network failures into the exit dialog
     * and opens link-key URLs outside the WebView.
     */
    class CustomPopupBannerWebViewClient extends WebViewClient {
        public CustomPopupBannerWebViewClient() {

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            popupBannerLoadView.setVisibility(View.VISIBLE);
            popupBannerProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            popupBannerLoadView.setVisibility(View.GONE);
            popupBannerProgressBar.setVisibility(View.GONE);
        }

        /*
         * URLエラー時のポップアップ処理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only these connection-type errors are handled; any other error code leaves the page
            // as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_TIMEOUT
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_UNKNOWN) {
                //通信系エラー時の処理
                clearWebView(popupBannerWebView);
                // The WebView area is hidden so the error page is not shown behind the dialog.
                popupWebViewLayout.setVisibility(View.GONE);
                onNetworkErrorDialog();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView oView, String oUrl) {

            if (oUrl.startsWith(getString(R.string.link_key))) {

                // Every occurrence of the link key prefix is removed, and the rest is looked up
                // through get_link_value with the web access key.
                final String linkKey = oUrl.replace(getString(R.string.link_key), "");
                final String openUrl = mJoshigeCommonIf.get_link_value(linkKey, getString(R.string.web_access_key));
                // An empty result opens nothing, but the URL is still consumed, so the WebView
                // never navigates to a link-key URL.
                if (!"".equals(openUrl)) {
                    final Uri uri = Uri.parse(openUrl);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                return true;
            } else {
                // Any other URL is loaded inside the popup WebView.
                return false;
            }
        }
    }
}
