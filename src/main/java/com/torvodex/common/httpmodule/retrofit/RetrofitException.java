/*
 * Turns any failure into one unchecked exception with an int code. from() returns an existing
 * RetrofitException as it is, parses a ServiceException's string code, copies an HttpException's
 * status, and gives -1 for I/O errors and everything else, keeping the original as the cause.
 */
package com.torvodex.common.httpmodule.retrofit;

import com.torvodex.common.httpmodule.utils.ServiceException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * What a failed request gives its subscriber: the service's or the HTTP status code, or -1 when
 * the request didn't get an answer, with the reason.
 */
public class RetrofitException extends RuntimeException {
    public static final int NO_ANSWER = -1;

    private final int code;

    public RetrofitException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof ServiceException) {
            int code;
            try {
                // A code that isn't a number, such as "abc" or null, falls back to NO_ANSWER; a
                // ResultInterceptor code like "404" parses to 404.
                code = Integer.parseInt(((ServiceException) throwable).getCode());
            } catch (NumberFormatException e) {
                code = NO_ANSWER;
            }
            return new RetrofitException(code, throwable.getMessage(), throwable);
        }
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            return new RetrofitException(http.code(), http.message(), throwable);
        }
        if (throwable instanceof IOException) {
            return new RetrofitException(NO_ANSWER, "network error: " + throwable.getMessage(), throwable);
        }
        // String.valueOf turns a null message into the text "null", so the message is never null.
        return new RetrofitException(NO_ANSWER, String.valueOf(throwable.getMessage()), throwable);
    }
}
