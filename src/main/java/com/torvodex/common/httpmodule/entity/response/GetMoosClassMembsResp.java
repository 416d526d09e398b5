package com.torvodex.common.httpmodule.entity.response;

import com.torvodex.common.httpmodule.entity.ErrorModel;

/**
 * The class members changed since the request's etag, and the new etag.
 */
public class GetMoosClassMembsResp extends ErrorModel {
    private String etag;
    private java.util.List<ClassMemberInfo> classMemberInfos;

    public String getEtag() {
        return etag;
    }

    public java.util.List<ClassMemberInfo> getClassMemberInfos() {
        return classMemberInfos;
    }

    @Override
    public String toString() {
        return "GetMoosClassMembsResp{" + "etag=" + etag + "}";
    }
}
