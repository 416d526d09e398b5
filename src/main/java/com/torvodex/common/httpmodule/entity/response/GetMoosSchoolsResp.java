package com.torvodex.common.httpmodule.entity.response;

import com.torvodex.common.httpmodule.entity.ErrorModel;

/**
 * The schools of a profile changed since the request's etag, and the new etag.
 */
public class GetMoosSchoolsResp extends ErrorModel {
    private String etag;
    private java.util.List<MoosInfo> moosInfos;

    public String getEtag() {
        return etag;
    }

    public java.util.List<MoosInfo> getMoosInfos() {
        return moosInfos;
    }

    @Override
    public String toString() {
        return "GetMoosSchoolsResp{" + "etag=" + etag + "}";
    }
}
