/*
 * Keeps the server's status and code apart and joins them with a colon as the message.
 * create500(code) gives status 500 and the message "500:" followed by the code.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

/**
 * A scan request the server answered with an error code.
 */
public class QrLoginException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int status;
    private final String code;

    public QrLoginException(int status, String code) {
        super(status + ":" + code);
        this.status = status;
        this.code = code;
    }

    public static QrLoginException create500(String code) {
        return new QrLoginException(500, code);
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
