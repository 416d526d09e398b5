package com.torvodex.common.httpmodule.entity.request;

/**
 * The members of a class changed since the etag.
 */
public class GetMoosClassMembsReq {
    private String classId;
    private String etag;

    public GetMoosClassMembsReq(String classId, String etag) {
        this.classId = classId;
        this.etag = etag;
    }
}
