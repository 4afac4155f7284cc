/*
 * Runs an in-app payment flow embedded in a WebView. checkJsgUrl and handlingJsgUrl match and
 * route URLs taken from the page, chargeNotice handles the site's result string, and
 * returnParamList and returnSiteParamList build the payloads sent back. An action state moves from
 * waiting through request, store response, site response and notice to complete. The request and
 * completion branches and chargeNotice reload saved data and return JSG_HANDLING_RESTART when the
 * stored action is not the step they expect. Most fields are mirrored into one SharedPreferences
 * file through paired save and load methods, and the constructor reloads them first, so a new
 * instance resumes the same flow; the order of save and load calls decides which values win.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.WebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 決済用のヘルパークラス。
 */
public class JsgChargeHelper {
    //JSGの決済処理系の返り値
    public static final int JSG_HANDLING_SUCCESS = 1;   //成功
    public static final int JSG_HANDLING_ERROR = 2;     //エラー発生
    /**
     * Returned by handlingJsgUrl and chargeNotice when the stored action is not the step the
     * incoming call expects; by then the instance has reloaded its saved state.
     */
    public static final int JSG_HANDLING_RESTART = 3;   //再チャレンジ（デバイスステータスが「決済中」）

    public static final int JSG_CALLBACK_TYPE_TO_SITE = 1;      //課金IDコール
    /**
     * Only JSG_CALLBACK_TYPE_TO_APP is written, into the call_back_type field of the
     * returnParamList payload.
     */
    public static final int JSG_CALLBACK_TYPE_TO_APP = 2;       //完了通知

    //決済開始時に発生するチャージリクエストURLのパラメータ名
    public static final String JSG_PARAM_SNS_ID = "sns_id:";
    /**
     * These prefixes end in a colon because splitUrlParam strips braces and quotes from the
     * decoded JSON, leaving pieces such as sns_id:a1 that are matched with startsWith and cut
     * after the prefix.
     */
    public static final String JSG_PARAM_CHARGE_INFO_ID = "u_charge_info_id:";
    public static final String JSG_PARAM_PRODUCT_ID = "product_id:";
    public static final String JSG_PARAM_CALL_BACK = "call_back:";

    //サイトへのレスポンス値
    public static final String SITE_PARAM_RESULT = "result=";
    public static final String SITE_PARAM_CALL_BACK = "call_back=";

    //決済処理系のURLアドレス
    public static final String JSG_URL_CHARGE_REQUEST = "http://joshige/chargeRequest?send_data=";
    /**
     * checkJsgUrl and handlingJsgUrl test these with startsWith, checking the request prefix
     * first. The request payload after send_data= is Base64 JSON; the completion payload is
     * URL-decoded and then read field by field with get_json_parameter.
     */
    public static final String JSG_URL_CHARGE_RESPONSE = "http://joshige/chargeCompNotify?send_data=";
    /**
     * The error URL carries its own query string, which splitErrorUrlParam reads, for example
     * ...?status=2&u_charge_info_id=77.
     */
    public static final String JSG_URL_CHARGE_RESPONSE_ERROR = "http://joshige/charge/chargeResponseError";

    // 課金IDコールレスポンス用URL
    private static final String CALLBACK_CHARGE_RESPONSE = "charge/chargeResponse";

    // 課金サイトレスポンス用URL
    private static final String PAYMENT_SITE_CALLBACK_URL = "/callback_payment/item/";

    //アクションステータス
    public static final int ACTION_CHARGE_WAIT = 0;         //待機中
    /**
     * Action values are persisted under the key Action. A request moves 0 to 1, or to 2 when
     * parameters are missing. The completion URL moves 2 to 3. chargeNotice moves 3 on to 4 or 5.
     * The error URL sets 2 or 5.
     */
    public static final int ACTION_CHARGE_REQUEST = 1;      //決済リクエスト
    public static final int ACTION_CHARGE_JSG_RESPONSE = 2; //決済系レスポンス
    public static final int ACTION_CHARGE_SITE_RESPONSE = 3;//課金IDコールレスポンス
    public static final int ACTION_CHARGE_NOTICE = 4;       //課金通知
    public static final int ACTION_CHARGE_COMPLETE = 5;     //完了

    //ステータス
    public static final int JSG_RES_ERR_STATUS_ERR_PARAM = 1;       //SNSパラメータが異常
    /**
     * Compared with mErrorStatus from the error URL. Only INCORRECT_PARAM (2) ends the flow; any
     * other value sends it back to the store-response step.
     */
    public static final int JSG_RES_ERR_STATUS_INCORRECT_PARAM = 2; //パラメータに異常あり

    //処理結果
    public static final int JSG_RESULT_SUCCESS = 1;         //成功
    /**
     * Codes come from the result field of the notice string. checkNoticeErrorParam needs purchase
     * and signature data for 1 and 5, forbids either for 2, and rejects any other code, including
     * 4, through its default branch.
     */
    public static final int JSG_RESULT_CANCEL = 2;          //キャンセル
    public static final int JSG_RESULT_ERROR_SIGNATURE = 3; //処理エラー
    public static final int JSG_RESULT_ERROR_SYSTEM = 4;    //システムエラー（決裁エラー）
    public static final int JSG_RESULT_HAVING_ITEM = 5;     //重複課金

