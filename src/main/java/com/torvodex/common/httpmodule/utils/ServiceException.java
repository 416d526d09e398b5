package com.torvodex.common.httpmodule.utils;

import java.io.IOException;

/**
 * An error the service reported (its status code and message), as opposed to a network failure.
 */
public class ServiceException extends IOException {
    private final String code;

    public ServiceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
