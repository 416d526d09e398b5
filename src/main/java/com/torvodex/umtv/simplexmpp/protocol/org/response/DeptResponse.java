/*
 * Holds one department status string and three DepartmentInfo lists, for new, modified and deleted
 * entries, all null until set, alongside the respState from BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;

import java.util.List;

public class DeptResponse extends BaseResponse{
    private String deptStatus;
    /**
     * Each list is stored by reference and returned unchanged; a list never set is returned as
     * null rather than as an empty list.
     */
    private List<DepartmentInfo> newDeptInfos;
    private List<DepartmentInfo> modifyDeptInfos;
    private List<DepartmentInfo> deleteDeptInfos;

    public String getDeptStatus() {
        return deptStatus;
    }

    public void setDeptStatus(String deptStatus) {
        this.deptStatus = deptStatus;
    }

    public List<DepartmentInfo> getNewDeptInfos() {
        return newDeptInfos;
    }

    public void setNewDeptInfos(List<DepartmentInfo> newDeptInfos) {
        this.newDeptInfos = newDeptInfos;
    }

    public List<DepartmentInfo> getModifyDeptInfos() {
        return modifyDeptInfos;
    }

    public void setModifyDeptInfos(List<DepartmentInfo> modifyDeptInfos) {
        this.modifyDeptInfos = modifyDeptInfos;
    }

    public List<DepartmentInfo> getDeleteDeptInfos() {
        return deleteDeptInfos;
    }

    public void setDeleteDeptInfos(List<DepartmentInfo> deleteDeptInfos) {
        this.deleteDeptInfos = deleteDeptInfos;
    }
}
