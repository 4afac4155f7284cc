/*
 * Status values a service can store on the DTO, each tied to a fixed numeric code that
 * getStatusCode returns.
 */
package com.renralia.joshige.tenka.en.webapi;

/**
 * Bridgeからの処理実行に対するステータス.
 *
 */
public enum WebApiStatus {
    SUCCESS(0),
    UNHANDLED_ERROR(1),
    CLASS_NOT_FOUND_ERROR(101),
    PARAM_ERROR(201);

    private final int statusCode;

    private WebApiStatus(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
