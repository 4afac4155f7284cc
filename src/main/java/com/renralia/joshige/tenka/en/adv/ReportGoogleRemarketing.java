/*
 * Sends a Google remarketing event for one screen: the screen name goes into a one-entry parameter
 * map, which is reported with the application context and the conversion ID from the string
 * resources.
 */
package com.renralia.joshige.tenka.en.adv;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;

import java.util.HashMap;
import java.util.Map;

public class ReportGoogleRemarketing {

    public static void googleRemarketingReport(String screenName){

        Map<String,Object> params = new HashMap<>();
        params.put("screen_name", screenName);

        AdWordsRemarketingReporter.reportWithConversionId(App.getInstance().getApplicationContext(),
                App.getInstance().getString(R.string.google_remarketing_conversion_id), params);
    }
}