    //決裁ステータス
    public static final int JSG_SETTLEMENT_COMPLETE = 0;    //整合性確認完了
    /**
     * Derived in returnParamList from mResponseCode: 0 gives COMPLETE, 1 gives CANCEL, and
     * anything else gives ERROR_APP.
     */
    public static final int JSG_SETTLEMENT_CANCEL = 1;      //キャンセル
    public static final int JSG_SETTLEMENT_ERROR_APP = 2;   //アプリ側でのエラー

    //サイトCallBack
    public static final String RESPONSE_PARAM_CALL_BACK_URL = "call_back_url";

    //レスポンスパラメータ
    public static final String RESPONSE_PARAM_STATUS = "status";
    /**
     * Keys read from the completion URL in handlingJsgUrl and written back by returnSiteParamList,
     * which emits payment_id only when it is non-empty; sns_id and settlement_status are also
     * reused in the returnParamList JSON.
     */
    public static final String RESPONSE_PARAM_SETTLEMENT_STATUS = "settlement_status";
    public static final String RESPONSE_PARAM_SETTLEMENT_ID = "settlement_id";
    public static final String RESPONSE_PARAM_SNS_ID = "sns_id";
    public static final String RESPONSE_PARAM_NEXT_GET_URL = "next_get_url";
    public static final String RESPONSE_PARAM_IFRS_FLAG = "ifrs_flag";
    public static final String RESPONSE_PARAM_PAYMENT_ID = "payment_id";

    //リスポンスパラメータ（決済系）
    public static final String RESPONSE_PARAM_CHARGE_INFO_ID = "u_charge_info_id";
    /**
     * signature_data and signed_data carry getSignatureData and getPurchaseDate respectively in
     * the returnParamList JSON.
     */
    public static final String RESPONSE_PARAM_SIGNATURE = "signature_data";
    public static final String RESPONSE_PARAM_PURCHASE = "signed_data";
    public static final String RESPONSE_PARAM_PLAY_STORE_ERROR_CODE = "play_store_error_code";
    public static final String RESPONSE_PARAM_APP_ID = "app_id";
    public static final String RESPONSE_PARAM_CALLBACK_TYPE = "call_back_type";
    public static final String RESPONSE_PARAM_PRODUCT_ID = "product_id";

    //ErrorUrlのパラメータ
    public static final String RESPONSE_ERROR_PARAM_STATUS = "status=";
    /**
     * These include the equals sign, so after startsWith matches, the value is the rest of the
     * query piece; for example, status=2 yields 2.
     */
    public static final String RESPONSE_ERROR_PARAM_CHARGE_INFO_ID = "u_charge_info_id=";

    //--------------------------------------------------
    // クラス変数
    //--------------------------------------------------
    Context mContext;                       //呼び出し元のコンテクスト

    /**
     * Request-side state is reset by init. mChargeInfoId, mSnsId and mCallBackUrl have no
     * preference keys of their own; loadData rebuilds them by reparsing the saved mUrl.
     */
    private String mUrl = "";               //リクエストURL
    private String mChargeInfoId = "";      //u_charge_info_id
    private String mSnsId = "";             //sns_id
    /**
     * Saved under ProductId and also reparsed from mUrl in loadData, so a product_id in the saved
     * URL replaces a value stored through setProductId.
     */
    private String mProductId	 = "";      //product_id
    /**
     * Decoded call_back from the request; getCallBackUrl falls back to mDefaultCallBackUrl when
     * this is empty.
     */
    private String mCallBackUrl = "";       //サーバーURL
    /**
     * Holds the URL-decoded call_back from the notice string, persisted under the key CallBackUrl
     * by saveSiteResultData; it is separate from mCallBackUrl.
     */
    private String mSiteCallBackUrl = "";     //通知用サーバーURL
    /**
     * Stays 0 until a notice with a numeric result is parsed; persisted under Result.
     */
    private int mResult = 0;                //処理結果（通知用）
    private int mSettlementStatus = 0;      //決済ステータス
    /**
     * Strings copied from the completion URL and kept in their own SiteResponse* keys, written by
     * saveSiteResponseData rather than saveData.
     */
    private String mResponseStatus = "";    //ステータス
    private String mResponseSettlementStatus = "";  //決裁ステータス
    private String mResponseSettlemtId = "";        //決裁ID
    private String mResponseSnsId = "";             //SNSID
    private String mResponseNextUrl = "";           //次の処理URL
    private String mResponseIfrsFlag = "";          //ＩＦＲＳフラグ
    private String mPaymentId = "";                 //決済ID
    /**
     * Set through setResponseCode and persisted by saveResponseData; loadResponseData treats a
     * stored -1 or a missing key as nothing saved and keeps the current value.
     */
    private int mResponseCode = 0;          //レスポンスコード（Google）
    /**
     * Restored from ErrorStatus in loadData; an error URL without status=… therefore keeps the
     * stored value.
     */
    private int mErrorStatus = 0;           //エラー時のステータス
    private String mErrorChargeInfoId = ""; //エラー時のu_charge_info_id

    private int mAction = 0;                //アクションステータス
    private String mItemType = "";          //アイテムタイプ
    private String mPurchaseData = "";      //PurchaseData
    /**
     * Static, so every instance shares it, and init or loadData on any instance replaces it for
     * all.
     */
    public static String mSignatureData = "";    //SignatureData

