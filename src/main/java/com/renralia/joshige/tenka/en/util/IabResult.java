package com.renralia.joshige.tenka.en.util;

/**
 * Outcome of an IabHelper step: Play's response code, 0 being success.
 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
