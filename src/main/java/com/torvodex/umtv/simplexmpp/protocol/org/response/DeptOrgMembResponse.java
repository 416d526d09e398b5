/*
 * Collects department, person, organisation-member and member-department data for one reply in a
 * single object. It holds new, modified and deleted lists of DepartmentInfo, PersonInfo, OrgMember
 * and OrgMembDept, along with single department records and several status strings. It also keeps
 * a key-to-value orgHash. Apart from orgHash, every field is null until its setter runs, and each
 * setter stores the given reference as is. orgHash starts empty and only grows through
 * setOrgHashValue, which splits two parallel comma-separated strings.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门与用户关系
 */
public class DeptOrgMembResponse extends BaseResponse {
    /**
     * Department data comes in two shapes, these three lists and the three single records below.
     * They are separate fields with separate setters, so filling a list leaves the matching single
     * record null, and the reverse.
     */
    private List<DepartmentInfo> newDepartmentInfos;
    private List<DepartmentInfo> modifyDepartmentInfos;
    private List<DepartmentInfo> deleteDepartmentInfos;
    private DepartmentInfo modifyDepartmentInfo;
    private DepartmentInfo newDepartmentInfo;
    private DepartmentInfo deleteDepartmentInfo;
    /**
     * Person lists; personStatus is stored separately and is not derived from them.
     */
    private List<PersonInfo> newPersonInfos;
    private List<PersonInfo> modifyPersonInfos;
    private List<PersonInfo> deletePersonInfos;
    private String personStatus;
    /**
     * deptStatu and deptStatus are two independent fields with their own accessors, so setting one
     * leaves the other unchanged.
     */
    private String deptStatu;
    private String deptStatus;
    /**
     * OrgMember lists are set independently of the OrgMembDept lists that follow; a list never set
     * reads back as null, not as an empty list.
     */
    private List<OrgMember> newOrgMembers;
    private List<OrgMember> modifyOrgMembers;
    private List<OrgMember> deleteOrgMembers;
    private List<OrgMembDept> newOrgMembDepts;
    private List<OrgMembDept> modifyOrgMembDepts;
    private List<OrgMembDept> deleteOrgMembDepts;

    private String membStatus;//新增、修改或删除组织用户关系的结果代码
    private String membDeptStatus;//新增、修改或删除组织用户部门关系的结果代码

    /**
     * Each setter keeps the caller's list itself, so later changes the caller makes to that list
     * show through the getter.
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

    public List<DepartmentInfo> getNewDepartmentInfos() {
        return newDepartmentInfos;
    }

    public void setNewDepartmentInfos(List<DepartmentInfo> newDepartmentInfos) {
        this.newDepartmentInfos = newDepartmentInfos;
    }

    public List<DepartmentInfo> getModifyDepartmentInfos() {
        return modifyDepartmentInfos;
    }

    public void setModifyDepartmentInfos(List<DepartmentInfo> modifyDepartmentInfos) {
        this.modifyDepartmentInfos = modifyDepartmentInfos;
    }

    public List<DepartmentInfo> getDeleteDepartmentInfos() {
        return deleteDepartmentInfos;
    }

    public void setDeleteDepartmentInfos(List<DepartmentInfo> deleteDepartmentInfos) {
        this.deleteDepartmentInfos = deleteDepartmentInfos;
    }

    public DepartmentInfo getModifyDepartmentInfo() {
        return modifyDepartmentInfo;
    }

    public void setModifyDepartmentInfo(DepartmentInfo modifyDepartmentInfo) {
        this.modifyDepartmentInfo = modifyDepartmentInfo;
    }

    public DepartmentInfo getDeleteDepartmentInfo() {
        return deleteDepartmentInfo;
    }

    public void setDeleteDepartmentInfo(DepartmentInfo deleteDepartmentInfo) {
        this.deleteDepartmentInfo = deleteDepartmentInfo;
    }

    public DepartmentInfo getNewDepartmentInfo() {
        return newDepartmentInfo;
    }

    public void setNewDepartmentInfo(DepartmentInfo newDepartmentInfo) {
        this.newDepartmentInfo = newDepartmentInfo;
    }

    public String getDeptStatu() {
        return deptStatu;
    }

    public void setDeptStatu(String deptStatu) {
        this.deptStatu = deptStatu;
    }

    public String getDeptStatus() {
        return deptStatus;
    }

    public void setDeptStatus(String deptStatus) {
        this.deptStatus = deptStatus;
    }

    /**
     * The organisation hash of the reply, key to value (member-id, member-dept-id ...).
     */
    private Map<String, String> orgHash = new HashMap<String, String>();

    /**
     * Returns the live map rather than a copy, so a caller that modifies it changes this
     * response's hash.
     */
    public Map<String, String> getOrgHash() {
        return orgHash;
    }

    /**
     * Pairs the comma-separated keys with the comma-separated values in order; keys without a
     * value are left out.
     */
    public void setOrgHashValue(String keys, String values) {
        // Both arguments must be non-null. The -1 limit keeps trailing empty entries, so the
        // values string 7,, yields three values: 7, empty and empty.
        String[] k = keys.split(",", -1);
        String[] v = values.split(",", -1);
        // The loop stops at the shorter array, so surplus values are dropped as well. Example:
        // keys "member-id, member-dept-id" and values "7,3,9" give member-id=7 and
        // member-dept-id=3.
        for (int i = 0; i < k.length && i < v.length; i++) {
            // Keys are trimmed but values are not. A key seen again, in this call or an earlier
            // one, overwrites its earlier value, because the map is never cleared.
            orgHash.put(k[i].trim(), v[i]);
        }
    }
}
