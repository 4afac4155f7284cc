/*
 * Holds the request DTO and the delegate that the concrete services share; each subclass
 * implements run and finishes through onCompleted or onError, and both hand the same DTO back
 * through the delegate's onCompleted. Results are attached with addParams before finishing, so
 * they travel back inside that DTO.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

public abstract class BaseService {

    private WebDTO dto;
    private ServiceControlDelegate serviceControlDelegate;

    /**
     * Constructor.
     * @param dto
     * @param serviceControlDelegate
     */
    public BaseService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) {
        this.dto = dto;
        this.serviceControlDelegate = serviceControlDelegate;
    }

    /**
     * 実行.
     */
    public abstract void run();

    /**
     * パラメータの追加
     */
    protected void addParams(final Object object) {
        dto.addParamas(object);
    }

    /**
     * 完了.
     */
    protected void onCompleted() {
        serviceControlDelegate.onCompleted(dto);
    }

    /**
     * エラー.
     */
    protected void onError(final WebApiStatus webApiStatus) {
        // The status is written before the callback because the delegate gets the same call as on
        // success and can only tell failure from the DTO.
        dto.setStatus(webApiStatus);
        serviceControlDelegate.onCompleted(dto);
    }
}
