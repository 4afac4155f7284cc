/*
 * Sends a GET request of the site URL type, with its path and parameter names taken from string
 * resources and the device time, locale and country from JsgCommonHelper. The request is started
 * on a BaseHttpRequestTask and run returns without waiting for the response.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.task.BaseHttpRequest;
import com.renralia.joshige.tenka.en.task.BaseHttpRequestTask;
import com.renralia.joshige.tenka.en.task.HttpRequestUrlType;
import com.renralia.joshige.tenka.en.task.RequestMethod;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

/**
 * Locationを登録する.
 *
 */
public class LocationRegisterService extends BaseService {
    public LocationRegisterService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    @Override
    public void run() {
        final JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());

        // siteへ登録リクエストを送る.
        final BaseHttpRequest request = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE,
                App.getInstance().getString(R.string.register_location));
        // The three parameters are added in this order, each name from a string resource and each
        // value from the helper.
        request.addParams(App.getInstance().getString(R.string.site_param_device_time), helper.getDeviceTime());
        request.addParams(App.getInstance().getString(R.string.site_param_locale), helper.getLocale());
        request.addParams(App.getInstance().getString(R.string.site_param_country_code), helper.getCountry());
        request.setAddCookie();

        // An empty anonymous subclass of BaseHttpRequestTask is created for this one request, so
        // response handling is whatever the base task provides.
        new BaseHttpRequestTask(){}.execute(request);
    }
}
