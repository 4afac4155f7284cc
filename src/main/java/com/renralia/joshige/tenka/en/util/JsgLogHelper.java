/*
 * Wraps a charge helper built from the constructor arguments. One method starts a charge-history
 * task on that helper, and the other logs a billing-setup timeout warning with the helper's charge
 * info ID.
 */
package com.renralia.joshige.tenka.en.util;

import android.content.Context;
import android.util.Log;

import com.renralia.joshige.tenka.en.task.ChargeStartHistoryTask;

public class JsgLogHelper{

    public static final String PARAM_APP_ID = "app_id";
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_SNS_ID = "sns_id";
    public static final String PARAM_U_CHARGE_INFO_ID = "u_charge_info_id";

    private static final boolean JSG_LOG = true;
    private JsgChargeHelper jsgChargeIf;

    public JsgLogHelper(Context context, String appId, String advertisementFlag,String advertisementType) {
        jsgChargeIf = new JsgChargeHelper(context, appId, advertisementFlag, advertisementType);
    }

    public void ChargeStartHistory() {

        // Each call builds a new task around the same charge helper and starts it.
        ChargeStartHistoryTask task = new ChargeStartHistoryTask(jsgChargeIf);
        task.execute();

   	}

    /**
     * Logs that billing setup did not report back in time.
     */
    public void StartHelperTimer() {
        Log.w("JsgLogHelper", "billing setup timed out: u_charge_info_id=" + jsgChargeIf.getChargeInfoId());
    }

}
