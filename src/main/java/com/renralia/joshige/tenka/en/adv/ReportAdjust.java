/*
 * Builds Adjust events and sends them. Every event gets callback parameters for device and user
 * identity, plus the token itself. Revenue is attached only when the AdvInfo has a positive price
 * and a non-empty currency.
 */
package com.renralia.joshige.tenka.en.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.ItemInfo;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

/**
 * AdjustSDKに対してのイベント送信(トラッキング)を行うクラス
 */
public class ReportAdjust {
    /**
     * Overwritten by each trackEvent call, so it holds only the last event's currency.
     */
    static private String currencyCode = "";


    /**
     * トラッキングメソッド
     * @param token - Adjustイベント名
     * @param advInfo - 広告情報
     */
    public static void trackEvent(String token, AdvInfo advInfo) {
        double reportRevenue = advInfo.getPrice();
        ReportAdjust.currencyCode = advInfo.getCurrencyCode();
        AdjustEvent adjustEvent = getAdjustEvent(token);
        // トラッキング
        if (reportRevenue > 0 && !ReportAdjust.currencyCode.equals(""))
            adjustEvent.setRevenue(reportRevenue, ReportAdjust.currencyCode);
        // Revenue stays unset for the empty AdvInfo used by install, app start and tutorial
        // events, because its price is 0.
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Throws whatever the AdvInfo constructor throws, for example a NullPointerException for a
     * product id missing from the defaults.
     */
    public static void purchace(String itemId, ItemInfo itemInfo) throws Exception {
        AdvInfo advInfo = new AdvInfo(itemId, itemInfo);
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_purchase), advInfo);
    }

    public static AdjustEvent getAdjustEvent(String adjustToken) {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        helper.loadAppStartData();
        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        // VID joins the terminal key and the VLink unique ID with ",,", so key K and ID U give
        // "K,,U".
        adjustEvent.addCallbackParameter("VID", helper.getTerminalKey() + ",," + VLinkHelper.getUniqueID());
        adjustEvent.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
        adjustEvent.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
        adjustEvent.addCallbackParameter("sns_id", helper.getAppSnsId());
        adjustEvent.addCallbackParameter("token", adjustToken);

        return adjustEvent;
    }
}
