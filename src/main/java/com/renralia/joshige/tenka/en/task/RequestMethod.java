package com.renralia.joshige.tenka.en.task;

/**
 * HTTP method of a BaseHttpRequest.
 */
public enum RequestMethod {
    GET,
    POST;

    public String getMethodName() {
        return name();
    }
}
