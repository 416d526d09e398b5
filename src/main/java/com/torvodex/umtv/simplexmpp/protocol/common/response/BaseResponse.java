/*
 * Carries one respState flag, false until setRespState is called, for the response types that
 * extend it.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.response;

/**
 * 所有响应基类
 */

public class BaseResponse {
    private boolean respState = false;

    public boolean isRespState() {
        return respState;
    }

    public void setRespState(boolean respState) {
        this.respState = respState;
    }
}
