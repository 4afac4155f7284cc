/*
 * Runs one Google Play billing step for the caller and returns the outcome through setResult
 * before finishing. On resume it shows a spinner, starts a 10-second timeout and sets up
 * IabHelper. When setup completes, the restart flag or the saved action code chooses between a buy
 * flow, a consume flow or an immediate finish. The purchase result comes back in onActivityResult
 * under request code 1, the same value passed to startBuyFlow. Each path writes the action code,
 * response code, purchase data and signature through JsgChargeHelper, and shares state with the
 * web view screen through static fields on WebviewActivity.
 */
package com.renralia.joshige.tenka.en;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.common.logging.answers.AnswersLog;
import com.renralia.joshige.tenka.en.util.IabHelper;
import com.renralia.joshige.tenka.en.util.IabPurchase;
import com.renralia.joshige.tenka.en.util.IabResult;
import com.renralia.joshige.tenka.en.util.JsgChargeHelper;
import com.renralia.joshige.tenka.en.util.JsgLogHelper;
import com.renralia.joshige.tenka.en.util.ResGetter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChargeActivity extends BaseActivity {
	/** Google課金関連 ＲｅｓｐｏｎｓｅＣｏｄｅ */
	public static final int RESPONSE_RESULT_BLANK = -1; /** 全てがRESULT_OKになる場合がある為、初期定義とする*/
	public static final int RESPONSE_RESULT_OK = 0; /** 成功*/
	public static final int RESPONSE_RESULT_USER_CANCELED = 1; /** ユーザがキャンセル*/
	public static final int RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2; /** ネットワーク接続切断*/
	public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; /** BillingAPIバージョン非対応*/
	public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; /** 商品がサーバー上で購入不可*/
	public static final int RESPONSE_RESULT_DEVELOPER_ERROR = 5; /** 不正なAPIリクエスト*/
	public static final int RESPONSE_RESULT_ERROR = 6; /** 不明なエラー発生*/
	public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; /** 消費されていないアイテムが存在*/
	public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8; /** 指定したアイテムを持ってないのに消費しようとした場合*/

    /**
     * Static and shared across instances; onCreate loads it from the charge helper, and
     * onActivityResult overwrites it with the code returned by the purchase screen.
     */
    public static int responseCode = RESPONSE_RESULT_OK;

    private JsgChargeHelper mJoshigeChargeIf;
    private JsgLogHelper mJoshigeLogIf;
    /**
     * Set once a purchase response has arrived, so the onResume that follows the purchase screen
     * does not run billing setup again.
     */
    private boolean mResponseFlag;
    /**
     * Set when setup finishes; together with mResponseFlag it keeps onResume from creating a
     * second helper and spinner.
     */
    private boolean mSetUpFlag;
    /**
     * Read from the starting intent; when true, setup looks for an owned product instead of using
     * the saved action.
     */
    private boolean mIsRestartIncompletePurchase;
    private ProgressDialog dialog;
    private Timer mTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        String jsgPfUrl;
        String appId;
		// A debug_flag of "1" selects the test URL and the test app ID; any other value selects
		// the production ones.
		if(getString(R.string.debug_flag).equals("1")){
	    	jsgPfUrl = getString(R.string.joshige_test_url);
        }else{
	    	jsgPfUrl = getString(R.string.joshige_url);
        }
		if(getString(R.string.debug_flag).equals("1")){
			appId = getString(R.string.test_app_id);
		}else{
			appId = getString(R.string.app_id);
		}

        mSetUpFlag = false;
        mResponseFlag = false;
		mJoshigeChargeIf = new JsgChargeHelper(this, appId, getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
		mJoshigeLogIf = new JsgLogHelper(this, appId, getString(R.string.advertisement_flag), getString(R.string.advertisement_type));

		responseCode = mJoshigeChargeIf.getResponseCode();

        Intent intent = getIntent();
        mIsRestartIncompletePurchase = intent.getBooleanExtra("isRestartIncompletePurchase",false);
    }

    protected void onResume() {
        super.onResume();
    	// onResume also runs when the purchase screen closes, so these flags are what keep setup
    	// to a single run.
    	if (!mSetUpFlag && !mResponseFlag) {
    		setupBilling();
    	}
    	WebviewActivity.startNotify = false;
    }

    protected void onDestroy() {
    	super.onDestroy();

    	tearDownBilling();

        // Cancelling here keeps the pending timeout task from calling finish on an activity that
        // has already been destroyed.
        timerCancel();
    }

    private void timerCancel() {
    	if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
    }

    private void timeSchedule() {
        // Any earlier timer is cancelled first, so at most one timeout is pending, and it fires
        // after 10000 ms.
        timerCancel();
		mTimer = new Timer();
		mTimer.schedule(new ChargeTimerTask(), 10000);
    }

    /**
     * Timeout path, run on the Timer's thread if setup has not finished in time. With charge info
     * id 42, the message becomes "An error has occured.(-42)". It then clears the request URL,
     * resets the action to 0, saves, and returns RESULT_CANCELED.
     */
    class ChargeTimerTask extends TimerTask {
    	@Override
    	public void run() {
	    	mJoshigeLogIf.StartHelperTimer();
    		WebviewActivity.chargeErrorMessage = "An error has occured.(-" + mJoshigeChargeIf.getChargeInfoId() + ")";
    		WebviewActivity.incompleteSettlementing = false;
			mJoshigeChargeIf.saveRequestUrl("");
    		mJoshigeChargeIf.setAction(0);
        	mJoshigeChargeIf.saveData();
        	mJoshigeChargeIf.saveSiteResultData();
    		setResult(Activity.RESULT_CANCELED, null);
    		finish();
    	}
    }

    private void setupBilling() {
    	// tell them, we're starting setup
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Processing...");
        dialog.show();

		timeSchedule();

        // create the helper, passing it our context
        mBillingHelper = new IabHelper(this);
        mBillingHelper.setHelperStepProgress("new IabHelper");

        // enable debug logging only for debug builds
        if(getString(R.string.debug_flag).equals("1")){
        	mBillingHelper.enableDebugLogging(true);
        }else{
        	mBillingHelper.enableDebugLogging(false);
        }

        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				mBillingHelper.setHelperStepProgress("onIabSetupFinished");

				// The timer is cancelled before anything else, so the timeout task cannot also
				// finish the activity once setup has completed.
				timerCancel();
		    	mSetUpFlag = true;
		    	dialog.cancel();

		    	if (mIsRestartIncompletePurchase) {
                    String item = getIncompleteItem(mBillingHelper);
		    		if (!item.isEmpty()) {
		    			mJoshigeChargeIf.setProductId(item);
                        startBuyFlow();
		    		} else {
                        finishAfterShowDialogMessage("No interrupted/incomplete purchases.");
		    		}

					// Logged on both branches; the item is an empty string when nothing owned was
					// found.
					AnswersLog.logPurchaseRestartIncomplete(item);
		    	} else {
		    		// Action 1 buys and action 4 consumes; any other value finishes without
		    		// calling setResult.
		    		switch (mJoshigeChargeIf.getAction()) {
		    		case 1:
		    			startBuyFlow();
		    			break;
		    		case 4:
		    			startConsumeFlow();
		    			break;
		    		default:
		    			finish();
		    			break;
		    		}
		    	}
			}
        });
    }

    private IabHelper mBillingHelper;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
    new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabPurchase item_info, IabResult result) {
			// The helper is null after tearDownBilling, so a late callback stops here.
			if (mBillingHelper == null) return;

	    	if (result.isFailure()) {
	    	}
		}
    };

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(IabPurchase purchase, IabResult result) {
            // A failed consume leaves the stored data unchanged; success saves action 5.
            if (result.isFailure()) {
                setResult(Activity.RESULT_CANCELED, null);
            } else {
        	    mJoshigeChargeIf.setAction(5);
            	mJoshigeChargeIf.saveData();
            	mJoshigeChargeIf.saveSiteResultData();
                setResult(Activity.RESULT_OK, null);
            }
			finish();
        }
    };

    private void tearDownBilling() {
        if (mBillingHelper != null)
        	mBillingHelper.dispose();
        // The field is nulled whether or not it was set, so the listener's null check sees that
        // teardown has happened.
        mBillingHelper = null;
    }

    protected void startBuyFlow() {
		// 既に購入済みのアイテムがあれば購入情報を保存して終了する
	    IabHelper labHelper = mBillingHelper;
        // A non-null result means the current product is already owned, so the stored purchase is
        // returned instead of buying again.
        IabPurchase labPurchase = labHelper.checkPurchasedItem(mJoshigeChargeIf.getProductId());
		if(labPurchase != null) {
			// Response OK is recorded only when the purchase data is non-empty, but action 2 and
			// the data are saved in both cases.
			if (!labPurchase.getPurchaseData().equalsIgnoreCase("")) {
	    		mJoshigeChargeIf.setResponseCode(ChargeActivity.RESPONSE_RESULT_OK);
    	    	mJoshigeChargeIf.saveResponseData();
			}
		    mJoshigeChargeIf.setAction(2);
		    mJoshigeChargeIf.setItemType("inapp");
    	    mJoshigeChargeIf.setPurchaseDate(labPurchase.getPurchaseData());
			mJoshigeChargeIf.setSignatureData(labPurchase.getSignatureData());
	    	mJoshigeChargeIf.saveData();
	    	mJoshigeChargeIf.saveSiteResultData();
            setResult(Activity.RESULT_OK, null);
            finish();
		} else {
	    	// When a settlement is still marked as pending, the buy is cancelled and state is
	    	// reset to action 0. The toast appears only when retryMessage is set and the stored
	    	// response code is 0 (RESPONSE_RESULT_OK).
	    	if (WebviewActivity.incompleteSettlementing) {
				if (WebviewActivity.retryMessage) {
					if (mJoshigeChargeIf.getResponseCode() == 0) {
				        Toast toast = Toast.makeText(getApplicationContext(), "Processing Cancelled.", Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
					}
				}
		    	WebviewActivity.incompleteSettlementing = false;
				mJoshigeChargeIf.saveRequestUrl("");
		    	mJoshigeChargeIf.setAction(0);
		    	mJoshigeChargeIf.saveData();
		    	mJoshigeChargeIf.saveSiteResultData();
		    	setResult(Activity.RESULT_CANCELED, null);
		    	finish();
				return;
			} else {
		    	mJoshigeLogIf.ChargeStartHistory();
			}
		}
		// Set before launching the purchase, so a later call that finds a pending settlement shows
		// the cancellation toast.
		WebviewActivity.retryMessage = true;
        Activity context = this;
    	mBillingHelper.startBuyFlow(context, mJoshigeChargeIf.getProductId(), "inapp", 1, mPurchaseFinishedListener, mJoshigeChargeIf.getChargeInfoId());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The purchase screen was launched with request code 1, so any other request code is
    	// ignored.
    	if (1 == requestCode) {
    		// With no result intent, the activity finishes without setting a result.
    		if (null == data) {
    			finish();
    		} else {
    			// 購入情報をインテントに保存して終了
    			responseCode = data.getIntExtra("RESPONSE_CODE", 0);

    	    	mJoshigeChargeIf.setResponseCode(responseCode);
    	    	mJoshigeChargeIf.saveResponseData();

    	    	// Copied into WebviewActivity so the web screen can show the error for this code.
    	    	WebviewActivity.chargeErrorReponseCode = responseCode;
    	    	mResponseFlag = true;

    			mJoshigeChargeIf.setAction(2);
    			// The item type is read from an extra whose key is "inapp".
    			mJoshigeChargeIf.setItemType(data.getStringExtra("inapp"));
    			mJoshigeChargeIf.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
    			mJoshigeChargeIf.setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
    			mJoshigeChargeIf.saveData();
    			mJoshigeChargeIf.saveSiteResultData();

    			// The product id is added under the key held in the product_id string resource, so
    			// the caller knows which item was bought.
    			data.putExtra(getString(R.string.product_id), mJoshigeChargeIf.getProductId());
        		setResult(Activity.RESULT_OK, data);
        		finish();
    		}
    	}
    }

	// any response code other than 1 counts as a tap on the purchase button
	public static Boolean isTappedPurchaseButton(int responseCode){
		// For example, RESPONSE_RESULT_USER_CANCELED (1) yields false, while RESPONSE_RESULT_OK
		// (0) and every error code yield true.
		return (responseCode != 1);
	}

	protected void startConsumeFlow() {
		IabPurchase item_info = null;
		try {
			// Rebuilds the purchase from the saved purchase data and signature; if that JSON fails
			// to parse, JSONException is thrown and the activity is cancelled.
			item_info = new IabPurchase("inapp", mJoshigeChargeIf.getPurchaseDate(), mJoshigeChargeIf.getSignatureData());
			item_info.getItemId();
		} catch (JSONException e) {
	    	setResult(Activity.RESULT_CANCELED, null);
	    	finish();
		}
		mBillingHelper.consumeAsync(item_info, mConsumeFinishedListener);
	}

	private String getIncompleteItem(IabHelper labHelper) {
	    // Checks product_id_1 through product_id_N, where N is the product_quantity resource. For
	    // example, with N = 3 and only product_id_2 owned, it returns product_id_2's id; when none
	    // are owned, it returns "".
	    for (int i = 1; i <= ResGetter.getInteger("product_quantity"); i++) {
	    	String productId = ResGetter.getStr("product_id_" + String.valueOf(i));
	        IabPurchase purchase = labHelper.checkPurchasedItem(productId);
	        if (purchase != null) return productId; 
	    }
	    return "";
    }

	private void finishAfterShowDialogMessage(String message) {
		// create an alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);

		// set the OK button
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    setResult(Activity.RESULT_OK, null);
		    	finish();
		    }
		});

		// 背景タッチでダイアログの表示をキャンセル不可にする
		builder.setCancelable(false);

		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
