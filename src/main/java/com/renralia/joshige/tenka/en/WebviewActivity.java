/*
 * Runs the app's main WebView screen. onCreate chooses the site URL, platform URL and app id from
 * resources, builds the start URL, sizes and wires the footer, support menu and settings buttons,
 * and loads that start URL. CustomWebViewClient watches navigation: onPageStarted shows the
 * loading cover, runs the service check, restores cookies, starts registrations and resumes a
 * saved charge request, while shouldOverrideUrlLoading intercepts charge, app-link, app-call,
 * transfer-response and mail URLs. Purchases run through startJsgChargeFlow, which switches on the
 * action stored in mJoshigeChargeIf and is re-entered from the purchase service callback and from
 * SiteChargeAsyncTask. Background HTTP work runs in AsyncTask subclasses whose finally blocks
 * clear the isJoshigeAsyncTask or isSiteAsyncTask guard flags.
 */
package com.renralia.joshige.tenka.en;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renralia.joshige.common.notification.NotificationPermission;
import com.renralia.joshige.common.notification.NotificationPermissionInterface;
import com.renralia.joshige.common.permission.PermissionManager;
import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.tenka.en.adv.AdvHelper;
import com.renralia.joshige.tenka.en.adv.VLinkHelper;
import com.renralia.joshige.tenka.en.delegate.OverSessionDialogDelegate;
import com.renralia.joshige.tenka.en.delegate.TaskDelegate;
import com.renralia.joshige.tenka.en.dialog.alert.EnvironmentDialog;
import com.renralia.joshige.tenka.en.dialog.alert.OverSessionTimeDialog;
import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.tenka.en.footer.FooterBackgroundFactory;
import com.renralia.joshige.tenka.en.footer.FooterButtonSetter;
import com.renralia.joshige.tenka.en.footer.FooterHelper;
import com.renralia.joshige.tenka.en.footer.FooterType;
import com.renralia.joshige.tenka.en.movie.PlayMovieManager;
import com.renralia.joshige.tenka.en.notification.LocalNotificationCanceler;
import com.renralia.joshige.tenka.en.notification.LocalNotificationSetterFromUrl;
import com.renralia.joshige.tenka.en.notification.LocalNotificationSetting;
import com.renralia.joshige.tenka.en.service.PurchaseService;
import com.renralia.joshige.tenka.en.support.SupportMenuSetter;
import com.renralia.joshige.tenka.en.task.FCMTokenRegisterTask;
import com.renralia.joshige.tenka.en.task.PopUpRequestTask;
import com.renralia.joshige.tenka.en.task.SaveImageAsyncTask;
import com.renralia.joshige.tenka.en.util.DisplayHelper;
import com.renralia.joshige.tenka.en.util.JsgChargeHelper;
import com.renralia.joshige.tenka.en.util.LoadingViewHelper;
import com.renralia.joshige.tenka.en.util.MailHelper;
import com.renralia.joshige.tenka.en.util.PermissionHelper;
import com.renralia.joshige.tenka.en.util.Preference;
import com.renralia.joshige.tenka.en.util.SeasonType;
import com.renralia.joshige.tenka.en.util.UriWrapper;
import com.renralia.joshige.tenka.en.webapi.WebDTO;
import com.renralia.joshige.tenka.en.webapi.WebServiceController;
import com.renralia.joshige.tenka.en.webapi.WebServiceControllerFactory;
import com.renralia.joshige.tenka.en.webviewif.ControlButton;
import com.renralia.joshige.tenka.en.webviewif.ControlUrl;
import com.renralia.joshige.tenka.en.webviewif.ControlView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class WebviewActivity extends BaseJsgServiceCheckActivity implements ControlButton
																			,ControlUrl
																			,ControlView{

	/**
	 * Set in onCreate and returned by getInstance, so other classes reach the most recently
	 * created screen through it.
	 */
	private static WebviewActivity instance;

	/**
	 * Assigned by findViews and set to null by clearWebView; every later use dereferences it
	 * directly, so nothing may touch it once clearWebView has run.
	 */
	private WebView webView;
    /**
     * Used both as the backdrop of the support menu and as the lock view toggled by showLockView
     * and hideLockView. onReceivedError makes it transparent for not-found errors and
     * onPageFinished restores it to half-transparent gray.
     */
    private View menupopbackView;
    private LinearLayout supportMenuLayout;
    private View supportMenuBackView;
    private LinearLayout menuBarLayout;

    /**
     * progressBar and reloadView are shown together by setLoadingButton and hidden again by
     * activeButton, nonActiveButton or the three-second timer that setLoadingButton posts.
     */
    private ProgressBar progressBar;
    /**
     * inAnimation has no end work; outAnimation's end listener is what actually hides the support
     * menu and its backdrop, so menupopClose only starts that animation.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    private View reloadView;

    private MailHelper mMailHelper;
    private FooterHelper mFooterIf;
    private JsgChargeHelper mJoshigeChargeIf;

    /**
     * App screen size read from DisplayHelper in onCreate; every scaled size below divides
     * displayWidth by a reference width, so these must be set before the layout code runs.
     */
    private float displayWidth;
    private float displayHeight;
	/**
	 * Test or production site URL, chosen in onCreate by whether the debug_flag resource equals
	 * "1"; site-page checks in the client compare URLs against it.
	 */
	private String siteUrl;
	private String jsgPfUrl;
	/**
	 * Start URL loaded at launch and by the session-timeout dialogs. errorComfirmDialog's cancel
	 * path and onReceivedError rebuild it from the start URL plus the app id parameter.
	 */
	private String topUrl;
	/**
	 * Last finished page URL, updated in onPageFinished; the back key uses it to decide whether to
	 * send the back callback to the site page instead of going back in history.
	 */
	private String nowPageUrl;
	private String appId;
	/**
	 * Written right before the billing error dialog is shown so its Information button loads the
	 * matching help or contact page.
	 */
	private String contactUrl;

	/**
	 * Footer configuration list; setFooterParams only stores lists of exactly six entries, and
	 * every footer helper call that reads it is wrapped in a try that ignores failures.
	 */
	private ArrayList<String> footerParams;
	/**
	 * Set by onReceivedError for timeout, connect and host lookup errors; while set, page start
	 * and finish hide the WebView, and only the network dialog's OK clears it.
	 */
	private Boolean ErrorFlag = false;
	/**
	 * Set for unknown and redirect-loop errors; while true the back key does nothing and the
	 * options menu stays visible even under the lock view. onPageFinished clears it.
	 */
	private Boolean NotFoundErrorFlag = false;
	/**
	 * Recomputed in each onPageStarted; when true the back key asks whether to quit instead of
	 * navigating.
	 */
	private Boolean isSiteTopUrl = false;

	private ImageButton	localPushOnButton;
	private ImageButton localPushOffButton;

	private NotificationPermission notificationPermission;

	/**
	 * retryMessage decides whether reStartComfirmDialog asks before resuming and whether a
	 * cancelled incomplete settlement shows a toast; retryProcess is set true each time a charge
	 * URL or site charge result restarts the flow.
	 */
	public static boolean retryProcess = true;
	public static boolean retryMessage = true;

	/**
	 * True while a saved charge request URL is being resumed; it stops the top URL from triggering
	 * another resume and makes action 5 show the completion dialog instead of navigating to the
	 * callback.
	 */
	public static boolean incompleteSettlementing;
	/**
	 * Read in onPageFinished on the charge callback or error page: 0 and 1 show nothing, 7 points
	 * the dialog's help button at billing help, 60 shows the on-hold text, and anything else shows
	 * the generic billing error.
	 */
	public static int chargeErrorReponseCode;
	public static String chargeErrorMessage;

	/**
	 * onStart clears it before opening AttentionActivity and charge action 2 clears it too, so the
	 * next onResumeAfterJsgServiceCheck skips the app-start work once and sets it back to true.
	 */
	public static boolean startNotify = true;


	/**
	 * Item ids for the options menu built in onCreateOptionsMenu: A is Reload and B is App Exit.
	 */
	private static final int MENU_SELECT_A = 0;
	private static final int MENU_SELECT_B = 1;
	/**
	 * Sizes in design pixels, scaled by displayWidth over the matching reference width; with
	 * displayWidth 1080 the menu bar height is 1080 / 480 * 89 = 200.25, truncated to 200.
	 */
	private static final int CLOSE_BUTTON_SIZE = 70;
	private static final int FOOTER_WIDTH = 480;
	private static final int FOOTER_HEIGHT = 89;

	/**
	 * With error status 1, startJsgChargeFlow reposts to the platform callback up to three times;
	 * the fourth failure gives up and resets the charge state.
	 */
	private static final int JSG_CHARGE_RESPONSE_COUNT = 3;
	/**
	 * Guard against starting a second app-start, terminal-registration or session-check task; it
	 * is set before a task starts and cleared in each request method's finally block.
	 */
	private boolean isJoshigeAsyncTask = false;
	/**
	 * Guard against overlapping ad-id registration tasks; set in onPageStarted and cleared in the
	 * site request methods' finally blocks.
	 */
	private boolean isSiteAsyncTask = false;
	/**
	 * RETRY_COUNT caps terminal registration attempts at five; SIGNATURE_RETRY_COUNT caps store
	 * reconnections in charge action 2 at five, counted by googleConnectionCount.
	 */
	private static final int RETRY_COUNT = 5;
	private static final int SIGNATURE_RETRY_COUNT = 5;
	private static final int JSG_ASYNC_MODE_APP_START = 0;
	private static final int SITE_ASYNC_MODE_AD_ID = 1;
	/**
	 * Reset to 0 whenever a new charge URL is intercepted or a saved request is resumed, so each
	 * purchase gets its own five reconnections.
	 */
	private int googleConnectionCount = 0;
	private int jsgChargeResponseCount = 0;

    /**
     * JSON key read from the ad-id registration response; only the value "1" counts as success.
     */
    private static final String AD_ID_REGIST_PARAM_RESULT = "result";

	/**
	 * True while showLockView is in effect; onPrepareOptionsMenu hides both menu items then,
	 * unless NotFoundErrorFlag is set.
	 */
	private boolean isDisplayLock = false;
	LoadingViewHelper   loadingViewHelper = null;
	/**
	 * Recreated by every setLoadingButton call after removing the old one's pending callbacks, so
	 * only the newest three-second timeout can hide the loading indicator.
	 */
	private Handler handler;

	/**
	 * Sent as call_kind by CheckSessionAsyncTask after a completed data transfer.
	 */
	public static final String CALL_KIND_TRANSFER	= "1";
	public static final String CALL_KIND_APP_START	= "0";

	/**
	 * Reference size of the support panel; with displayWidth 1080 its height is 1080 / 550 * 432 =
	 * 848.29, truncated to 848.
	 */
	private static final int SUPPORT_BUTTON_WIDTH = 550;
	private static final int SUPPORT_BUTTON_HEIGHT = 432;
	/**
	 * Normalised through SeasonType in setSupportType and appended to the contact URL as its
	 * sub_title parameter.
	 */
	private int supportType = SeasonType.FIRST_SEASON.getType();

	/**
	 * Milliseconds of the last finished site page; 0 means no site page has finished since launch
	 * or since the last timeout, which stops onPageFinished from running the timeout check.
	 */
	private long lastSiteLoadTime = 0;

	/**
	 * Builds the whole screen in one pass and ends by loading topUrl, so every field the WebView
	 * client reads must be set before the last line.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//VLink API 呼び出し
		VLinkHelper.accessVLinkAPI();

        // Published first so getInstance returns this screen while the rest of onCreate runs.
        instance = this;
		if ( siteUrl != getString(R.string.site_test_url) && siteUrl != getString(R.string.site_url) ) {
			// debug_flag "1" selects the test site, test platform URL and test app id; any other
			// value selects production for all three.
			siteUrl = getString(R.string.debug_flag).equals("1") ? getString(R.string.site_test_url) : getString(R.string.site_url);
			jsgPfUrl = getString(getString(R.string.debug_flag).equals("1") ? R.string.joshige_test_url : R.string.joshige_url);
			appId = getString(getString(R.string.debug_flag).equals("1") ? R.string.test_app_id : R.string.app_id);
		}
		getString(R.string.access_error_url);
		// Built after appId is chosen because the helper keeps the app id and the advertisement
		// flag and type it is given here.
		mJoshigeChargeIf = new JsgChargeHelper(this
				,  appId
				,  getString(R.string.advertisement_flag)
				,  getString(R.string.advertisement_type)
		);
		// A purchase service made for an earlier game screen would drive that screen's WebView.
		App.setPurchaseService(null);
		mMailHelper = new MailHelper(this);
		mFooterIf = new FooterHelper(this);
		DisplayHelper displayHelper = new DisplayHelper(this);

		// In transfer mode the start page is the platform's transfer start page for this app;
		// otherwise it comes from mJoshigeCommonIf.
		if ( transfer ) {
			topUrl = jsgPfUrl + getString(R.string.jsg_transfer_start_request_url) + appId;
		} else {
			topUrl = mJoshigeCommonIf.getStartUrl();
			// An empty start URL leaves the user only an App Exit button, since the dialog cannot
			// be cancelled; the app id query is still appended below.
			if ( topUrl.equals("") && transfer == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
				builder.setMessage("Unknown URL.");
				builder.setPositiveButton("App Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}
			// A start URL S becomes S + "?" + the app id parameter name + appId, the same form
			// errorComfirmDialog and onReceivedError rebuild later.
			topUrl = topUrl + "?" + getString(R.string.jsg_access_param_app_id) + appId;
			// The environment name dialog appears only in debug builds and never in transfer mode.
			if ( (getString(R.string.debug_flag).equals("1")) && (transfer == false) ) {
				new EnvironmentDialog(this, getString(R.string.environment_name)).show();
			}
		}
		// Seeds nowPageUrl so the back key has a page to test before the first page finishes.
		nowPageUrl = topUrl;
		setContentView(R.layout.activity_webview);

		// Pads the content view by the system bar insets and, while the keyboard is shown, uses
		// the keyboard height as the bottom padding so the page shrinks above it; returning
		// CONSUMED stops child views from applying the insets again.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
				(v, windowInsets) -> {
					boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
					int imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

					Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, imeVisible ? imeHeight : systemBars.bottom);

					return WindowInsetsCompat.CONSUMED;
				});

		// Must be read before the sizing code below, which divides these values by the reference
		// widths.
		displayWidth  = displayHelper.getAppScreenWidth();
		displayHeight = displayHelper.getAppScreenHeight();

		//画面を構成するViewを取得します。
		findViews();

		 // カスタムWebViewClientをセット
        webView.setWebViewClient(new CustomWebViewClient() {
        });

		// Menu backdrop, menu and menu background all start hidden; MenuButton_OnClick shows them
		// and menupopClose or the out animation hides them.
		menupopbackView = findViewById(R.id.menupopbackView);
		menupopbackView.setVisibility(View.GONE);
		supportMenuLayout = (LinearLayout) findViewById(R.id.supportMenuLayout);
		supportMenuLayout.setVisibility(View.GONE);
		supportMenuBackView = findViewById(R.id.supportMenuBackView);
		supportMenuBackView.setVisibility(View.GONE);

		loadingViewHelper = new LoadingViewHelper(this);

        //LocalStorageの有効化
        String databasePath = getApplicationContext().getDir("localstorage", 0).getPath();
        // Enables DOM storage and points its database path at the app's own localstorage
        // directory.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(databasePath);
        //webviewの表示
        webView.setVisibility(View.VISIBLE);
        // Returns true, swallowing the touch, while the backdrop or support menu is visible, so
        // the page cannot be tapped through the menu or the lock view.
        webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (menupopbackView.getVisibility() == View.VISIBLE || supportMenuLayout.getVisibility() == View.VISIBLE) {
					return true;
				}
				return false;
			}
		});

		// Shows the stored session id as the customer code on the support panel.
		TextView sessionIdTextView = (TextView) findViewById(R.id.sessionTextView);
		String sessionId = "Customer Code:" + Preference.getSessionId();
		sessionIdTextView.setText(sessionId);
		sessionIdTextView.setTextColor(Color.GRAY);

		// Support panel height keeps the 550 by 432 design ratio at full screen width.
		int supportBottomHeight = (int)(displayWidth / SUPPORT_BUTTON_WIDTH * SUPPORT_BUTTON_HEIGHT);
		RelativeLayout.LayoutParams supportBottomParams = new RelativeLayout.LayoutParams((int)displayWidth, supportBottomHeight);

		RelativeLayout supportBottomLayout = (RelativeLayout)findViewById(R.id.supportBottomLayout);
		supportBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		supportBottomLayout.setLayoutParams(supportBottomParams);

		// Menu bar height keeps the 480 by 89 design ratio at full screen width.
		int menuBarHeight = (int)(displayWidth / FOOTER_WIDTH * FOOTER_HEIGHT);
		RelativeLayout.LayoutParams menuBarParams = new RelativeLayout.LayoutParams((int)displayWidth, menuBarHeight);
		menuBarLayout = (LinearLayout)findViewById(R.id.menuBarLayout);
		menuBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menuBarLayout.setLayoutParams(menuBarParams);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		reloadView = findViewById(R.id.reloadView);
		reloadView.setVisibility(View.GONE);

		// Disables every footer button until a page finishes and activeButton runs; any exception
		// from the footer helper is ignored so onCreate continues.
		try{
			mFooterIf.setAllbuttonEnable(footerParams, false);
		}catch (Exception e) {
			;
		}

		inAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in_anim);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {} //アニメーション開始時
			@Override public void onAnimationRepeat(Animation animation) {} //アニメーションのリピート時
			@Override
			public void onAnimationEnd(Animation animation) {
			} //アニメーション終了時
		});

		// The end listener hides the menu and backdrop only after the shrink animation completes,
		// so the views stay visible while it plays.
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_anim);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {} //アニメーション開始時
			@Override public void onAnimationRepeat(Animation animation) {} //アニメーションのリピート時
			@Override
			public void onAnimationEnd(Animation animation) {
				//退場
                supportMenuLayout.setVisibility(View.GONE);
                menupopbackView.setVisibility(View.GONE);
			} //アニメーション終了時
		});

		// Close button side scales with the 550 reference width; at displayWidth 1080 it is 1080 /
		// 550 * 70 = 137.45, truncated to 137, pinned to the end edge.
		final int closeButtonSize = (int)(displayWidth / SUPPORT_BUTTON_WIDTH * CLOSE_BUTTON_SIZE);
		final ImageButton closeButton = (ImageButton)findViewById(R.id.closeButton);
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(closeButtonSize, closeButtonSize);
		closeButtonParams.gravity =  Gravity.END;
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloseButton_OnClick();
			}
		});

		final ImageButton playButton = (ImageButton)findViewById(R.id.playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutplayButton_OnClick();
			}
		});

		//local push設定
		localPushOnButton = (ImageButton)findViewById(R.id.localPushOnButton);
		localPushOnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocalPushOnButton_OnClick();
			}
		});

		// Only one of the two local push buttons is visible at a time: the on button means
		// notifications are enabled and pressing it disables them, while the off button starts the
		// permission check that enables them.
		localPushOffButton = (ImageButton)findViewById(R.id.localPushOffButton);
		localPushOffButton.setVisibility(View.GONE);
		localPushOffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocalPushOffButton_OnClick();
			}
		});

        // Asks for confirmation, then removes all cached resources; a failure is only logged when
        // it has a message, and the completion dialog appears either way.
        final ImageButton cacheClearButton = (ImageButton)findViewById(R.id.cacheClearButton);
        cacheClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder cacheDialog = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
                cacheDialog.setMessage("Deleting the cache may result\nin longer loading times.\nDo you still want to proceed?");
                cacheDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ResourceInfoIO.removeAll();
                        } catch (Exception e) {
                            if (!StringUtils.isEmpty(e.getMessage())) {
                                Log.d("cacheRemoveException", e.getMessage());
                            }
                        }

                        AlertDialog.Builder removeDialog = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
                        removeDialog.setTitle("Completed");
                        removeDialog.setPositiveButton("OK", null);
                        removeDialog.show();
                    }
                });
                cacheDialog.setNegativeButton("Cancel", null);
                cacheDialog.show();
            }
        });


        // When the saved app setting is off, the off button is shown so the user can turn
        // notifications back on.
        LocalNotificationSetting localSetting = LocalNotificationSetting.getInstance();

		if (!localSetting.isAppSetting()) {
		    //ローカルプッシュの設定がOFFの場合はローカルプッシュを有効にするボタンを表示する
			setLocalPushSettingButtonImage(false);
		}

		final ImageButton contactButton = (ImageButton)findViewById(R.id.contactButton);
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactButton_OnClick();
			}
		});

		final ImageButton playMovieButton = (ImageButton)findViewById(R.id.playMovieButton);
		playMovieButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayMovieButton_OnClick();
			}
		});

		final ImageButton transferButton = (ImageButton)findViewById(R.id.transferButton);
		transferButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TransferButton_OnClick();
			}
		});

		final ImageButton deviceavailableButton = (ImageButton)findViewById(R.id.deviceavailableButton);
		deviceavailableButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceAvailableButton_OnClick();
			}
		});

		final ImageButton rulesButton = (ImageButton)findViewById(R.id.rulesButton);
		rulesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RulesButton_OnClick();
			}
		});

		final ImageButton commercialtransactionButton = (ImageButton)findViewById(R.id.commercialtransactionButton);
		commercialtransactionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommercialTransactionButton_OnClick();
			}
		});

		final ImageButton privacypolicyButton = (ImageButton)findViewById(R.id.privacypolicyButton);
		privacypolicyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrivacyPolicyButton_OnClick();
			}
		});

		final ImageButton purchaseHistoryButton = (ImageButton)findViewById(R.id.purchaseHistoryButton);
		purchaseHistoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PurchaseHistoryButton_OnClick();
			}
		});
		// Transfer mode gets the transfer footer and everything else the generic footer; footer
		// helper failures are ignored.
		try{
			if ( transfer ) {
				mFooterIf.setFooter(FooterType.TRANSFER);
			} else {
				mFooterIf.setFooter(FooterType.ETC);
			}
		}catch (Exception e) {
			;
		}

		//User-Agent追加
		String ua = mJoshigeCommonIf.getUA();
		// Appends the value from mJoshigeCommonIf to the WebView's default user agent, so the
		// server sees both; the async tasks read this combined string later.
		String userAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(userAgent+ua);

		// Intercepts JavaScript confirm calls: a message containing "appcall" is parsed as a URI
		// and run through the app-call controller, errors are ignored, and the result is always
		// cancelled so no dialog appears and the page's confirm returns false.
		WebChromeClient loClient = new WebChromeClient(){
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
									   JsResult result) {
				if (message != null && message.length() > 0) {
					if (message.contains("appcall")) {
						try {
							Uri uri = Uri.parse(message);
							WebServiceController controller = new WebServiceControllerFactory(uri).createFromAppCall(webView);
							if (controller != null) {
								controller.run();
							}
						} catch (Exception ex) {
							//Do nothing
						}
					}
				}

				result.cancel();
				return true;
			}
		};
		webView.setWebChromeClient(loClient);

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			intent.getData();
		}

		// Restores saved login cookies for the start URL before its first load.
		loadCookie(topUrl);

		//Webview設定
		webView.getSettings().setJavaScriptEnabled(true);
		// Clears the WebView cache each time the screen is created.
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);

		//不具合対応
		if ("SC-04E".equals(Build.MODEL)) {
			// The two named device models render the WebView with a software layer instead of
			// hardware acceleration.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else if ("L-05E".equals(Build.MODEL)) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Sizes the WebView container to the app screen size before the first load.
		resizeWebView(displayHelper);

        loadUrl(topUrl);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs the resume work only when startNotify is true and no joshige task is running: an
	 * expired session shows a dialog that reloads topUrl, otherwise the product service starts,
	 * and then the app-start task and, with advertisement_flag "0", the ad app-start event follow.
	 * With startNotify false it only re-arms the flag; all notifications are cleared in both
	 * cases.
	 */
	@Override
	protected void onResumeAfterJsgServiceCheck() {
		if (startNotify) {
			if (!isJoshigeAsyncTask) {
				isJoshigeAsyncTask = true;

				// lastSiteLoadTime goes back to 0 first so onPageFinished does not show a second
				// timeout dialog for the next site page.
				if(this.mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
					lastSiteLoadTime = 0;
					OverSessionTimeDialog dialog = new OverSessionTimeDialog(this, new OverSessionDialogDelegate() {

						@Override
						public void onClickPositiveButton() {
							WebviewActivity.this.loadUrl(topUrl);
						}
					});
					dialog.show();
				} else {
					getPurchaseService().startProductService();
				}
				// isJoshigeAsyncTask was set just above and is cleared by the task's request
				// methods when they finish.
				new JoshigeAsyncTask(JSG_ASYNC_MODE_APP_START).execute("");
				if ( getString(R.string.advertisement_flag).equals("0") ) {
					new AdvHelper().registerAppStart();
				}
			}
		}else {
			startNotify = true;
		}
		// 通知を全て解除
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();

	    // Dismisses any permission alert still open and drops the reference so it is not reused
	    // after destroy.
	    if (null != notificationPermission) {
	        notificationPermission.clearAlert();
	        notificationPermission = null;
        }
	}

	@Override
	public void onPause() {
		super.onPause();

		// ローカルプッシュの設定が無効の場合はアプリがバックグランドに遷移したタイミングで
		// 全てのローカルプッシュをキャンセルしておく
		LocalNotificationSetting localSetting = LocalNotificationSetting.getInstance();
		if (!localSetting.isValid()) {
			LocalNotificationCanceler canceler = new LocalNotificationCanceler();
			canceler.cancelAllLocalNotification();
		}
	}

	/**
	 * When PermissionManager reports that permissions still need checking, startNotify is cleared
	 * before AttentionActivity opens so the resume that follows skips the app-start work once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// check permissions
		if (PermissionManager.isCheckPermission(this, PermissionHelper.getArrayPermission())){
			Intent requestPermissionIntent = new Intent(this, AttentionActivity.class);
			startNotify = false;
			startActivity(requestPermissionIntent);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Toggles the support menu: when open it closes it, otherwise SupportMenuSetter loads the
	 * images for the given type and the backdrop, menu and background appear with a 200 ms
	 * scale-in animation.
	 */
	public void MenuButton_OnClick(int sumpport) {
		if(supportMenuLayout.getVisibility() == View.VISIBLE){
			menupopClose();
		}else {
			SupportMenuSetter setter = new SupportMenuSetter(this, sumpport);
			setter.setImages();

			menupopbackView.setVisibility(View.VISIBLE);
            supportMenuLayout.setVisibility(View.VISIBLE);
            supportMenuBackView.setVisibility(View.VISIBLE);

			inAnimation.setDuration(200);
			menupopbackView.startAnimation(inAnimation);
			supportMenuLayout.startAnimation(inAnimation);
		}
	}

    private void CloseButton_OnClick() {
        menupopClose();
    }

    /**
     * Transfer mode blocks this page with the unavailable alert; otherwise the about-play page is
     * opened through the content access URL.
     */
    private void AboutplayButton_OnClick() {
        if( transfer ) {
            enableButtonAleat();
        } else {
            loadUrl(mJoshigeCommonIf.getAccessUrlForContents(getString(R.string.aboutplay_url)));
        }
    }

    /**
     * Switches the button to the off state and saves the app setting as disabled; onPause then
     * cancels all local notifications while the setting is invalid.
     */
    private void LocalPushOnButton_OnClick() {
        setLocalPushSettingButtonImage(false);

		LocalNotificationSetting localSetting = LocalNotificationSetting.getInstance();
		localSetting.setAppSetting(false);
    }


    /**
     * Enabling needs notification permission: only onHasPermission flips the button and saves the
     * setting, while cancelling or going to settings leaves the off state in place.
     */
    private void LocalPushOffButton_OnClick() {
        if (notificationPermission == null) {
            notificationPermission = new NotificationPermission();
        }
        notificationPermission.checkPermission(this, new NotificationPermissionInterface() {
            @Override
            public void onHasPermission() {

		    	setLocalPushSettingButtonImage(true);

				LocalNotificationSetting localSetting = LocalNotificationSetting.getInstance();
				localSetting.setAppSetting(true);
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickToSetting() {
            }
        });
    }

    /**
     * true shows the on button and hides the off button; false does the reverse.
     */
    private void setLocalPushSettingButtonImage(boolean isOffState) {
	    if (isOffState) {
	        localPushOffButton.setVisibility(View.GONE);
	        localPushOnButton.setVisibility(View.VISIBLE);
        } else {
	        localPushOnButton.setVisibility(View.GONE);
	        localPushOffButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the support menu, then opens the contact page carrying the current supportType.
     */
    private void ContactButton_OnClick() {
        menupopClose();
        loadUrl(getContactUrl());
    }

    /**
     * Plays the bundled opening movie through PlayMovieManager.
     */
    private void PlayMovieButton_OnClick() {
        PlayMovieManager manager = new PlayMovieManager(this, false);
        manager.playMovie(R.raw.first_season_opmv, true);
    }

    /**
     * Transfer mode shows the unavailable alert; otherwise the platform transfer top page for this
     * app id is loaded.
     */
    private void TransferButton_OnClick() {
        if( transfer ) {
            enableButtonAleat();
        } else {
            loadUrl(jsgPfUrl + getString(R.string.jsg_transfer_top_url) + appId);
        }
    }

    /**
     * This and the next three handlers build their platform pages the same way, as jsgPfUrl + page
     * path resource + appId.
     */
    private void DeviceAvailableButton_OnClick() {
        loadUrl(jsgPfUrl + getString(R.string.jsg_device_available_url) + appId);
    }

    private void RulesButton_OnClick() {
        loadUrl(jsgPfUrl + getString(R.string.jsg_rules_url) + appId);
    }

    private void CommercialTransactionButton_OnClick() {
        loadUrl(jsgPfUrl + getString(R.string.jsg_commercial_transaction_url) + appId);
    }

    private void PrivacyPolicyButton_OnClick() {
        loadUrl(jsgPfUrl + getString(R.string.jsg_privacy_policy_url) + appId);
    }

    /**
     * Purchase history is unavailable in transfer mode; otherwise it is opened through the content
     * access URL.
     */
    private void PurchaseHistoryButton_OnClick() {
        if ( transfer ) {
            enableButtonAleat();
        } else {
            loadUrl(mJoshigeCommonIf.getAccessUrlForContents(getString(R.string.purchasehistory_url)));
        }
    }

    /**
     * Non-cancellable notice shared by the handlers that are blocked in transfer mode; OK only
     * dismisses it.
     */
    private void enableButtonAleat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage("This option is not available at the moment.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //クリック時処理なし
            }
        });
        builder.setCancelable(false);
        AlertDialog errorAlert = builder.create();
        errorAlert.show();
    }

	public void findViews(){
		webView = (WebView)findViewById(R.id.webView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Gives the WebView container the full app screen size, centered both ways, and then applies
	 * the zoom settings.
	 */
	public void resizeWebView(DisplayHelper displayHelper){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)displayWidth, (int)displayHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.webview_layout).setLayoutParams(params);
		fitWebviewDisplay();
	}

	/**
	 * A wide viewport with overview mode and an initial scale of 1 percent lets the WebView zoom
	 * the page out to fit the view width.
	 */
	private void fitWebviewDisplay() {
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setInitialScale(1);
	}

    /**
     * Back is always consumed. It is ignored during a not-found error; otherwise it closes an open
     * support menu, asks to quit on the site top page, sends the back callback to other site
     * pages, and falls back to back() elsewhere.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!NotFoundErrorFlag){
                if(supportMenuLayout.getVisibility() == View.VISIBLE){
                    menupopClose();
                }else{
                    if (isSiteTopUrl) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        builder.setMessage("Quit the app?");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    } else {
                        if (UriWrapper.containsPath(nowPageUrl, siteUrl)) {
                            callNativeApi(getString(R.string.callback_back), new JSONObject());
                        } else {
                            back();
                        }
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SELECT_A, Menu.NONE, "Reload");
		menu.add(Menu.NONE, MENU_SELECT_B, Menu.NONE, "App Exit");
		return true;
	}

	/**
	 * Hides Reload and App Exit while the lock view is up, except during a not-found error, when
	 * the user may need them to recover.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if( this.isDisplayLock && (!this.NotFoundErrorFlag) ){
			menu.findItem(MENU_SELECT_A).setVisible(false);
			menu.findItem(MENU_SELECT_B).setVisible(false);
		}else{
			menu.findItem(MENU_SELECT_A).setVisible(true);
			menu.findItem(MENU_SELECT_B).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Reload reloads the current page; App Exit tears down the WebView when isExistWebView returns
	 * false, that is while webView is still non-null, and finishes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENU_SELECT_A:
			reload();
			ret = true;
			break;
		case MENU_SELECT_B:
			if( this.isExistWebView() == false ){
				clearWebView();
			}
			finish();
		default:
			break;

		}
		return ret;
	}

	/**
	 * Posts to the UI thread so background callers can use it; Proceed resets the default sns id
	 * and callback URL in the charge helper and restarts the purchase service with true.
	 */
	public void showRestartIncompletePurchaseDialog() {

		WebviewActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
				builder.setMessage("This will investigate whether or not "
						+ "you have any purchased items failing "
						+ "to show up in-game. Proceed?");
				builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), jsgPfUrl);
						getPurchaseService().startService(true);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
	}

	/**
	 * Same flow as the incomplete-purchase dialog, shown by onPageStarted when a pending purchase
	 * exists and a shop or purchase history page opens.
	 */
	public void showRestartPendingPurchaseDialog() {

		WebviewActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
				builder.setMessage("There is an item on hold to be purchased.\nDo you want to complete the process?");
				builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), jsgPfUrl);
						getPurchaseService().startService(true);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
	}

    /**
     * Reports a connection when either the mobile or the Wi-Fi network info is in the CONNECTED
     * state.
     */
    public boolean IsNetwork() {
    	boolean isNetworkFlag = false;
    	NetworkInfo mobile, wifi;
    	// 現在ネットワークの接続状態の判別
    	ConnectivityManager manager = (ConnectivityManager) getSystemService(WebviewActivity.CONNECTIVITY_SERVICE);
    	// 接続中のネットワークの状態取得
    	mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// パケット通信が接続されているか
    	if ((mobile.getState() == NetworkInfo.State.CONNECTED)
    			|| (wifi.getState() == NetworkInfo.State.CONNECTED)) {
    		isNetworkFlag = true;
    	}
    	return isNetworkFlag;
    }

	/**
	 * Non-cancellable; OK clears ErrorFlag so the WebView can be shown again, reloads the page and
	 * shows the loading indicator.
	 */
	public void onNetworkErrorDialog() {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
    	dialog.setIcon(R.drawable.icon_push);
    	dialog.setTitle("Connection Error");
    	dialog.setMessage("An error has occurred.\nCheck your signal and try again.");
    	dialog.setCancelable(false);
    	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int which) {
    			ErrorFlag = false;
    			reload();
    			setLoadingButton();
    		}
    	});
    	dialog.show();
    }

	/**
	 * With retryMessage set and a store response code of 0, the user confirms resuming the
	 * previous purchase, whose charge info id is shown, before the lock is lifted and the flow
	 * restarts; any other case restarts the flow at once.
	 */
	private void reStartComfirmDialog(){
		if( retryMessage ){
			if(mJoshigeChargeIf.getResponseCode()==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
				builder.setMessage("Processing of your previous purchase will resume.(-"+mJoshigeChargeIf.getChargeInfoId()+")");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hideLockView();
						activeButton(true);
						startJsgChargeFlow();
					}
				});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				startJsgChargeFlow();
			}
		}else{
			startJsgChargeFlow();
		}
	}

	/**
	 * Retry unlocks the screen and restarts the charge flow. Cancel unlocks the screen, loads the
	 * site callback URL or, when it is empty, the rebuilt start URL, which also becomes topUrl,
	 * and clears the saved request URL so the request is not resumed again.
	 */
	private void errorComfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setMessage("An error has occurred("+"-"+mJoshigeChargeIf.getChargeInfoId()+")");
		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideLockView();
				activeButton(true);
				startJsgChargeFlow();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hideLockView();
				activeButton(true);
				if ( !mJoshigeChargeIf.getSiteCallBackUrl().equals("") ){
					loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
				} else {
					topUrl = mJoshigeCommonIf.getStartUrl()+"?"+getString(R.string.jsg_access_param_app_id)+appId;
					loadUrl(mJoshigeCommonIf.getStartUrl()+"?"+getString(R.string.jsg_access_param_app_id)+appId);
				}
				mJoshigeChargeIf.saveRequestUrl("");
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reloads the persisted charge state and dispatches on its action: 1 starts the purchase
	 * service, 2 handles the store result and reports it to the platform, 3 runs the site charge
	 * request, 4 finishes the purchase flow, 5 wraps up and resets the action to 0; other values
	 * do nothing.
	 */
	private void startJsgChargeFlow(){
		// アクション3の場合はloadDataを行わない
		if (3 != mJoshigeChargeIf.getAction()) {
			// Response and site result data are loaded for every action, after the main charge
			// data.
			mJoshigeChargeIf.loadData();
		}

		mJoshigeChargeIf.loadResponseData();
		mJoshigeChargeIf.loadSiteResultData();

		switch(mJoshigeChargeIf.getAction()){
			case 1:
				getPurchaseService().startService(false);
				break;

			case 2:
				// This branch reconnects to the store: googleConnectionCount goes 1 to 5 with a
				// new startService call each time, and on the sixth pass it gives up, opens the
				// site callback or reloads, unlocks the screen and closes the purchase progress
				// dialog.
				if ( mJoshigeChargeIf.getResponseCode() == 0
						&& mJoshigeChargeIf.getSignatureData() == "" ) {

					// 規定回数まではストア接続をやり直す
					googleConnectionCount++;
					if (googleConnectionCount <= SIGNATURE_RETRY_COUNT) {
						getPurchaseService().startService(false);
					} else {
						if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
								}
							});
						} else {
							reload();
						}
						hideLockView();
						activeButton(true);
						getPurchaseService().cancelProgressDialog();
					}
				} else {

					// 「スピナーON」表示
					runOnUiThread(new Runnable() {
						// The lock view goes up on the UI thread and the footer is disabled while
						// the result is reported to the platform.
						@Override
						public void run() {
							showLockView();
						}
					});
					nonActiveButton(false);

					// Error status 1 means the previous report failed: the counter allows three
					// reposts, and on the fourth the screen returns to the callback page or
					// reloads, the counter, resume flag, request URL and action are reset and
					// saved, and the result is set to cancelled.
					if (mJoshigeChargeIf.getErrorStatus() == 1) {

						jsgChargeResponseCount++;
						if (jsgChargeResponseCount <= JSG_CHARGE_RESPONSE_COUNT) {
							mJoshigeChargeIf.setErrorStatus(0);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postUrl(mJoshigeChargeIf.getDefaultCallbackUrl(jsgPfUrl), mJoshigeChargeIf.returnParamList(siteUrl).getBytes());
								}
							});
						} else {
							if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
									}
								});
							} else {
								reload();
							}
							hideLockView();
							activeButton(true);

							getPurchaseService().cancelProgressDialog();

							jsgChargeResponseCount = 0;
							incompleteSettlementing = false;
							mJoshigeChargeIf.saveRequestUrl("");
							mJoshigeChargeIf.setAction(0);

							mJoshigeChargeIf.saveData();
							mJoshigeChargeIf.saveSiteResultData();
							setResult(RESULT_CANCELED, null);
						}
					} else {

						// A pending purchase is not reported: its request URL and action are
						// cleared and saved, an on-hold dialog is shown and the footer buttons are
						// re-enabled for progress. A completed purchase posts the charge
						// parameters to the default callback URL.
						mJoshigeChargeIf.setErrorStatus(0);
						if (mJoshigeChargeIf.isPending()) {
							mJoshigeChargeIf.saveRequestUrl("");
							mJoshigeChargeIf.setAction(0);
							mJoshigeChargeIf.saveData();
							mJoshigeChargeIf.saveSiteResultData();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
									builder.setTitle("The purchase process is on hold.");
									builder.setMessage("Please try again after the purchase has been approved.");
									builder.setCancelable(false);
									builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder.show();
									hideLockView();
								}
							});
							try{
								mFooterIf.setAllButtonEnableForProgress(footerParams);
							}catch(Exception e){
								;
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postUrl(
											mJoshigeChargeIf.getDefaultCallbackUrl(jsgPfUrl),
											mJoshigeChargeIf.returnParamList(siteUrl).getBytes()
									);
								}
							});
						}
					}
				}
				// Clearing startNotify keeps the resume that follows the store's purchase screen
				// from rerunning the app-start work.
				startNotify = false;
				break;

			case 3:
				// SiteChargeAsyncTask receives the WebView's current user agent string, which it
				// extends before requesting the site.
				String httpUserAgent = webView.getSettings().getUserAgentString();
				new SiteChargeAsyncTask(httpUserAgent).execute("");
				break;

			case 4:
				getPurchaseService().finishPurchaseFlow();
				break;

			// The request URL is cleared first. Outside a resume, the callback page or a reload
			// follows; during a resume whose request URL is now empty, a response code of 0 shows
			// the downloaded-items dialog, and the resume ends and its progress dialog closes. The
			// action is reset to 0 and saved in every case.
			case 5:
				mJoshigeChargeIf.saveRequestUrl("");
				if (!incompleteSettlementing) {
					if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
									}
								});
							}
						});
					} else {
						reload();
					}
				}
				if(incompleteSettlementing&&mJoshigeChargeIf.loadRequestUrl().equals("")) {
					if(mJoshigeChargeIf.getResponseCode() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
								builder.setMessage("Undownloaded items have downloaded.");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										hideLockView();
										activeButton(true);
										loadUrl(topUrl);
										WebviewActivity.this.setLoadingButton();
									}
								});
								builder.setCancelable(false);
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
					}
					incompleteSettlementing = false;

					// 購入中のプログレスダイアログを閉じる
					getPurchaseService().cancelProgressDialog();
				}
				mJoshigeChargeIf.setAction(0);
				mJoshigeChargeIf.saveData();
				mJoshigeChargeIf.saveSiteResultData();
				break;

		}
	}

	/**
	 * Only when CookieManager has no cookie for the URL, the saved string under "Cookie" in the
	 * login preferences is split on "; " and each part is set separately; "a=1; b=2" becomes
	 * setCookie(url, "a=1; ") and setCookie(url, "b=2; "), each followed by a sync.
	 */
	private void loadCookie(String url) {
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		String cookieStr = CookieManager.getInstance().getCookie(url);
		if(cookieStr == null || cookieStr.equals("")){
			String prefsName = getString(R.string.preference_name_login);
			SharedPreferences sharedPreferences = this.getSharedPreferences(prefsName, MODE_PRIVATE);
			cookieStr = sharedPreferences.getString("Cookie", "");

			//保存されたCookieが空の場合は処理しない
			if (cookieStr.length()!=0) {
				String[] cookies = cookieStr.split("; ",0);

				for (int i = 0; i < cookies.length; i++) {
					cookieStr = cookies[i];
					CookieManager.getInstance().setCookie(url, cookieStr + "; ");
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}


	/**
	 * Does nothing unless the backdrop or menu is visible; the menu background hides at once while
	 * the backdrop and menu hide when the 200 ms out animation ends.
	 */
	private void menupopClose(){
		if(menupopbackView.getVisibility() == View.VISIBLE || supportMenuLayout.getVisibility() == View.VISIBLE){
			webView.setVisibility(View.VISIBLE);
			supportMenuBackView.setVisibility(View.GONE);
			outAnimation.setDuration(200);
			menupopbackView.startAnimation(outAnimation);
			supportMenuLayout.startAnimation(outAnimation);
        }
	}

	/**
	 * Hides the loading cover only when the helper exists and the cover is showing.
	 */
	private void hideLoadingView(){
		if( (this.loadingViewHelper != null) && this.loadingViewHelper.isLoadingViewVisible() ){
			this.loadingViewHelper.hideLoadingViewLayout();
		}
	}

	/**
	 * Returns the persisted ad-id registration result, or false when nothing has been saved, which
	 * makes onPageStarted try registration again.
	 */
	private boolean checkAdIdRegist() {

		// SharedPreferencesのインスタンスを取得
		SharedPreferences sp = getSharedPreferences(getString(R.string.preference_name_ad_id_regist), MODE_PRIVATE);

		// 値を取得
		return sp.getBoolean(getString(R.string.preference_key_ad_id_regist_result), false);
	}

	/**
	 * Clears the lock flag and hides the backdrop; since the support menu shares this view, it
	 * also removes the menu's backdrop.
	 */
	@Override
	public void hideLockView(){
		this.isDisplayLock = false;
		menupopbackView.setVisibility(View.GONE);
	}

	/**
	 * Sets the lock flag read by onPrepareOptionsMenu and shows the backdrop, which swallows
	 * touches through the WebView's touch listener.
	 */
	@Override
	public void showLockView(){
		this.isDisplayLock = true;
		menupopbackView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setFooterVisibility(boolean visible) {
		if (visible) {
			this.menuBarLayout.setVisibility(View.VISIBLE);
		} else {
			this.menuBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Null or empty URLs are ignored; otherwise loading starts, the loading indicator with its
	 * three-second timeout appears, and any open menu closes.
	 */
	@Override
	public void loadUrl(String url){
		if ((url!=null)&&url.length()!=0){
			webView.loadUrl(url);
			setLoadingButton();
			menupopClose();
		}
	}

	/**
	 * A URL matching siteUrl followed by anything, tested as a regular expression, loads as given;
	 * any other value is treated as a path and prefixed with siteUrl.
	 */
	public void loadSiteUrl(String url){
		if ((url != null)&&(url.length() != 0)) {
			if (url.matches(siteUrl + ".*")) {
				loadUrl(url);
			} else {
				loadUrl(siteUrl + url);
			}
		}
	}

	@Override
	public void reload(){
		webView.reload();
		menupopClose();
	}

	/**
	 * Sends the bytes as the POST body; startJsgChargeFlow uses it to report charge parameters to
	 * the platform callback URL.
	 */
	@Override
	public void postUrl(String url,byte[] postData){
		webView.postUrl(url, postData);

	}

	/**
	 * Stops loading, detaches both clients and destroys the WebView, then nulls the field; callers
	 * finish the screen right after.
	 */
	@Override
	public void clearWebView(){
		webView.clearCache(true);
		webView.clearHistory();
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}

	/**
	 * Returns true when webView is null; callers run clearWebView only when it returns false.
	 */
	@Override
	public boolean isExistWebView(){
		boolean isExistWebView = false;
		if( webView == null )
			isExistWebView = true;
		return isExistWebView;
	}

	/**
	 * A disabled footer back button blocks back navigation, while footer helper exceptions are
	 * ignored so it proceeds. It closes an open menu, sends the back callback on site pages, goes
	 * back in history elsewhere, and at the history root in transfer mode clears cookies, tears
	 * down the WebView and opens NonmemberActivity.
	 */
	@Override
	public void back() {
		try{
			if ( mFooterIf.isButtonEnabled(footerParams, "back") == false ) {
				return;
			}
		}catch (Exception e) {
			;
		}
        if(supportMenuLayout.getVisibility() == View.VISIBLE){
            menupopClose();
        } else {
            if (UriWrapper.containsPath(nowPageUrl, siteUrl)) {
                callNativeApi(getString(R.string.callback_back), new JSONObject());
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (transfer) {
                        CookieManager.getInstance().removeAllCookie();
                        if( isExistWebView() == false )
                            clearWebView();
                        Intent intent = new Intent(this, NonmemberActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

	}

	/**
	 * Wraps the service name and JSON data in a WebDTO, has it call into the page, and closes any
	 * open menu.
	 */
	@Override
	public void callNativeApi(String serviceName, JSONObject jsonData) {
		WebDTO dto = new WebDTO(serviceName, jsonData);
		dto.call(webView);

		menupopClose();
	}

	//ボタン等の有効化
	@Override
	public void activeButton(boolean isBackButton){
		// For the TRANSFER and JSG footers the footer is shown again with its asset background and
		// rebuilt before the back button is set; failures are ignored and the loading indicator is
		// hidden either way.
		try{
			if ( (FooterType.getFooterType() == FooterType.TRANSFER) || FooterType.getFooterType() == FooterType.JSG ) {
				setFooterVisibility(true);
				FooterBackgroundFactory footerBackgroundFactory = new FooterBackgroundFactory(this);
				footerBackgroundFactory.setBackGroundFromAssets();
				mFooterIf.setFooter(FooterType.getFooterType());
			}
			mFooterIf.setButtonEnabled(footerParams, isBackButton, "back");
		}catch (Exception e) {
			;
		}
		progressBar.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
	}

	/**
	 * Disables every footer button, then sets the support button's enabled state from the argument
	 * and hides the loading indicator.
	 */
	@Override
	public void nonActiveButton(boolean isBackButton){
		try{
			mFooterIf.setAllbuttonEnable(footerParams, false);
		}catch (Exception e) {
			;
		}

		try{
			mFooterIf.setButtonEnabled(footerParams, isBackButton, "support");
		}catch (Exception e) {
			;
		}
		progressBar.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading indicator and posts a 1000 * 3 = 3000 ms timer that hides it and the
	 * loading cover if a page finish has not done so first.
	 */
	@Override
	public void setLoadingButton(){
        progressBar.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (progressBar.getVisibility() == View.VISIBLE && reloadView.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                }

                hideLoadingView();
            }
        }, 1000 * 3);
	}

	/**
	 * Reports the button's enabled state directly.
	 */
	@Override
	public boolean isButtonEnable(Button button) {
		return button.isEnabled();
	}

	/**
	 * Null lists and lists of any size other than six are ignored, leaving the previous
	 * footerParams in place.
	 */
	public void setFooterParams(ArrayList<String> params){
		if (params == null) {
			return;
		}
		if (params.size() != 6) {
			return;
		}
		this.footerParams = params;
	}
	/**
	 * Exceptions from FooterButtonSetter are printed and not rethrown, so callers never see the
	 * declared exception from this body.
	 */
	private void createFooterButton() throws Exception {
		FooterButtonSetter setter = new FooterButtonSetter(this);
		try {
			setter.createFooterForParams(footerParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static WebviewActivity getInstance() {
        return instance;
	}

	/**
	 * SeasonType.getType maps the given value before it is stored for the contact URL.
	 */
	public void setSupportType(int type) {
		supportType = SeasonType.getType(type);
	}

	/**
	 * Builds jsgPfUrl + contact path + appId + "&sub_title=" + supportType, so a supportType of 2
	 * ends the URL with "&sub_title=2".
	 */
	private String getContactUrl() {
		return jsgPfUrl + getString(R.string.jsg_contact_url) + appId + "&sub_title=" + String.valueOf(supportType);
	}

	/**
	 * Creates the purchase service lazily and keeps it in App; onCreate clears it, so the first
	 * use after creation binds a new one to this screen.
	 */
	private PurchaseService getPurchaseService() {
		if (App.getPurchaseService() == null) {
			App.setPurchaseService(createInstancePurchaseService());
		}
		return App.getPurchaseService();
	}

	/**
	 * Purchase results re-enter startJsgChargeFlow; a cancelled incomplete settlement shows a
	 * centered toast only when retryMessage is set.
	 */
	private PurchaseService createInstancePurchaseService() {
		return new PurchaseService(this, mJoshigeChargeIf, new PurchaseActionCallback() {
			@Override
			public void callbackPurchaseResult() {
				startJsgChargeFlow();
			}

			@Override
			public void callbackCanceledIncompleteSettlement() {
				if (retryMessage) {
					Toast toast = Toast.makeText(App.getInstance(), "The process has been canceled.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Posts call_kind with CALL_KIND_TRANSFER to the platform session check with the WebView's
	 * cookies; CustomWebViewClient starts it after a successful transfer, and it clears
	 * isJoshigeAsyncTask when done.
	 */
	public class CheckSessionAsyncTask extends AsyncTask<String, Integer, Long> {
		
		@Override
		protected Long doInBackground(String... params) {
			
			sendGetCheckSession();

			return 0L;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
	    protected void onProgressUpdate(Integer... progress) {

		}
		
		@Override
		protected void onPostExecute(Long result) {
		}
		
		/**
		 * The status and member_status values are parsed from the body but not stored here.
		 */
		protected void sendGetCheckSession() {
			//**投げるURLを設定 **//
			String checkURL = jsgPfUrl + getString(R.string.session_check_url);

			HttpPost httppost = new HttpPost(checkURL);
			
			String httpUserAgent = mJoshigeCommonIf.getUA();
			
			// Send POST request
			//** タイムアウト設定 **//  
			DefaultHttpClient client = new DefaultHttpClient();
			
			HttpParams httpParameters = client.getParams();
			// Redirects stay unhandled, Expect-Continue is off, and the limits are 5000 ms to
			// connect and 10000 ms to read; each request method below uses the same setup.
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// 接続のタイムアウト  
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);  
			// データ取得のタイムアウト  
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpParameters.setParameter("http.useragent", httpUserAgent);

			// Cookie追加
			CookieManager cookieManager = CookieManager.getInstance();
			httppost.setHeader("Cookie", cookieManager.getCookie(checkURL));

			//POST送信項目
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("call_kind", CALL_KIND_TRANSFER));
		
			try {
				//HttpPostにEntityを設定することでリクエストボディを送信することができる
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			BufferedReader reader = null;
			InputStream in = null;
			InputStreamReader inReader = null;
			
			 try {
				 
				 //** サーバに接続 **//  
	        	HttpResponse response = client.execute(httppost);
	        	StatusLine statusLine = response.getStatusLine();
	        	int status = statusLine.getStatusCode();
	        	
	        	// Statuses of 400 and above return early; the finally block still clears the flag
	        	// and shuts down the client.
	        	if(status >= HttpStatus.SC_BAD_REQUEST){
	        		return;
	        	}
	        	
        		//** 情報取得 **//  
	    		HttpEntity entity = response.getEntity();
	    		in = entity.getContent();
					
				inReader = new InputStreamReader(in);
				reader   = new BufferedReader(inReader);
	            StringBuilder stringBuilder = new StringBuilder() ;
	            
	            String line = null;
	            
	            while ((line = reader.readLine()) != null) {
	               stringBuilder.append(line) ;
	            }
	            
	            String body = stringBuilder.toString();
	            
				mJoshigeCommonIf.get_json_parameter(body, "status");
				mJoshigeCommonIf.get_json_parameter(body, "member_status");
	            
			} catch (Exception e) {
				
			} finally {
				// Runs on every exit path, including failures swallowed by the empty catch, so the
				// guard flag can never stay stuck.
				isJoshigeAsyncTask = false;
				try {
					if ( reader != null ) 
						reader.close();
					if ( in != null ) 
						in.close();
					if ( inReader != null ) 
						inReader.close();
				} catch (IOException e) {
				}
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Runs the app-start request and, outside transfer mode, terminal registration in the
	 * background, then decides on the UI thread whether to fetch popup banners.
	 */
	public class JoshigeAsyncTask extends AsyncTask<String, Integer, Long> {

		int asyncMode;
		String activityName = "";

		public JoshigeAsyncTask(int asyncMode){
			this.asyncMode = asyncMode;
		}

		@Override
		protected Long doInBackground(String... params) {
			if ( asyncMode == JSG_ASYNC_MODE_APP_START ) {
				try{
					Intent intent = getIntent();
					String callerName = null;
					if (intent != null) {
						callerName = intent.getStringExtra("activity_name");
					}
					if ( callerName == null ) {
						callerName = "";
					}
					// Keeps the caller name for onPostExecute before the extra is blanked on the
					// intent, so a later resume does not see the same caller again.
					activityName = callerName;
					
					if ( !callerName.equals("") ) {
						intent.putExtra("activity_name", "");
					}

					//**アプリ起動リクエスト**//
					sendGetRequestAppStart();

					//**端末キーの登録を行う**//
					if ( transfer == false ) {
						// Terminal registration repeats until it succeeds or RETRY_COUNT attempts
						// are made: after five failures count reaches 5 and the loop ends.
						String terminalKey;
						Boolean result;
						int count = 0;
						terminalKey = mJoshigeCommonIf.getTerminalKey();
						
						if( terminalKey != "" ){
							result = false;
							while( !result ){
								result = sendGetRequestTerminalRegist(terminalKey);
								
								count++; 
								//RETRY_COUNT回で処理終了
								if( RETRY_COUNT <= count ){
									result = true;
								}
							}
						}else{
							isJoshigeAsyncTask = false;
						}
					}
				}catch(Exception e){
					;
				}
			}
			return 0L;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
	    protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Popup banners are requested only when the screen was not opened from the banner screen,
		 * transfer mode is off and AttentionActivity allows it; PopupbannerActivity opens when
		 * popup ids are returned, and the flag is set back to true afterwards.
		 */
		@Override
		protected void onPostExecute(Long result) {
			if ( asyncMode == JSG_ASYNC_MODE_APP_START ) {

				//ポップアップバナーの取得を行う
				if ( !activityName.equals("popupBanner") && !transfer && AttentionActivity.isDisplayPopupView ) {
					if(mJoshigeCommonIf.checkPopupBannerRead()){
						new PopUpRequestTask().execute(new TaskDelegate<Void>() {
							@Override
							public void onCompleted(Void response) {
								// ポップアップ処理
								if (!mJoshigeCommonIf.getPopupIds().equals("")) {
									Intent intent = new Intent(WebviewActivity.this, PopupbannerActivity.class);
									intent.putExtra("activity_name", "webview");
									startActivity(intent);
								}
							}
						});
					}
				}

				AttentionActivity.isDisplayPopupView = true;
			}
		}

		/**
		 * GETs the platform app-start URL with the WebView's cookies, saves the returned callback
		 * URL, and stores the returned sns_id only when no sns id is stored yet.
		 */
		protected void sendGetRequestAppStart() {

			String appStartUrl = jsgPfUrl + getString(R.string.jsg_app_start_url) + appId;
			HttpGet httpget = new HttpGet(appStartUrl);
			String snsId = "";
			String status_line ;
			String httpUserAgent = mJoshigeCommonIf.getUA();

			//** タイムアウト設定 **//
			DefaultHttpClient client = new DefaultHttpClient();

			HttpParams httpParameters = client.getParams();
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// 接続のタイムアウト
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// データ取得のタイムアウト
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpParameters.setParameter("http.useragent", httpUserAgent);
			
			CookieManager cookieManager = CookieManager.getInstance();
			httpget.setHeader("Cookie", cookieManager.getCookie(appStartUrl));

			BufferedReader reader = null;
			InputStream in = null;
			InputStreamReader inReader = null;

			try {
				//** サーバに接続 **//
				HttpResponse response = client.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				int status = statusLine.getStatusCode();

				if(status >= HttpStatus.SC_BAD_REQUEST){
					return;
				}

				//** 情報取得 **//
				HttpEntity entity = response.getEntity();
				in = entity.getContent();

				inReader = new InputStreamReader(in);
				reader   = new BufferedReader(inReader);
				StringBuilder stringBuilder = new StringBuilder() ;

				String line = null;

				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line) ;
				}

				String body = stringBuilder.toString();

				// sns_id is kept; log_flag is read and discarded.
				status_line = mJoshigeCommonIf.get_json_parameter(body, "sns_id");
				mJoshigeCommonIf.get_json_parameter(body, "log_flag");
				snsId  = status_line ;

				String call_back = mJoshigeCommonIf.get_json_parameter(body, "call_back");
				mJoshigeCommonIf.saveCallbackUrl(call_back);

				mJoshigeCommonIf.loadAppStartData();

				String existing_sns_id = mJoshigeCommonIf.getAppSnsId();
				String app_start_time = mJoshigeCommonIf.getAppStartTime();
				// Only the first successful app start records an sns id; later responses leave the
				// stored one untouched.
				if (existing_sns_id.equals("")) {
					mJoshigeCommonIf.setAppSnsId(snsId);
					mJoshigeCommonIf.setAppStartTime(app_start_time);
					mJoshigeCommonIf.saveAppStartData();
				}

			} catch (Exception e) {

			} finally {
				isJoshigeAsyncTask = false;
				try {
					if ( reader != null )
						reader.close();
					if ( in != null )
						in.close();
					if ( inReader != null )
						inReader.close();
				} catch (IOException e) {
				}
				client.getConnectionManager().shutdown();
			}
		}

		/**
		 * POSTs the terminal key, app id and VLink unique id; with redirects unhandled, the
		 * Location header is read directly and the response body is drained unused.
		 */
		protected Boolean sendGetRequestTerminalRegist(String terminalKey) {
			Boolean result = false;
			//**投げるURLを設定 **//
			String requestURL = jsgPfUrl + getString(R.string.terminal_regist_request_url);

			HttpPost httppost = new HttpPost(requestURL);

			String httpUserAgent = mJoshigeCommonIf.getUA();
			
			// Send POST request
			//** タイムアウト設定 **//  
			DefaultHttpClient client = new DefaultHttpClient();
			
			HttpParams httpParameters = client.getParams();
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// 接続のタイムアウト  
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);  
			// データ取得のタイムアウト  
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpParameters.setParameter("http.useragent", httpUserAgent);

			// Cookie追加
			CookieManager cookieManager = CookieManager.getInstance();
			httppost.setHeader("Cookie", cookieManager.getCookie(requestURL));

			//POST送信項目
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("terminal_key", terminalKey));
			nameValuePair.add(new BasicNameValuePair("app_id", appId));
			nameValuePair.add(new BasicNameValuePair("vlink_key", VLinkHelper.getUniqueID()));

			try {
				//HttpPostにEntityを設定することでリクエストボディを送信することができる
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}


			BufferedReader reader = null;
			InputStream in = null;
			InputStreamReader inReader = null;
			
			 try {
				 
				 //** サーバに接続 **//  
	        	HttpResponse response = client.execute(httppost);
	        	StatusLine statusLine = response.getStatusLine();
	        	int status = statusLine.getStatusCode();
	        	
	        	if(status >= HttpStatus.SC_BAD_REQUEST){
	        		return false;
	        	}

	        	HttpEntity entity = response.getEntity();
	    		in = entity.getContent();

	    		inReader = new InputStreamReader(in);
				reader   = new BufferedReader(inReader);

	            String line = null;

	            // レスポンスボディは読み捨てる
	            while ((line = reader.readLine()) != null) {
	            }

	            Header[] hs = response.getHeaders("location");
	            String location = "";
	            if ((hs != null) && (hs.length > 0)) {
	            	location = hs[0].getValue();
	            	// After the response prefix is removed, success needs the remainder to start
	            	// with "status=" and have "0" as its eighth character: "status=0&..." is true,
	            	// "status=1" is false, and a bare "status=" throws in substring and ends as
	            	// false.
	            	location = location.replace(getString(R.string.terminal_regist_response_url), "");
	            	
	            	//** status=の次の1文字が0なら登録成功 **//
	            	if (location.startsWith("status=") && location.substring(7, 8).equals("0")) {
	    				result = true;
	    			} else {
	    				result = false;
	    			}
	            }
	            
			} catch (Exception e) {
				result = false;
			} finally {
				isJoshigeAsyncTask = false;
				try {
					if ( reader != null ) 
						reader.close();
					if ( in != null ) 
						in.close();
					if ( inReader != null ) 
						inReader.close();
				} catch (IOException e) {
				}
				client.getConnectionManager().shutdown();
			}
			return result;
		}
	}
	
	/**
	 * Requests the site's next charge URL in the background, then on the UI thread passes the body
	 * to chargeNotice: 1 restarts the charge flow, 2 shows the error dialog and 3 the restart
	 * confirmation.
	 */
	public class SiteChargeAsyncTask extends AsyncTask<String, Integer, Long> {

		String defaultUserAgent;
		String chargeResponseData = "";

		public SiteChargeAsyncTask(String httpUserAgent){
			this.defaultUserAgent = httpUserAgent;
		}

		@Override
		protected Long doInBackground(String... params) {
			chargeResponseData = sendGetChargeSiteRequest();
			return 0L;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {

			switch(mJoshigeChargeIf.chargeNotice(chargeResponseData)){
			case 1:
				retryProcess = true;
				startJsgChargeFlow();
				break;

			case 2:
				errorComfirmDialog();
				break;

			case 3:
				reStartComfirmDialog();
				break;
			}
		}

		/**
		 * An empty next URL returns "" without a request; statuses of 400 and above and any
		 * exception also leave the body empty.
		 */
		protected String sendGetChargeSiteRequest() {

			BufferedReader reader = null;
			InputStream in = null;
			InputStreamReader inReader = null;
			String body = "";

			String requestURL = getResponseNextUrl();

			if (requestURL.equals("")) {
				return "";
			}

			HttpGet httpget = new HttpGet(requestURL);

			String httpUserAgent = defaultUserAgent + mJoshigeCommonIf.getUA();

			DefaultHttpClient client = new DefaultHttpClient();

			HttpParams httpParameters = client.getParams();
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// 接続のタイムアウト
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// データ取得のタイムアウト
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpParameters.setParameter("http.useragent", httpUserAgent);

			CookieManager cookieManager = CookieManager.getInstance();
			httpget.setHeader("Cookie", cookieManager.getCookie(requestURL));

			try {
				HttpResponse response = client.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				int status = statusLine.getStatusCode();

				if(status >= HttpStatus.SC_BAD_REQUEST){
					return body;
				}

				HttpEntity entity = response.getEntity();
				in = entity.getContent();

				inReader = new InputStreamReader(in);
				reader   = new BufferedReader(inReader);
				StringBuilder stringBuilder = new StringBuilder() ;

				String line = null;

				while ((line = reader.readLine()) != null) {
					// Lines are joined with CRLF and those are stripped below, so the result is
					// the lines concatenated.
					stringBuilder.append(line + "\r\n") ;
				}

				body = stringBuilder.toString();
				body = body.replace("\r\n", "");

			} catch (Exception e) {
				;
			} finally {
				isSiteAsyncTask = false;
				try {
					if ( reader != null )
						reader.close();
					if ( in != null )
						in.close();
					if ( inReader != null )
						inReader.close();
				} catch (IOException e) {
				}
				client.getConnectionManager().shutdown();
			}
			return body;
		}

		/**
		 * Appends send_data with the URL-encoded site parameters, using "&" when the next URL
		 * already has a query and "?" otherwise: a URL ending in "next?x=1" gets "&send_data=...",
		 * and one ending in "next" gets "?send_data=...". Any other failure returns "", which
		 * skips the request.
		 */
		private String getResponseNextUrl() {
			String param = "";
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(mJoshigeChargeIf.getResponseNextUrl());
				Uri data = Uri.parse(mJoshigeChargeIf.getResponseNextUrl());
				String query = data.getQuery();
				if(query != null){
					sb.append("&");
				}else{
					sb.append("?");
				}
				param = URLEncoder.encode(mJoshigeChargeIf.returnSiteParamList(), "utf-8");
				sb.append("send_data="+param);
				return new String(sb);

			} catch (UnsupportedEncodingException e) {
				sb.append("send_data="+param);
				return new String(sb);
			} catch (Exception e) {
				return "";
			}
		}
	}


	/**
	 * Only SITE_ASYNC_MODE_AD_ID does any work; a successful registration is persisted, and a
	 * failed one stays unsaved so a later site page tries again.
	 */
	public class SiteAsyncTask extends AsyncTask<String, Integer, Long> {

		int asyncMode;
		String defaultUserAgent;
		String pageUrl;

		public SiteAsyncTask(int asyncMode, String httpUserAgent, String pageUrl){
			this.asyncMode = asyncMode;
			this.defaultUserAgent = httpUserAgent;
			this.pageUrl = pageUrl;
		}

		@Override
		protected Long doInBackground(String... params) {

			if ( SITE_ASYNC_MODE_AD_ID == asyncMode ) {

				Boolean result = false;
				try {
					result = sendGetRequestAdIdRegist();
					if (result) {
						//広告ID登録結果を保持
						saveAdIdResistResult(result);
					}
				} catch (Exception e) {
				}
			}
			return 0L;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {

		}

		/**
		 * Builds the query from four parameter name resources followed by the sns id, VLink accd,
		 * VLink unique id and app start time, and reports success only when the JSON result is
		 * "1".
		 */
		protected Boolean sendGetRequestAdIdRegist() {

			Boolean result = false;

			mJoshigeCommonIf.loadAppStartData();

			// パラメータ作成
			StringBuilder sb = new StringBuilder();

			// sns_id
			sb.append(getString(R.string.ad_id_regist_param_sns_id) + mJoshigeCommonIf.getAppSnsId());

			// ad_id
			sb.append("&" + getString(R.string.ad_id_regist_param_ad_id) + VLinkHelper.getVLinkAccd());

			// terminal_key
			sb.append("&" + getString(R.string.ad_id_regist_param_terminal_key) + VLinkHelper.getUniqueID());

			// install_date
			sb.append("&" + getString(R.string.ad_id_regist_param_install_date) + mJoshigeCommonIf.getAppStartTime());

			//投げるURLを設定
			String requestURL = siteUrl + getString(R.string.ad_id_regist_request_url) + sb.toString();

			HttpGet httpget = new HttpGet(requestURL);

			String httpUserAgent = defaultUserAgent + mJoshigeCommonIf.getUA();

			DefaultHttpClient client = new DefaultHttpClient();

			HttpParams httpParameters = client.getParams();
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
			// 接続のタイムアウト
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// データ取得のタイムアウト
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpParameters.setParameter("http.useragent", httpUserAgent);

			CookieManager cookieManager = CookieManager.getInstance();
			httpget.setHeader("Cookie", cookieManager.getCookie(requestURL));

			BufferedReader reader = null;
			InputStream in = null;
			InputStreamReader inReader = null;

			try {
				HttpResponse response = client.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				int status = statusLine.getStatusCode();

				if(status >= HttpStatus.SC_BAD_REQUEST){
					return false;
				}

				HttpEntity entity = response.getEntity();
				in = entity.getContent();

				inReader = new InputStreamReader(in);
				reader   = new BufferedReader(inReader);
				StringBuilder stringBuilder = new StringBuilder() ;

				String line = null;

				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\r\n") ;
				}

				String body = stringBuilder.toString();
				body = body.replace("\r\n", "");

				String status_res = mJoshigeCommonIf.get_json_parameter(body, AD_ID_REGIST_PARAM_RESULT);

				if ( status_res.equals("1") ) {
					result = true;
				}

			} catch (Exception e) {
				;
			} finally {
				isSiteAsyncTask = false;
				try {
					if ( reader != null )
						reader.close();
					if ( in != null )
						in.close();
					if ( inReader != null )
						inReader.close();
				} catch (IOException e) {
				}
				client.getConnectionManager().shutdown();
			}
			return result;
		}


		/**
		 * commit writes the preference synchronously, on the task's background thread here.
		 */
		private void saveAdIdResistResult(boolean result) {

			// SharedPreferencesのインスタンスを取得
			SharedPreferences sp = getSharedPreferences(getString(R.string.preference_name_ad_id_regist), MODE_PRIVATE);

			// 値を入れる
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(getString(R.string.preference_key_ad_id_regist_result), result);

			// 値を書き込む
			editor.commit();
		}
	}


    /**
     * Page-lifecycle and navigation hooks that drive loading UI, registrations, charge handling
     * and error recovery for the WebView.
     */
    class CustomWebViewClient extends WebViewClient {
        public CustomWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Runs before each page loads: loading cover, service check, cookie restore, loading
         * indicator, ad event, site-page registrations, charge resume, top-page detection and
         * native-app controllers.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            final Uri uri = Uri.parse(url);

            {
                // The cover is skipped when the URL carries noLoadingCoverFlag=1 or the cover is
                // already showing.
                String noLoadingCoverFlag = uri.getQueryParameter("noLoadingCoverFlag");
                if (null != loadingViewHelper && (!loadingViewHelper.isLoadingViewVisible())
                        && (noLoadingCoverFlag == null || !noLoadingCoverFlag.equals("1"))) {
                    loadingViewHelper.showLoadingViewLayout();
                }
            }

            {
                // sns_idが未取得なら読み込んでからサービスチェックを行う
                if (StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
                    // The sns id is read from storage first if needed, so the service check
                    // receives a stored id.
                    mJoshigeCommonIf.loadAppStartData();
                }

                JsgServiceCheck serviceCheck = App.getJsgServiceCheck();
                String userAgentString = webView.getSettings().getUserAgentString();
                serviceCheck.serviceCheck(WebviewActivity.this, userAgentString, mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface (){
                    @Override
                    public void onCompleteCheck() {
                    }
                });
            }

            // A redirected transfer start page stops here, before cookies, UI and registrations.
            if (checkExceptionalTransition(url)) return;
            loadCookie(url);
            if (ErrorFlag) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }

            setLoadingButton();

            if (getString(R.string.advertisement_flag).equals("0") ) {
                new AdvHelper().registerUserEvent(url);
            }

            // Site pages start FCM token registration once an sns id is stored, and ad-id
            // registration when the VLink accd, sns id and start time are all non-empty, no site
            // task is running and no success is saved.
            if (UriWrapper.containsPath(url, siteUrl)) {

                String ver = VLinkHelper.getVLinkAccd();

                mJoshigeCommonIf.loadAppStartData();
                String existing_sns_id = mJoshigeCommonIf.getAppSnsId();
                String app_start_time  = mJoshigeCommonIf.getAppStartTime();
                if ( existing_sns_id.equals("") ) {
                } else {
                    FCMTokenRegisterTask fcmTokenRegisterTask = new FCMTokenRegisterTask();
                    fcmTokenRegisterTask.execute();
                }
                if ( !(ver.equals("") || existing_sns_id.equals("") || app_start_time.equals(""))) {
                    if (!isSiteAsyncTask && !checkAdIdRegist()) {
                        isSiteAsyncTask = true;
                        String httpUserAgent = webView.getSettings().getUserAgentString();
                        new SiteAsyncTask(SITE_ASYNC_MODE_AD_ID, httpUserAgent, "").execute("");
                    }
                }
                LocalNotificationSetting localSetting = LocalNotificationSetting.getInstance();
                // Local notifications are scheduled from the URL only while the local push setting
                // is valid.
                if (localSetting.isValid()) {
                    // ローカルプッシュ設定有効の場合はURLから設定する
                    LocalNotificationSetterFromUrl setter = new LocalNotificationSetterFromUrl();
                    setter.setLocalPush(url);
                }

                // A pending purchase prompts completion when the user reaches the shop or purchase
                // history page.
                if (mJoshigeChargeIf.isPending() && (UriWrapper.containsPath(url, getString(R.string.shop_url)) ||
                        UriWrapper.containsPath(url, getString(R.string.purchasehistory_url)))) {
                    showRestartPendingPurchaseDialog();
                }
            }

            // リクエストURLが残っている状態でコンテンツトップ、またはマイページに来た場合の処理
            if (((!incompleteSettlementing) && UriWrapper.containsPath(url, topUrl))
                    || UriWrapper.containsPath(url, siteUrl + getString(R.string.mypage_url))) {
                // A saved request URL is resumed on the top page, unless a resume is already
                // running, and on the my-page path in any case: the resume flag is set, the store
                // counter reset and the result handled like an intercepted charge URL.
                if (!mJoshigeChargeIf.loadRequestUrl().equals("")) {
                    incompleteSettlementing = true;
                    googleConnectionCount = 0;

                    switch (mJoshigeChargeIf.handlingJsgUrl(mJoshigeChargeIf.loadRequestUrl())) {
                        case 1:
                            startJsgChargeFlow();
                            break;

                        case 2:
                            errorComfirmDialog();
                            break;

                        case 3:
                            reStartComfirmDialog();
                            break;
                    }
                }
            }

            // Both the contents top path and a view=touch query mark the page as the site top for
            // the quit dialog.
            String viewParam = uri.getQueryParameter("view");
            if (UriWrapper.containsPath(url, siteUrl + getString(R.string.contents_top_url)) || "touch".equals(viewParam)) {
                // サイトトップでは戻るキーで終了確認ダイアログを出す
                isSiteTopUrl = true;
            } else {
                isSiteTopUrl = false;
            }

            // Exceptions from the native-app controller are ignored so page loading continues.
            try {
                WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                WebServiceController controller = factory.createFromNativeApp(webView);
                if (controller != null) {
                    controller.run();
                }
            } catch (Exception ex) {
                if (!StringUtils.isEmpty(ex.getMessage())){
                    ex.getMessage();
                }
            }
        }

        /**
         * Tried in order: platform charge URLs, link_key URLs, app-call controllers, the transfer
         * start response and mail URLs; returning false lets the WebView load anything else.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mJoshigeChargeIf.checkJsgUrl(url)) {
                // A new charge URL gives the store reconnection counter a fresh five attempts.
                googleConnectionCount = 0;

                 if (url.startsWith("http://joshige/chargeRequest?send_data=")) {
                    if( url.indexOf("?") != -1 ){
                        int position = url.indexOf("=") + 1;
                        String urlTemp = url.substring(position);
                        urlTemp = urlTemp.replace("_", "+");
                        // Invalid Base64 is ignored, while any other exception during decoding is
                        // rethrown as a RuntimeException.
                        try{
                           byte[] decodeByte = Base64.decode(urlTemp, Base64.NO_WRAP);
                           String retValue = new String(decodeByte);
                           retValue = retValue.replace("{", "");
                           retValue = retValue.replace("}", "");
                           retValue = retValue.replaceAll("\"", "");
                        }catch (IllegalArgumentException e) {
                        } catch(Exception e){
                           throw new RuntimeException(e);
                        }
                    }
                 }

                // Charge URLs are always consumed; handlingJsgUrl chooses between restarting the
                // flow, the error dialog and the restart confirmation.
                switch (mJoshigeChargeIf.handlingJsgUrl(url)) {
                    case 1:
                        retryProcess = true;
                        startJsgChargeFlow();
                        break;

                    case 2:
                        errorComfirmDialog();
                        break;

                    case 3:
                        reStartComfirmDialog();
                        break;
                }
                return true;
            } else if (url.startsWith(getString(R.string.link_key))) {

                // 別アプリ起動
                String cp = url.replace(getString(R.string.link_key), "");

                // Each key in the link remainder is read separately, so one link can launch an
                // app, open a scheme, save an image, open a browser and play the movie.
                String package_name = mJoshigeCommonIf.get_link_value(cp, getString(R.string.app_start_access_key));
                if (package_name != "") {
                    //アプリのパッケージを取得

                    try {
                        // An installed package is opened at its LogoActivity;
                        // NameNotFoundException sends the user to that package's store page
                        // instead.
                        getPackageManager().getApplicationInfo(package_name,
                                PackageManager.GET_META_DATA);
                        //別アプリ起動
                        Intent intent = new Intent();
                        String activityName = package_name + ".LogoActivity";
                        intent.setClassName(package_name, activityName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (PackageManager.NameNotFoundException e) {
                        // GooglePlayへ遷移
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                // The URL scheme opens through ACTION_VIEW in a new task; failures are ignored.
                String url_scheme = mJoshigeCommonIf.get_link_value(cp, getString(R.string.url_scheme_access_key));
                if (url_scheme != "") {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(url_scheme);
                        intent.setData(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                String uri_name = mJoshigeCommonIf.get_link_value(cp, getString(R.string.save_image_access_key));
                if (uri_name != "") {
                    new SaveImageAsyncTask(WebviewActivity.this, uri_name).execute();
                }

                String browser_name = mJoshigeCommonIf.get_link_value(cp, getString(R.string.web_access_key));
                if (browser_name != "") {
                    Uri loadUri = Uri.parse(browser_name);
                    Intent intent = new Intent(Intent.ACTION_VIEW, loadUri);
                    startActivity(intent);
                }

                // Any non-empty movie value plays the same bundled movie.
                String play_movie_name = mJoshigeCommonIf.get_link_value(cp, getString(R.string.play_movie));
                if (!StringUtils.isEmpty(play_movie_name)) {
                    PlayMovieManager manager = new PlayMovieManager(WebviewActivity.this, false);
                    manager.playMovie(R.raw.first_season_opmv, true);
                }
                return true;
            } else {
                // Any other URL is offered to the app-call controller: a created controller runs
                // and consumes the URL, a thrown exception also consumes it, and only a null
                // controller lets the checks below run.
                String url_replace = url;
                try {
                    // Parse url
                    Uri uri = Uri.parse(url_replace);
                    WebServiceControllerFactory factory = new WebServiceControllerFactory(uri);
                    WebServiceController controller = factory.createFromAppCall(webView);
                    if (controller != null) {
                        controller.run();
                        return true;
                    }
                } catch (Exception ex) {
                    //Do nothing
                    return true;
                }
            }

            // The transfer start response carries status, call_back and sns_id after its prefix;
            // status "0" completes the transfer and anything else offers a retry.
            if (url.startsWith(getString(R.string.jsg_transfer_start_response_url))) {
                String url_replace = url.replace(getString(R.string.jsg_transfer_start_response_url), "");
                String status = mJoshigeCommonIf.get_parameter(url_replace, "status");
                String call_back = mJoshigeCommonIf.get_parameter(url_replace, "call_back");
                String sns_id = mJoshigeCommonIf.get_parameter(url_replace, "sns_id");

                if (status.equals("0")) {
                    try {
                        call_back = URLDecoder.decode(call_back, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        ;
                    }

                    if (getString(R.string.advertisement_flag).equals("0")) {
                        new AdvHelper().registerInstall();
                    }

                    // The new sns id is stored with an empty start time, and the callback URL is
                    // saved both as the callback and as the WebView cookie source.
                    mJoshigeCommonIf.setAppSnsId(sns_id);
                    mJoshigeCommonIf.setAppStartTime("");
                    mJoshigeCommonIf.saveAppStartData();
                    VLinkHelper.accessVLinkAPI();

                    mJoshigeCommonIf.saveCallbackUrl(call_back);
                    mJoshigeCommonIf.saveWebviewCookie(call_back);

                    if (!isJoshigeAsyncTask) {
                        isJoshigeAsyncTask = true;
                        new CheckSessionAsyncTask().execute("");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
                    builder.setTitle("User Confirmation Complete");
                    builder.setMessage("Data Transfer Complete");
                    builder.setCancelable(false);
                    // Transfer mode ends before the dialog, so the start URL loaded by OK gets the
                    // normal footer and buttons.
                    transfer = false;
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl(mJoshigeCommonIf.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + appId);
                        }
                    });
                    AlertDialog errorAlert = builder.create();
                    errorAlert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this, R.style.AlertDialogStyle);
                    builder.setTitle("Confirmation Error");
                    builder.setMessage("Incorrect ID or Password. Retry?");
                    builder.setCancelable(false);
                    // YES reloads the transfer start page; NO clears cookies, tears down the
                    // WebView and returns to NonmemberActivity.
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrl(topUrl);
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CookieManager.getInstance().removeAllCookie();
                            if( isExistWebView() == false )
                                clearWebView();
                            Intent intent = new Intent(WebviewActivity.this, NonmemberActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog errorAlert = builder.create();
                    errorAlert.show();
                }

                return true;
            }

            // Mail URLs are handed to MailHelper instead of being loaded.
            if (mMailHelper.checkMailUrl(url)) {
                mMailHelper.startMail(url);
                return true;
            }
            return false;
        }

        /**
         * Runs after each page: hides the cover, scrolls to the top, records nowPageUrl, sets the
         * footer type from the URL, then unlocks the screen and enables the footer before the
         * page-specific checks.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //webviewの表示
            hideLoadingView();
            webView.scrollTo(0, 0);

            // Reloaded so the site callback URL compared below reflects the latest charge result.
            mJoshigeChargeIf.loadSiteResultData();

            String callbackUrl = mJoshigeChargeIf.getSiteCallBackUrl();

            nowPageUrl = url;
            FooterType.setFooterType(url);
            hideLockView();
            activeButton(true);

            // Maintenance pages leave every footer button disabled except support.
            if (UriWrapper.containsPath(url, jsgPfUrl + getString(R.string.maintenance_url))) {
                hideLockView();
                nonActiveButton(true);
            } else {
                // Because && binds tighter than ||, this matches either a URL under a non-empty
                // callback URL or any URL starting with the charge response error prefix.
                if ((!callbackUrl.equals("")) && UriWrapper.containsPath(url, callbackUrl) || url.startsWith("http://joshige/charge/chargeResponseError")) {
                    hideLockView();
                    activeButton(false);
                    // Codes 0 and 1 show no dialog. Code 7 points the Information button at
                    // billing help, code 60 shows the on-hold text, and any other code shows the
                    // billing error; the code is reset to 0 right after posting, so each code is
                    // shown once.
                    if (chargeErrorReponseCode != 0) {
							if (chargeErrorReponseCode != 1) {
								WebviewActivity.this.runOnUiThread(new Runnable() {
									public void run() {

										if (chargeErrorReponseCode == 7) {
											contactUrl = jsgPfUrl + getString(R.string.jsg_billing_help_url) + appId;
										} else {
											contactUrl = getContactUrl();
										}

										String title;
										String message;
										if (chargeErrorReponseCode == 60) {
											title = "The purchase process is on hold.";
											message = "Please try again after the purchase has been approved.";
										} else {
											title = "Billing Error";
											message = "Unable to Make Additional Purchase.\nPlease refer to the FAQ/Help section and open a support inquiry for further assistance.";
										}

										AlertDialog.Builder dialog = new AlertDialog.Builder(WebviewActivity.this);
										dialog.setTitle(title);
										dialog.setMessage(message);
										dialog.setCancelable(false);
										dialog.setPositiveButton("Information", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												loadUrl(contactUrl);
											}
										});
										dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										dialog.show();
									}
								});
								//エラー表示後は初期化
								chargeErrorReponseCode = 0;
							}
						}
                } else if (UriWrapper.containsPath(url, siteUrl)) {
                    // The timeout check needs an earlier site load, because 0 means none; the
                    // timestamp is refreshed on every site page.
                    if (0 < lastSiteLoadTime && mJoshigeCommonIf.isOverSessionTime(lastSiteLoadTime)) {
                        OverSessionTimeDialog dialog = new OverSessionTimeDialog(App.getActivity(), new OverSessionDialogDelegate() {

                            @Override
                            public void onClickPositiveButton() {
                                WebviewActivity.this.loadUrl(topUrl);
                            }
                        });
                        dialog.show();
                    }
                    lastSiteLoadTime = System.currentTimeMillis();
                }
            }

            // The WebView stays hidden while a network error is pending.
            if (ErrorFlag) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }

            // Restores the half-transparent gray backdrop after a not-found recovery and clears
            // the flag so the back key works again.
            if (NotFoundErrorFlag) {
                menupopbackView.setVisibility(View.GONE);
                menupopbackView.setBackgroundColor(Color.argb(127,128,128,128));
                NotFoundErrorFlag = false;
            }
        }

        /**
         * Timeout, connect and host lookup errors set ErrorFlag and show the network dialog.
         * Unknown and redirect-loop errors raise a transparent touch-blocking backdrop, set
         * NotFoundErrorFlag and go back, or reload the rebuilt start URL when there is no history;
         * other codes are ignored.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String descripzion, String failingUrl) {

            if (errorCode == WebViewClient.ERROR_TIMEOUT
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                ErrorFlag = true;
                onNetworkErrorDialog();
            } else if (errorCode == WebViewClient.ERROR_UNKNOWN
                    || errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                menupopbackView.setBackgroundColor(Color.argb(0,128,128,128));
                menupopbackView.setVisibility(View.VISIBLE);
                NotFoundErrorFlag = true;
                // Page Not Found

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    topUrl = mJoshigeCommonIf.getStartUrl() + "?" + getString(R.string.jsg_access_param_app_id) + appId;
                    loadUrl(topUrl);
                }
            }
        }

        /**
         * Outside transfer mode, reaching the transfer start request page is undone with goForward
         * and reported as true so onPageStarted stops early.
         */
        private boolean checkExceptionalTransition(String url) {

            if (transfer == false && UriWrapper.containsPath(url, jsgPfUrl + getString(R.string.jsg_transfer_start_request_url) + appId)) {
                webView.goForward();
                return true;
            }

            return false;
        }
    }
}
