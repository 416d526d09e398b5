/*
 * Adds an isFirst flag, false by default, beside the respState inherited from BaseResponse; both
 * are plain stored values.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * 登录标记
 */

public class LoginInfoResponse extends BaseResponse {
    private boolean isFirst;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
