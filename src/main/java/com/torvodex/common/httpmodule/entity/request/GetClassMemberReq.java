package com.torvodex.common.httpmodule.entity.request;

/**
 * One class membership by id.
 */
public class GetClassMemberReq {
    private String classMemberId;

    public GetClassMemberReq(String classMemberId) {
        this.classMemberId = classMemberId;
    }
}
