/*
 * Thin wrappers around VLinkManager that pass the current activity and, for the API call, the
 * platform and contents ids. ReportAdjust reads getUniqueID for its VID parameter.
 */
package com.renralia.joshige.tenka.en.adv;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;
import com.renralia.vlink.sdk.VLinkManager;

public class VLinkHelper {
	public static void accessVLinkAPI() {

		JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
		helper.loadAppStartData();
		String snsId = helper.getAppSnsId();
		// The VLink API is called only when an SNS id exists; an empty id ends the call silently.
		if (snsId.length() <= 0) {
			return;
		}

		VLinkManager.accessVLinkAPI(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id), snsId);
	}

	public static String getUniqueID() {
		return VLinkManager.getUniqueID(App.getActivity());
	}

	public static String getVLinkAccd() {
		return VLinkManager.getVLinkAccd(App.getActivity());
	}

	public static void deleteVLinkData() {
		VLinkManager.deleteAccessVLinkAPIResult(App.getActivity());
		VLinkManager.deleteVLinkAccd(App.getActivity());
	}
}
