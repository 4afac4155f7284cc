package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the AdWords remarketing reporter: it records each report and sends nothing. */
public class AdWordsRemarketingReporter {
    public static final List<Map<String, Object>> reports = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> params) {
        reports.add(params);
    }
}
