/*
 * Wraps the request parameters in a JSONObjectWrapper at construction and, when run, hands them to
 * a new LocalNotificationCanceler; a failed cancel is reported as PARAM_ERROR and a successful one
 * as completed.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.notification.LocalNotificationCanceler;
import com.renralia.joshige.tenka.en.util.JSONObjectWrapper;
import com.renralia.joshige.tenka.en.util.ParameterHolder;

/**
 * Local Notification 取り消し.
 *
 */
public class LocalNotificationCancelService extends BaseService {
    /**
     * Local Notification の取り消しに使うパラメータ.
     */
    private ParameterHolder params;

    /**
     * Constructor.
     */
    public LocalNotificationCancelService(final WebDTO dto,
            final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        final LocalNotificationCanceler canceler = new LocalNotificationCanceler(params);
        canceler.cancel();
        // The result is read only after cancel returns, and any failure the canceler records maps
        // to the same PARAM_ERROR status.
        if (!canceler.isSuccess()) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }
        onCompleted();
    }
}
