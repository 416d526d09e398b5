/*
 * Gathers person, organisation-member and member-department lists in new, modified and deleted
 * groups, together with three result-code strings and one OrgApplyInfo with its own status. All of
 * these are plain fields on top of the respState from BaseResponse. Every field starts null and
 * changes only through its setter, which stores the given reference. No method reads or checks one
 * field against another.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;

import java.util.List;

public class OrgMembResponse extends BaseResponse {
    /**
     * The nine lists form three groups of three, and each list is independent, so a getter returns
     * null for any list that was never set.
     */
    private List<PersonInfo> newPersonInfos;
    private List<PersonInfo> modifyPersonInfos;
    private List<PersonInfo> deletePersonInfos;


    private List<OrgMember> newOrgMembers;
    private List<OrgMember> modifyOrgMembers;
    private List<OrgMember> deleteOrgMembers;

    /**
     * These codes are kept as strings exactly as set; nothing here compares them or ties them to
     * the lists.
     */
    private String membStatus;//新增、修改或删除组织用户关系的结果代码
    private String membDeptStatus;//新增、修改或删除组织用户部门关系的结果代码
    private String personStatus;//新增、修改或删除个人信息的结果代码


    /**
     * Member-department lists are typed OrgMembDept and stored separately from the OrgMember lists
     * above.
     */
    private List<OrgMembDept> newOrgMembDepts;
    private List<OrgMembDept> modifyOrgMembDepts;
    private List<OrgMembDept> deleteOrgMembDepts;

    /**
     * applyInfo is a single record rather than a list, and applyInfoStatus is stored beside it
     * without being derived from it.
     */
    private OrgApplyInfo applyInfo;
    private String applyInfoStatus;

    /**
     * Setters keep the caller's list itself, so later edits the caller makes show through these
     * getters.
     */
    public List<PersonInfo> getNewPersonInfos() {
        return newPersonInfos;
    }

    public void setNewPersonInfos(List<PersonInfo> newPersonInfos) {
        this.newPersonInfos = newPersonInfos;
    }

    public List<PersonInfo> getModifyPersonInfos() {
        return modifyPersonInfos;
    }

    public void setModifyPersonInfos(List<PersonInfo> modifyPersonInfos) {
        this.modifyPersonInfos = modifyPersonInfos;
    }

    public List<PersonInfo> getDeletePersonInfos() {
        return deletePersonInfos;
    }

    public void setDeletePersonInfos(List<PersonInfo> deletePersonInfos) {
        this.deletePersonInfos = deletePersonInfos;
    }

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

    public List<OrgMembDept> getDeleteOrgMembDepts() {
        return deleteOrgMembDepts;
    }

    public void setDeleteOrgMembDepts(List<OrgMembDept> deleteOrgMembDepts) {
        this.deleteOrgMembDepts = deleteOrgMembDepts;
    }

    public List<OrgMember> getNewOrgMembers() {
        return newOrgMembers;
    }

    public void setNewOrgMembers(List<OrgMember> newOrgMembers) {
        this.newOrgMembers = newOrgMembers;
    }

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

    public String getMembDeptStatus() {
        return membDeptStatus;
    }

    public void setMembDeptStatus(String membDeptStatus) {
        this.membDeptStatus = membDeptStatus;
    }

    public String getPersonStatus() {
        return personStatus;
    }

    public void setPersonStatus(String personStatus) {
        this.personStatus = personStatus;
    }

    public OrgApplyInfo getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(OrgApplyInfo applyInfo) {
        this.applyInfo = applyInfo;
    }

    public String getApplyInfoStatus() {
        return applyInfoStatus;
    }

    public void setApplyInfoStatus(String applyInfoStatus) {
        this.applyInfoStatus = applyInfoStatus;
    }
}
