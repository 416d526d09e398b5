/*
 * Carries one classMemberId, fixed at construction; the class offers no getters or setters.
 */
package com.torvodex.common.httpmodule.entity.request;

/**
 * Leaves the class membership.
 */
public class ExitClassReq {
    private String classMemberId;

    public ExitClassReq(String classMemberId) {
        this.classMemberId = classMemberId;
    }
}
