/*
 * Holds only the schoolId given at construction, and has no getters.
 */
package com.torvodex.common.httpmodule.entity.request;

/**
 * One school by id.
 */
public class GetSchoolReq {
    private String schoolId;

    public GetSchoolReq(String schoolId) {
        this.schoolId = schoolId;
    }
}
