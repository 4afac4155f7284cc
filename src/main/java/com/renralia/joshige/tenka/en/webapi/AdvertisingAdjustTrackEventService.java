/*
 * Reads an event token from the request when the service is built and, when run, passes it with a
 * new AdvInfo to ReportAdjust.trackEvent and then reports completion to the delegate.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.adv.AdvInfo;
import com.renralia.joshige.tenka.en.adv.ReportAdjust;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

public class AdvertisingAdjustTrackEventService extends BaseService {

    private String token = "";

    public AdvertisingAdjustTrackEventService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setToken(dto);
    }

    @Override
    public void run() {
        // Only an explicitly empty token reaches this check; a missing "token" key makes getString
        // throw, so construction fails instead.
        if(token.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        final AdvInfo advInfo = new AdvInfo();
        ReportAdjust.trackEvent(token, advInfo);
        onCompleted();
    }

    /**
     * requestからイベントのトークンを取得
     *
     */
    private void setToken(final WebDTO dto) throws Exception {
        token = dto.getParams().getString("token");
    }
}
