/*
 * Asks the shared WebviewActivity to show the dialog for restarting incomplete purchases and
 * reports completion straight away, without waiting on the dialog.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.WebviewActivity;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

/**
 * 未完了の購入の再開.
 *
 */
public class PurchaseRestartIncompleteService extends BaseService {

    /**
     * Construct.
     * @param dto
     * @param serviceControlDelegate
     */
    public PurchaseRestartIncompleteService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    @Override
    public void run() {
        WebviewActivity.getInstance().showRestartIncompletePurchaseDialog();
        onCompleted();
    }
}
