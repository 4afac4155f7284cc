/*
 * Wraps the request parameters at construction and, when run, first checks the shared
 * LocalNotificationSetting, then passes the parameters to a new LocalNotificationSetter. An
 * invalid setting and a failed set both end in PARAM_ERROR, and only a successful set reports
 * completion.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.notification.LocalNotificationSetter;
import com.renralia.joshige.tenka.en.notification.LocalNotificationSetting;
import com.renralia.joshige.tenka.en.util.JSONObjectWrapper;

/**
 * Local Notification 設定.
 *
 */
public class LocalNotificationSetService extends BaseService {
    /**
     * Local Notification に設定するパラメータ.
     */
    private JSONObjectWrapper params;

    /**
     * Constructor.
     */
    public LocalNotificationSetService(final WebDTO dto,
            final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        final LocalNotificationSetting setting = LocalNotificationSetting.getInstance();
        if (!setting.isValid()) {
            // Nothing is set while notifications are off, so it is reported like a failed set.
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }
        // The setter is built only after the setting check passes, so an invalid setting never
        // reaches set.
        final LocalNotificationSetter setter = new LocalNotificationSetter(params);
        setter.set();
        if (!setter.isSuccess()) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }
        onCompleted();
    }
}