    /**
     * appId is set in the constructor after the loads and is written into the returnParamList
     * JSON.
     */
    private String appId = "";
    private String advertisementFlag = "";
    private String advertisementType = "";

    /**
     * These fallbacks serve getSnsId and getCallBackUrl. Only setDefaultSnsIdAndCallBackUrl fills
     * them, and they are not persisted, so each new instance starts with them empty.
     */
    private String mDefaultSnsId = "";       //デフォルトSNSID
    private String mDefaultCallBackUrl = "";  //デフォルトCallBackURL

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param appId
     */
    public JsgChargeHelper(Context context, String appId, String advertisementFlag, String advertisementType) {
        super();
        mContext = context;
        // Restores request, site-result and response-code state before any handler runs, so a new
        // helper continues a flow left by an earlier instance; a corrupt saved URL can make this
        // throw through splitUrlParam.
        loadData();
        loadSiteResultData();
        loadResponseData();
        // Assigned after the loads, which do not touch these fields.
        this.appId = appId;
        this.advertisementFlag = advertisementFlag;
        this.advertisementType = advertisementType;
    }

    /**
     * 決済処理の対象のURLかを判定します。
     *
     * @param url URL
     * @return true:対象 false:対象外
     */
    public boolean checkJsgUrl(String url) {
        // A plain prefix test: true for the request, completion and error URLs, false for anything
        // else. A null url throws when startsWith is called on it.
        boolean ret = false;
        if(url.startsWith(JSG_URL_CHARGE_REQUEST)) {
            ret = true;
        }
        else if(url.startsWith(JSG_URL_CHARGE_RESPONSE)) {
            ret = true;
        }
        else if(url.startsWith(JSG_URL_CHARGE_RESPONSE_ERROR)) {
            ret = true;
        }

        return ret;
    }

