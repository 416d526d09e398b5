package com.alverio.torvodex.protocol.response;

/**
 * 登录标记
 */

public class LoginInfoResponse extends BaseResponse {
    /**
     * Defaults to false. The accessors are named isFirst and setFirst.
     */
    private boolean isFirst;

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
