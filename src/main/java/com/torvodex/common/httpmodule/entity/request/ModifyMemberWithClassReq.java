/*
 * Holds four strings fixed at construction, with no getters.
 */
package com.torvodex.common.httpmodule.entity.request;

/**
 * Changes a class member's name; operProfileId is who changes it.
 */
public class ModifyMemberWithClassReq {
    private String operProfileId;
    private String name;
    private String classMemberId;
    private String profileId;

    /**
     * All four parameters are Strings, so swapped arguments still compile; pass operProfileId,
     * name, classMemberId, profileId in that order.
     */
    public ModifyMemberWithClassReq(String operProfileId, String name, String classMemberId, String profileId) {
        this.operProfileId = operProfileId;
        this.name = name;
        this.classMemberId = classMemberId;
        this.profileId = profileId;
    }
}
