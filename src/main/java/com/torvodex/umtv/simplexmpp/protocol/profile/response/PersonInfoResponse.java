/*
 * Holds a profile sync reply with the same twelve fields as OrgMembSumResponse: new, modify and
 * delete lists of members, person records and member-department links, plus three status strings.
 * Only plain accessors touch the fields, so nothing is validated, copied or defaulted, and each
 * list stays null until it is set.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.List;

public class PersonInfoResponse extends BaseResponse {

    /**
     * Member change lists; they have no initializer, so a reader that iterates without a null
     * check fails when the setter was never called.
     */
    private List<OrgMember> newOrgMembers;

    private List<OrgMember> modifyOrgMembers;

    private List<OrgMember> deleteOrgMembers;

    /**
     * Person-record change lists; the first is exposed as
     * getNewOrgPersonInfos/setNewOrgPersonInfos rather than under its field name.
     */
    private List<PersonInfo> newPersonInfos;

    private List<PersonInfo> modifyPersonInfos;

    private List<PersonInfo> delPersonInfos;

    /**
     * Member-department change lists, typed OrgMembDept and kept separate from the OrgMember lists
     * above.
     */
    private List<OrgMembDept> newOrgMembDepts;

    private List<OrgMembDept> modifyOrgMembDepts;

    private List<OrgMembDept> delOrgMembDepts;

    /**
     * Status strings stored as given; no method here reads or compares them.
     */
    private String membStatus;

    private String membSumStatus;

    private String membDeptStatus;

    public List<OrgMember> getNewOrgMembers() {
        return newOrgMembers;
    }

    public void setNewOrgMembers(List<OrgMember> newOrgMembers) {
        this.newOrgMembers = newOrgMembers;
    }

    /**
     * Hands back the stored list itself, so a caller that edits it changes this response too.
     */
    public List<OrgMember> getModifyOrgMembers() {
        return modifyOrgMembers;
    }

    public void setModifyOrgMembers(List<OrgMember> modifyOrgMembers) {
        this.modifyOrgMembers = modifyOrgMembers;
    }

    public List<OrgMember> getDeleteOrgMembers() {
        return deleteOrgMembers;
    }

    public void setDeleteOrgMembers(List<OrgMember> deleteOrgMembers) {
        this.deleteOrgMembers = deleteOrgMembers;
    }

    public String getMembStatus() {
        return membStatus;
    }

    public void setMembStatus(String membStatus) {
        this.membStatus = membStatus;
    }

    /**
     * Backed by newPersonInfos; there is no separate field behind the Org in the name.
     */
    public List<PersonInfo> getNewOrgPersonInfos() {
        return newPersonInfos;
    }

    public void setNewOrgPersonInfos(List<PersonInfo> newPersonInfos) {
        this.newPersonInfos = newPersonInfos;
    }

    public List<PersonInfo> getModifyPersonInfos() {
        return modifyPersonInfos;
    }

    public void setModifyPersonInfos(List<PersonInfo> modifyPersonInfos) {
        this.modifyPersonInfos = modifyPersonInfos;
    }

    public List<PersonInfo> getDelPersonInfos() {
        return delPersonInfos;
    }

    public void setDelPersonInfos(List<PersonInfo> delPersonInfos) {
        this.delPersonInfos = delPersonInfos;
    }

    /**
     * Returns null until setNewOrgMembDepts runs.
     */
    public List<OrgMembDept> getNewOrgMembDepts() {
        return newOrgMembDepts;
    }

    public void setNewOrgMembDepts(List<OrgMembDept> newOrgMembDepts) {
        this.newOrgMembDepts = newOrgMembDepts;
    }

    public List<OrgMembDept> getModifyOrgMembDepts() {
        return modifyOrgMembDepts;
    }

    public void setModifyOrgMembDepts(List<OrgMembDept> modifyOrgMembDepts) {
        this.modifyOrgMembDepts = modifyOrgMembDepts;
    }

    public List<OrgMembDept> getDelOrgMembDepts() {
        return delOrgMembDepts;
    }

    public void setDelOrgMembDepts(List<OrgMembDept> delOrgMembDepts) {
        this.delOrgMembDepts = delOrgMembDepts;
    }

    public String getMembSumStatus() {
        return membSumStatus;
    }

    public void setMembSumStatus(String membSumStatus) {
        this.membSumStatus = membSumStatus;
    }

    public String getMembDeptStatus() {
        return membDeptStatus;
    }

    public void setMembDeptStatus(String membDeptStatus) {
        this.membDeptStatus = membDeptStatus;
    }
}
