package com.torvodex.common.httpmodule.entity.response;

import com.torvodex.common.httpmodule.entity.ErrorModel;

/**
 * The classes changed since the request's etag, and the new etag.
 */
public class GetMoosClassesResp extends ErrorModel {
    private String etag;
    private java.util.List<ClassInfo> classInfos;

    public String getEtag() {
        return etag;
    }

    public java.util.List<ClassInfo> getClassInfos() {
        return classInfos;
    }
}
