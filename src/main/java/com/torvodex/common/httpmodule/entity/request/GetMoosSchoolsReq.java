package com.torvodex.common.httpmodule.entity.request;

/**
 * The schools of a profile changed since the etag.
 */
public class GetMoosSchoolsReq {
    private String profileId;
    private String etag;

    public GetMoosSchoolsReq(String profileId, String etag) {
        this.profileId = profileId;
        this.etag = etag;
    }
}
