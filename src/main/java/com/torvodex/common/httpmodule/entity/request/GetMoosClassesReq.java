package com.torvodex.common.httpmodule.entity.request;

/**
 * The classes of a profile in a school changed since the etag.
 */
public class GetMoosClassesReq {
    private String etag;
    private String schoolId;
    private String profileId;

    public GetMoosClassesReq(String etag, String schoolId, String profileId) {
        this.etag = etag;
        this.schoolId = schoolId;
        this.profileId = profileId;
    }
}
