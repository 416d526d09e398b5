package com.torvodex.common.httpmodule.entity.request;

/**
 * One class by id.
 */
public class GetClassReq {
    private String classId;

    public GetClassReq(String classId) {
        this.classId = classId;
    }
}