    /**
     * 決済処理の対象のＵＲＬを処理する。
     *
     * @param url URL
     * @return JSG_HANDLING_SUCCESS | JSG_HANDLING_RESTART
     */
    public int handlingJsgUrl(String url) {
        if(url.startsWith(JSG_URL_CHARGE_REQUEST)) {
            // The raw URL is saved before the state check, so loadRequestUrl returns it even when
            // a busy flow rejects the request.
            saveRequestUrl(url);
            // A new request is accepted only in the waiting state; otherwise stored state is
            // reloaded and RESTART is returned, and apart from RequestUrl nothing is written.
            if(ACTION_CHARGE_WAIT != getAction()) {
                loadData();
                loadSiteResultData();
                return JSG_HANDLING_RESTART;
            }
            else {
                // init clears every request field, including the static signature, before the new
                // URL is parsed.
                init();
                mUrl = url;
                splitUrlParam();
                // When any of the four parameters is missing, the flow goes directly to
                // ACTION_CHARGE_JSG_RESPONSE, the only state in which returnParamList builds its
                // JSON, instead of ACTION_CHARGE_REQUEST.
                if(checkErrorParam()) {
                    setAction(ACTION_CHARGE_JSG_RESPONSE);
                }
                else {
                    setAction(ACTION_CHARGE_REQUEST);
                }

                // Both stores are written so that a later instance sees the new action; the Result
                // and CallBackUrl written here are the empty values left by init.
                saveData();
                saveSiteResultData();
            }
        }
        else if(url.startsWith(JSG_URL_CHARGE_RESPONSE)) {
            // The completion URL is valid only in the store-response state.
            if(ACTION_CHARGE_JSG_RESPONSE != getAction()) {
                loadData();
                loadSiteResultData();
                return JSG_HANDLING_RESTART;
            }
            JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(mContext);
            // Strips the prefix, leaving only the payload for URL decoding and field reads.
            url = url.replace(JSG_URL_CHARGE_RESPONSE, "");

            try {
                url = URLDecoder.decode(url, "UTF-8");
            }
            catch(UnsupportedEncodingException ex) {
            }

            // レスポンスのjsonパラメータを読み取る
            mResponseStatus = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_STATUS);
            mResponseSettlementStatus = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_SETTLEMENT_STATUS);
            mResponseSettlemtId = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_SETTLEMENT_ID);
            mResponseSnsId = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_SNS_ID);
            mResponseNextUrl = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_NEXT_GET_URL);
            mResponseIfrsFlag = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_IFRS_FLAG);
            mPaymentId = jsgCommonHelper.get_json_parameter(url, RESPONSE_PARAM_PAYMENT_ID);

            // Only the SiteResponse* keys are written here. The setAction below changes memory
            // only, and saveData is not called in this branch, so the stored Action stays at the
            // store-response step until something else saves.
            saveSiteResponseData();

            setAction(ACTION_CHARGE_SITE_RESPONSE);
        }
        else if(url.startsWith(JSG_URL_CHARGE_RESPONSE_ERROR)) {
            // Error URLs are taken in any state. Saved data is reloaded first, so the parsed error
            // status is applied on top of the stored flow and then saved back.
            loadData();
            loadSiteResultData();

            splitErrorUrlParam(url);
            // Status 2 ends the flow. Any other status, including one absent from the URL that
            // keeps the stored value, returns the flow to the store-response step.
            if(JSG_RES_ERR_STATUS_INCORRECT_PARAM == mErrorStatus) {
                setAction(ACTION_CHARGE_COMPLETE);
            }
            else {
                setAction(ACTION_CHARGE_JSG_RESPONSE);
            }

            // Clears the RequestUrl that was saved when the request arrived.
            saveRequestUrl("");

            saveData();
            saveSiteResultData();
        }

        return JSG_HANDLING_SUCCESS;
    }

    /**
     * 決済通知を処理する。
     *
     * @param resultStr 結果文字列
     *
     * @return JSG_HANDLING_ERROR | JSG_HANDLING_SUCCESS | JSG_HANDLING_RESTART
     */
    public int chargeNotice(String resultStr) {
        // A notice is processed only after the completion URL has moved the state to site
        // response; any other state reloads storage and returns RESTART.
        if (ACTION_CHARGE_SITE_RESPONSE == getAction()) {
            // checkNoticeErrorParam parses and saves result and call_back before validating them.
            // On failure the stored response and request data are reloaded, the action is left
            // unchanged, and ERROR is returned.
            if (checkNoticeErrorParam(resultStr)) {
                loadSiteResponseData();
                loadData();
                return JSG_HANDLING_ERROR;
            }
            else if(JSG_RESULT_SUCCESS == getResult() || JSG_RESULT_HAVING_ITEM == getResult()) {
                setAction(ACTION_CHARGE_NOTICE);
            }
            else if(JSG_RESULT_CANCEL == getResult() || JSG_RESULT_ERROR_SIGNATURE == getResult()) {
                setAction(ACTION_CHARGE_COMPLETE);
                saveRequestUrl("");
            }
            else if(WebviewActivity.incompleteSettlementing) {
                WebviewActivity.incompleteSettlementing = false;
                setAction(ACTION_CHARGE_WAIT);
            }
            else if(WebviewActivity.retryProcess) {
                WebviewActivity.retryProcess = false;
                WebviewActivity.retryMessage = false;
                return JSG_HANDLING_RESTART;
            }
            else {
                setAction(ACTION_CHARGE_COMPLETE);
                saveRequestUrl("");
            }
            // Saves the new action together with the Result and CallBackUrl parsed from the
            // notice.
            saveData();
            saveSiteResultData();
        }
        else {
            // 保存しているデータを読みだす
            loadData();
            // A notice that arrives out of order refreshes from storage and asks the caller to
            // retry.
            loadSiteResultData();
            return JSG_HANDLING_RESTART;
        }

        return JSG_HANDLING_SUCCESS;
    }

    /**
     * 決済情報を初期化します。
     */
    private void init() {
        // Response fields, mResponseCode and the defaults are left alone; siteResponseInit and the
        // load methods reset those.
        mUrl = "";
        mChargeInfoId = "";
        mSnsId = "";
        mProductId = "";
        mCallBackUrl = "";
        mSiteCallBackUrl = "";
        mResult = 0;
        mAction = 0;
        mItemType = "";
        mPurchaseData = "";
        // mSignatureData is static, so this clears it for every instance.
        mSignatureData = "";
        mSettlementStatus = 0;
        mErrorStatus = 0;
        mErrorChargeInfoId = "";
    }

    /**
     * レスポンス情報を初期化します。
     */
    private void siteResponseInit() {
        // Only loadSiteResponseData calls this, right before it reads storage.
        mResponseStatus = "";
        mResponseSettlementStatus = "";
        mResponseSettlemtId = "";
        mResponseSnsId = "";
        mResponseNextUrl = "";
        mResponseIfrsFlag = "";
        mPaymentId = "";
    }

    /**
     * Urlをパラメータ毎に分解する。
     *
     * 分解したものはクラス変数へ保存する。
     */
    private void splitUrlParam() {
        // Everything after the first '=' is the payload. '_' is turned back into '+', mirroring
        // the swap in returnParamList, and the result is Base64-decoded and then flattened.
        String tmp = mUrl;

        // A URL with no '=' changes no field; after init in loadData, this leaves the parsed
        // fields empty.
        if(-1 != tmp.indexOf('=')) {
            String header = tmp.substring(tmp.indexOf('=') + 1);
            header = header.replace("_", "+");

            try {
                byte[] original;

                // new String below decodes the bytes with the platform default charset.
                original = Base64.decode(header, Base64.NO_WRAP);
                header = new String(original);

                // Example: {"sns_id":"a1","product_id":"p9"} becomes sns_id:a1,product_id:p9 once
                // braces and quotes are removed.
                header = header.replace("{", "");
                header = header.replace("}", "");
                header = header.replaceAll("\"", "");
            }
            catch (IllegalArgumentException e){
                /*
                    Base64の文字範囲外の場合に例外が投げられるので握りつぶす。
                    header変数には変換前のBase64文字列のままなので例外を投げても回避できる。
                */
            }
            catch (Exception e){
                // Any other exception is rethrown unchecked and reaches the caller of
                // handlingJsgUrl or loadData.
                throw new RuntimeException(e);
            }

            // With several pairs, each piece is matched by prefix, unknown keys are ignored, and a
            // repeated key keeps its last value.
            if(-1 != header.indexOf(',')) {
                String[] split = header.split(",");
                for(int i = 0; i < split.length; i++) {
                    if(split[i].startsWith(JSG_PARAM_SNS_ID)) {
                        mSnsId = split[i].substring(JSG_PARAM_SNS_ID.length());
                    }
                    else if(split[i].startsWith(JSG_PARAM_CHARGE_INFO_ID)) {
                        mChargeInfoId = split[i].substring(JSG_PARAM_CHARGE_INFO_ID.length());
                    }
                    else if(split[i].startsWith(JSG_PARAM_PRODUCT_ID)) {
                        mProductId = split[i].substring(JSG_PARAM_PRODUCT_ID.length());
                    }
                    else if(split[i].startsWith(JSG_PARAM_CALL_BACK)) {
                        try {
                            String work = split[i].substring(JSG_PARAM_CALL_BACK.length());
                            // call_back is URL-decoded only in this multi-pair branch; the
                            // single-pair branch below stores it as is.
                            mCallBackUrl = URLDecoder.decode(work, "utf-8");
                        }
                        catch(UnsupportedEncodingException ex) {
                        }
                    }
                }
            }
            else {
                // A payload with one pair sets at most one field, so checkErrorParam will flag the
                // other three unless defaults fill them.
                if(header.startsWith(JSG_PARAM_SNS_ID)) {
                    mSnsId = header.substring(JSG_PARAM_SNS_ID.length());
                }
                else if(header.startsWith(JSG_PARAM_CHARGE_INFO_ID)) {
                    mChargeInfoId = header.substring(JSG_PARAM_CHARGE_INFO_ID.length());
                }
                else if(header.startsWith(JSG_PARAM_PRODUCT_ID)) {
                    mProductId = header.substring(JSG_PARAM_PRODUCT_ID.length());
                }
                else if(header.startsWith(JSG_PARAM_CALL_BACK)) {
                    String work = header.substring(JSG_PARAM_CALL_BACK.length());
                    mCallBackUrl = work;
                }
            }
        }
    }

    /**
     * エラー時のＵｒｌをパラメータ毎に分解する。
     *
     * 分解したものはクラス変数へ保存する。
     *
     * @param url URL
     */
    private void splitErrorUrlParam(String url) {
        String tmp = url;

        // Reads the query after the first '?'. The error URL constant has no '?', so the bare
        // constant leaves both fields untouched.
        if(-1 != tmp.indexOf('?')) {
            String header = tmp.substring(tmp.indexOf('?') + 1);
            if(-1 != header.indexOf('&')) {
                String[] split = header.split("&");
                for(int i = 0; i < split.length; i++) {
                    if(split[i].startsWith(RESPONSE_ERROR_PARAM_STATUS)) {
                        // Integer.parseInt throws NumberFormatException for a non-numeric status,
                        // which propagates out of handlingJsgUrl.
                        mErrorStatus = Integer.parseInt(split[i].substring(RESPONSE_ERROR_PARAM_STATUS.length()));
                    }
                    else if(split[i].startsWith(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID)) {
                        mErrorChargeInfoId = split[i].substring(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID.length());
                    }
                }
            }
            else {
                if(header.startsWith(RESPONSE_ERROR_PARAM_STATUS)) {
                    mErrorStatus = Integer.parseInt(header.substring(RESPONSE_ERROR_PARAM_STATUS.length()));
                }
                else if(header.startsWith(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID)) {
                    mErrorChargeInfoId = header.substring(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID.length());
                }
            }
        }
    }

    /**
     * 決済リクエスト時のパラメータ不正を判定する。
     *
     * @return true:不正あり false:不正なし
     */
    private boolean checkErrorParam() {
        boolean ret = false;
        if(mUrl.startsWith(JSG_URL_CHARGE_REQUEST)) {
            // getSnsId and getCallBackUrl fall back to the defaults, so a request lacking sns_id
            // or call_back still passes once defaults are set; charge info and product IDs have no
            // fallback.
            if(0 == getSnsId().length()) {
                ret = true;
            }
            else if(0 == getChargeInfoId().length()) {
                ret = true;
            }
            else if(0 == getProductId().length()) {
                ret = true;
            }
            else if(0 == getCallBackUrl().length()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 決済通知のパラメータをチェック。
     *
     * @param str 結果文字列
     * @return true:不正あり false:不正なし
     */
    private boolean checkNoticeErrorParam(String str) {
        JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(mContext);

        // An empty result leaves mResult at whatever was loaded or parsed before.
        String result = jsgCommonHelper.get_json_parameter(str, "result");
        mSiteCallBackUrl = jsgCommonHelper.get_json_parameter(str, "call_back");

        if(!result.equals("")) {
            // A non-numeric result throws NumberFormatException out of chargeNotice.
            mResult = Integer.parseInt(result);
        }

        try {
            mSiteCallBackUrl = URLDecoder.decode(mSiteCallBackUrl, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
        }

        // Saved before validation, so even a rejected notice overwrites the stored Result and
        // CallBackUrl.
        saveSiteResultData();

        // 各データの空チェック
        if(0 == getSiteCallBackUrl().length()) {
            return true;
        }
        // Example: result 1 with purchase and signature both non-empty passes, result 2 with a
        // leftover signature fails, and result 4 fails through default.
        switch(getResult()) {
            case JsgChargeHelper.JSG_RESULT_ERROR_SIGNATURE:
                // A signature error must not carry both values; one alone is allowed.
                if((0 != getPurchaseDate().length()) && (0 != getSignatureData().length())) {
                    return true;
                }
                break;
            case JsgChargeHelper.JSG_RESULT_CANCEL:
                if((0 != getPurchaseDate().length()) || (0 != getSignatureData().length())) {
                    return true;
                }
                break;
            case JsgChargeHelper.JSG_RESULT_SUCCESS:
            case JsgChargeHelper.JSG_RESULT_HAVING_ITEM:
                if((0 == getPurchaseDate().length()) || (0 == getSignatureData().length())) {
                    return true;
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * リクエストURLを取得する。
     *
     * @return リクエストURL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * u_charge_info_idを取得する。
     *
     * @return u_charge_info_id
     */
    public String getChargeInfoId() {
        return mChargeInfoId;
    }

    /**
     * sns_idを取得する。
     *
     * @return sns_id
     */
    public String getSnsId() {
        // Falls back to the default SNS ID only when the parsed one is empty.
        return !mSnsId.isEmpty() ? mSnsId : mDefaultSnsId;
    }

    /**
     * product_idを取得する。
     *
     * @return product_id
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * CallBackUrlを取得する。
     *
     * @return CallBackUrl
     */
    public String getCallBackUrl() {
        // Returns the default, which already includes the charge/chargeResponse suffix.
        return !mCallBackUrl.isEmpty() ? mCallBackUrl : mDefaultCallBackUrl;
    }

    public String getDefaultCallbackUrl(String baseCallbackUrl) {
        // Works like getCallBackUrl, but builds the fallback from the given base: base B gives B
        // followed by charge/chargeResponse.
        return !mCallBackUrl.isEmpty() ? mCallBackUrl : baseCallbackUrl + CALLBACK_CHARGE_RESPONSE;
    }

    /**
     * サイト用CallBackUrlを取得する。
     *
     * @return サイト用CallBackUrl
     */
    public String getSiteCallBackUrl() {
        return mSiteCallBackUrl;
    }

    /**
     * 決済処理結果を取得する。
     *
     * @return 決済処理結果
     */
    public int getResult() {
        return mResult;
    }

    /**
     * 決済ステータスを取得する。
     *
     * @return 決済ステータス （JSG_SETTLEMENT_COMPLETE 完了、JSG_SETTLEMENT_CANCEL キャンセル、JSG_SETTLEMENT_ERROR_APP エラー)
     */
    public int getSettlementStatus() {
        return mSettlementStatus;
    }

    /**
     * アクションステータスを取得する。
     *
     * @return アクションステータス
     */
    public int getAction() {
        return mAction;
    }

    /**
     * アイテムタイプを取得する。
     *
     * @return アイテムタイプ
     */
    public String getItemType() {
        return mItemType;
    }

    /**
     * PurchaseDataを取得する。
     *
     * @return PurchaseData
     */
    public String getPurchaseDate() {
        return mPurchaseData;
    }

    /**
     * SignatureDataを取得する。
     *
     * @return SignatureData
     */
    public String getSignatureData() {
        // Reads the static field, so it returns the last value set by any instance.
        return mSignatureData;
    }

    /**
     * エラーステータスを取得する。
     *
     * @return エラーステータス
     */
    public int getErrorStatus() {
        return mErrorStatus;
    }

    /**
     * 決済エラーコードを取得する。
     *
     * @return 決済エラーコード
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * アクションステータスを設定する。
     *
     * @param action アクションステータス
     */
    public void setAction(int action) {
        // Changes memory only; saveData must follow for the action to survive a new instance.
        mAction = action;
    }

    /**
     * アイテムタイプを設定する。
     *
     * @param itemType アイテムタイプ
     */
    public void setItemType(String itemType) {
        mItemType = itemType;
    }

    /**
     * PurchaseDataを設定する。
     *
     * @param purchaseData PurchaseData
     */
    public void setPurchaseDate(String purchaseData) {
        mPurchaseData = purchaseData;
    }

    /**
     * SignatureDataを設定する。
     *
     * @param signatureData SignatureData
     */
    public void setSignatureData(String signatureData) {
        mSignatureData = signatureData;
    }

    /**
     * エラーステータスを設定する。
     *
     * @param status エラーステータス
     */
    public void setErrorStatus(int status) {
        mErrorStatus = status;
    }

    /**
     * 決済エラーコードを設定する。
     *
     * @param code 決裁エラーコード
     */
    public void setResponseCode(int code) {
        mResponseCode = code;
    }

    /**
     * ProductIdを置換する
     *
     * @param id
     */
    public void setProductId(String id) {
        mProductId = id;
    }

    /**
     * Set the default SNS ID and CallBack URL.
     *
     * @param defaultSnsId     The default SNS ID
     * @param baseCallbackUrl  The default CallBack URL
     */
    public void setDefaultSnsIdAndCallBackUrl(String defaultSnsId, String baseCallbackUrl) {
        mDefaultSnsId = defaultSnsId;
        // The suffix is appended directly, so the base must end where charge/chargeResponse can
        // follow.
        mDefaultCallBackUrl = baseCallbackUrl + CALLBACK_CHARGE_RESPONSE;
    }

    /**
     * 決済ステータスを取得する。
     *
     * @return リスポンスステータス
     */
    public String getResponseStatus() {
        return mResponseStatus;
    }

    /**
     * 決裁ステータスを取得する。
     *
     * @return 決裁ステータス
     */
    public String getResponseSettlementStatus() {
        return mResponseSettlementStatus;
    }

    /**
     * 決裁IDを取得する。
     *
     * @return 決裁ID
     */
    public String getResponseSettlementId() {
        return mResponseSettlemtId;
    }

    /**
     * SNSIDを取得する。
     *
     * @return SNSID
     */
    public String getResponseSnsId() {
        return mResponseSnsId;
    }

    /**
     * 次のURLを取得する。
     *
     * @return 次のURL
     */
    public String getResponseNextUrl() {
        return mResponseNextUrl;
    }

    /**
     * IFRSフラグを取得する。
     *
     * @return IFRSフラグ
     */
    public String getResponseIfrsFlag() {
        return mResponseIfrsFlag;
    }

    /**
     * 決済IDを取得する。
     *
     * @return　決済ID
     */
    public String getResponsePaymentId() {
        return mPaymentId;
    }

    /**
     * 各処理実行結果と各種データをBase64変換する。
     *
     * @param baseUrl  The base URL
     * @return Base64変換した文字列
     */
    public String returnParamList(String baseUrl) {
        // Reloads the saved response code first, so a code stored by saveResponseData from another
        // instance is used.
        loadResponseData();

        int playStoreErrorCode = 0;
        String encodeString = "";
        // Example: code 7 gives ERROR_APP and play_store_error_code 7, while codes 0 and 1 report
        // play_store_error_code 0.
        if(0 == mResponseCode) { //正常に購入成功(0)
            mSettlementStatus = JsgChargeHelper.JSG_SETTLEMENT_COMPLETE;
        }
        else if(1 == mResponseCode) { //キャンセルボタン等によるユーザーキャンセル
            mSettlementStatus = JsgChargeHelper.JSG_SETTLEMENT_CANCEL;
        }
        else { // Google側のエラーコード
            mSettlementStatus = JsgChargeHelper.JSG_SETTLEMENT_ERROR_APP;
            playStoreErrorCode = getResponseCode();
        }

        // Persists the derived settlement status before the payload is built.
        saveData();
        saveSiteResultData();

        // JSON is built only in the store-response state; otherwise the result is just send_data=
        // with nothing after it.
        if (ACTION_CHARGE_JSG_RESPONSE == getAction()) {
            JSONObject json = new JSONObject();
            try {
                json.put(RESPONSE_PARAM_CHARGE_INFO_ID, getChargeInfoId());
                json.put(RESPONSE_PARAM_SIGNATURE, getSignatureData());
                json.put(RESPONSE_PARAM_PURCHASE, getPurchaseDate());
                json.put(RESPONSE_PARAM_PLAY_STORE_ERROR_CODE, playStoreErrorCode);
                json.put(RESPONSE_PARAM_APP_ID, appId);
                json.put(RESPONSE_PARAM_SNS_ID, getSnsId());
                json.put(RESPONSE_PARAM_SETTLEMENT_STATUS, getSettlementStatus());
                json.put(RESPONSE_PARAM_CALLBACK_TYPE, JsgChargeHelper.JSG_CALLBACK_TYPE_TO_APP);
                // The site callback is baseUrl, then /callback_payment/item/, then the product ID;
                // base B and product p9 give B/callback_payment/item/p9.
                json.put(RESPONSE_PARAM_CALL_BACK_URL, baseUrl + PAYMENT_SITE_CALLBACK_URL + getProductId());
                json.put(RESPONSE_PARAM_PRODUCT_ID, getProductId());

                String mTempDate = json.toString();
                // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 on one
                // line with no breaks.
                encodeString = Base64.encodeToString(mTempDate.getBytes(), Base64.NO_WRAP);
            } catch (JSONException e) { }
        }
        encodeString = "send_data=" + encodeString;
        // '+' becomes '_', which splitUrlParam reverses; '/' and '=' are left as they are.
        encodeString = encodeString.replace("+", "_");
        return encodeString;
    }

    /**
     * サイトに返す各種データを設定する。
     *
     * @return JSON文字列
     */
    public String returnSiteParamList() {
        // Returns the completion-URL fields as JSON only in the site-response state, and an empty
        // string otherwise.
        if (ACTION_CHARGE_SITE_RESPONSE == getAction()) {
            JSONObject json = new JSONObject();
            try {
                json.put(RESPONSE_PARAM_STATUS, getResponseStatus());
                json.put(RESPONSE_PARAM_SETTLEMENT_STATUS, getResponseSettlementStatus());
                json.put(RESPONSE_PARAM_SETTLEMENT_ID, getResponseSettlementId());
                json.put(RESPONSE_PARAM_SNS_ID, getResponseSnsId());
                json.put(RESPONSE_PARAM_IFRS_FLAG, getResponseIfrsFlag());
                // StringUtils.isEmpty is true for null or empty, so payment_id is left out in both
                // cases.
                if (!StringUtils.isEmpty(getResponsePaymentId())) {
                    json.put(RESPONSE_PARAM_PAYMENT_ID, getResponsePaymentId());
                }

                String mTempDate = json.toString();
                return mTempDate;
            } catch (JSONException e) { }
        }
        return "";
    }

    /**
     * SharedPreferenceへ決済処理系の情報を保存します。
     */
    public void saveData() {
        // commit writes synchronously, so a later loadData in any instance sees these values;
        // response and result fields go through their own save methods.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("Url", getUrl());
        edit.putInt("Action", getAction());
        edit.putString("ItemType", getItemType());
        edit.putInt("SettlementStatus", getSettlementStatus());
        edit.putString("PurchaseDate", getPurchaseDate());
        edit.putString("Signature", getSignatureData());
        edit.putInt("ErrorStatus", getErrorStatus());

        edit.putString("ProductId", getProductId());

        edit.commit();
    }

    /**
     * SharedPreferenceより決済処理系の情報を読みだす。
     */
    public void loadData() {
        // init runs first, so fields with no stored key fall back to empty or zero.
        init();

        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        mUrl = pref.getString("Url", "");
        mAction = pref.getInt("Action", ACTION_CHARGE_WAIT);
        mItemType = pref.getString("ItemType", "");
        mSettlementStatus = pref.getInt("SettlementStatus", 0);
        mPurchaseData = pref.getString("PurchaseDate", "");
        mSignatureData = pref.getString("Signature", "");
        mErrorStatus = pref.getInt("ErrorStatus", 0);

        mProductId = pref.getString("ProductId", "");

        // mSnsId is always empty after init, so the app-start SNS ID is fetched on every load and
        // is replaced if the saved URL carries sns_id.
        if (StringUtils.isEmpty(mSnsId)) {
            JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(mContext);
            jsgCommonHelper.loadAppStartData();
            mSnsId = jsgCommonHelper.getAppSnsId();
        }

        // Reparsing the saved URL restores the charge info ID and callback and, when present,
        // overrides product and SNS IDs.
        splitUrlParam();
    }

    /**
     * 決済処理サイトレスポンスの情報を保存します。
     */
    public void saveSiteResponseData() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("SiteResponseStatus", getResponseStatus());
        edit.putString("SiteResponseSettlementStatus", getResponseSettlementStatus());
        edit.putString("SiteResponseSettlementId", getResponseSettlementId());
        edit.putString("SiteResponseSnsId", getResponseSnsId());
        edit.putString("SiteResponseNextGetUrl", getResponseNextUrl());
        edit.putString("SiteResponseIfrsFlag", getResponseIfrsFlag());
        edit.putString("SiteResponsePaymentId", getResponsePaymentId());

        edit.commit();
    }

    /**
     * 決済処理サイトレスポンスの情報を読みだす。
     */
    public void loadSiteResponseData() {
        siteResponseInit();
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        mResponseStatus = pref.getString("SiteResponseStatus", "");
        mResponseSettlementStatus = pref.getString("SiteResponseSettlementStatus", "");
        mResponseSettlemtId = pref.getString("SiteResponseSettlementId", "");
        mResponseSnsId = pref.getString("SiteResponseSnsId", "");
        mResponseNextUrl = pref.getString("SiteResponseNextGetUrl", "");
        // The IFRS flag defaults to "1" when nothing is stored, unlike the other fields, which
        // default to empty.
        mResponseIfrsFlag = pref.getString("SiteResponseIfrsFlag", "1");
        mPaymentId = pref.getString("SiteResponsePaymentId", "");

    }

    /**
     * 決済処理ResponseCodeの情報を保存します。
     */
    public void saveResponseData() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putInt("ResponseCode", mResponseCode);

        edit.commit();
    }

    /**
     * 決済処理ResponseCodeの情報を読みだす。
     */
    public void loadResponseData() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        // -1 doubles as "not stored", so a saved code of -1 can never be read back.
        int tempCode = pref.getInt("ResponseCode", -1);
        if(tempCode != -1) {
            mResponseCode = tempCode;
        }
    }

    /**
     * RequestUrlの情報を保存します。
     */
    public void saveRequestUrl(String requestUrl) {
        // The key RequestUrl is separate from Url in saveData; handlers clear it by saving an
        // empty string.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("RequestUrl", requestUrl);

        edit.commit();
    }

    /**
     * RequestUrlの情報を読みだす。
     */
    public String loadRequestUrl() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved.
        String url = pref.getString("RequestUrl", "");

        return url;
    }

    /**
     * サイト決済処理結果を保存します。
     */
    public void saveSiteResultData() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putInt("Result", getResult());
        edit.putString("CallBackUrl", getSiteCallBackUrl());

        edit.commit();
    }

    /**
     * サイト決済処理結果を読みだす。
     */
    public void loadSiteResultData() {
        // The resets are immediately overwritten by the reads, which use the same defaults.
        mResult = 0;
        mSiteCallBackUrl = "";

        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        mResult = pref.getInt("Result", 0);
        mSiteCallBackUrl = pref.getString("CallBackUrl", "");
    }

    /**
     * 保留中フラグを保存します。
     */
    public void saveIsPending(boolean flg) {
        // The flag lives only in preferences, apart from the in-memory charge state, and is
        // written synchronously.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putBoolean("IsPending", flg);

        edit.commit();
    }

    /**
     * 保留中フラグを取得します。
     */
    public boolean isPending() {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.preference_name_charge), Context.MODE_PRIVATE);
        // Defaults to false when the flag was never saved.
        boolean ret = pref.getBoolean("IsPending", false);

        return ret;
    }
}
