package com.alverio.torvodex.exception;

/**
 * Raised when the server refuses the sign/validation code of an HTTP request, so the caller can
 * fetch a new code and retry instead of falling back to local data.
 */
public class ValidCodeException extends RuntimeException {

    private static final long serialVersionUID = 6121538204719543305L;

    public ValidCodeException(String message) {
        super(message);
    }

    public static boolean isValidCodeException(Throwable throwable) {
        return throwable instanceof ValidCodeException;
    }
}
