/*
 * Sends tracking events to Adjust through ReportAdjust for purchase, install, app start and
 * tutorial clear. Purchases build an AdvInfo with price data from the product id and ItemInfo
 * given to the constructor. The other events send an empty AdvInfo, which carries no revenue.
 */
package com.renralia.joshige.tenka.en.adv;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.ItemInfo;
import com.renralia.joshige.tenka.en.util.UriWrapper;

public class AdvHelper {

    private String productId;
    private ItemInfo itemInfo;

    // コンストラクタ
    public AdvHelper() {
    }

    // コンストラクタ
    public AdvHelper(String productId, ItemInfo itemInfo) {
        this.productId = productId;
        this.itemInfo = itemInfo;
    }

    /**
     * 購入イベントの送信
     */
    public void registerPurchase() {
        // A purchase is reported only when advertisement_flag is not "1". Any exception from
        // building or sending it, such as one for an unknown product id, is caught and dropped.
        if (App.getInstance().getString(R.string.advertisement_flag).equals("1")) {
            return;
        }

        try {
            ReportAdjust.purchace(this.productId, this.itemInfo);
        } catch (Exception e) {
        }
    }

    /**
     * インストールイベントの送信
     */
    public void registerInstall() {
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_install), new AdvInfo());
    }

    /**
     * アプリ起動時イベントの計測
     */
    public void registerAppStart() {
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_app_start), new AdvInfo());
    }

    /**
     * チュートリアルクリアトークン送信
     * @param _url
     */
    public void registerUserEvent(String _url){

        // Tutorial clear is reported only when _url contains the site URL followed by the
        // tutorial_clear path; the test site URL is used when debug_flag is "1".
        String debugSiteUrl = App.getInstance().getString(R.string.site_url);
        if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
            debugSiteUrl = App.getInstance().getString(R.string.site_test_url);

        }
        String webUrl = debugSiteUrl + App.getInstance().getString(R.string.tutorial_clear);
        if (UriWrapper.containsPath(_url, webUrl)) {
            ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_tutorial_clear_token), new AdvInfo());
        }
    }
}
