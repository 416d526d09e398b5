package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.dao.account.OrgMembDept;
import com.alverio.torvodex.dao.account.OrgMember;
import com.alverio.torvodex.dao.account.PersonInfo;
import com.alverio.torvodex.entity.OrgApplyInfo;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.packet.Table;
import com.alverio.torvodex.protocol.response.OrgMembResponse;
import com.alverio.torvodex.util.k;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns one organisation sync reply into person, member and member-dept lists, each split into
 * new, modified and deleted, plus one apply record when a fourth item is present.
 */
public class OrgMembRespParaser extends CommonRespParaser{
    @Override
    public Object paraseResponseData(List<Item> items) {
        OrgMembResponse response = new OrgMembResponse();
        // The first three items (person, member, member-dept) are read by fixed index, so a
        // shorter reply returns an empty response without setting the response state to true.
        if(items == null || items.size() < 3)
        {
            return response;
        }
        // parseToMaps gives one flat list holding the rows of every item in order, so each section
        // below takes its rows as a slice whose start is the sum of the row counts of the sections
        // before it.
        List<Map<String,String>> list = this.parseToMaps(items);
        if(list == null)
            return response;

        List<OrgMember> orgMemberList = new ArrayList<OrgMember>();
        List<OrgMember> modifyOrgMemberList = new ArrayList<OrgMember>();
        List<OrgMember> deleteOrgMemberList = new ArrayList<OrgMember>();
        List<OrgMembDept> orgMembDeptList = new ArrayList<OrgMembDept>();
        List<OrgMembDept> deleteOrgMembDeptList = new ArrayList<OrgMembDept>();
        List<OrgMembDept> modifyOrgMembDeptList = new ArrayList<OrgMembDept>();
        List<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
        List<PersonInfo> modifyPersonInfoList = new ArrayList<PersonInfo>();
        List<PersonInfo> deletePersonInfoList = new ArrayList<PersonInfo>();
        OrgApplyInfo orgApplyInfo = new OrgApplyInfo();
        // These counts stay 0 for a section answered with 204, so the next section's slice starts
        // where that section would have begun.
        int memCount = 0;
        int personCount = 0;
        int deptCount = 0;

        Item item0 = items.get(0);     //person
        String status = item0.getStatus();
        response.setPersonStatus(status);
        // 204 means no rows for this section and nothing is added.
        if(TextUtils.equals(status, "204")) //204
        {

        }
        else if(TextUtils.equals(status, "200")) //全量
        {
            // The row count of the first table is the length of this section's slice; for example,
            // 3 person rows give list entries 0 to 2.
            Table table = (Table)(item0.getTables().get(0));
            personCount = table.getR().size();
            List<Map<String,String>> personlist = list.subList(0,personCount);
            for(Map<String,String> map : personlist)
            {
                PersonInfo info = new PersonInfo();
                info.setProfileId(k.a(map.get("profile-id")));
                info.setName(k.f(map.get("name")));
                // The jid is the user name with "@" and the service name appended, so "alice"
                // becomes "alice@" plus the service name.
                info.setJid(k.f(map.get("user-name"))+"@"+ GeneralManager.getServiceName());
                info.setHeadIconUrl(k.f(map.get("avatar")));
                info.setMobile(k.f(map.get("mobile")));
                info.setEmail(k.f(map.get("email")));
                info.setBirthday(k.f(map.get("birthday")));
                info.setAddress(k.f(map.get("address")));
                info.setTel(k.f(map.get("tel")));
                info.setSex(k.c(map.get("sex")));
                // The full branch reads actived with k.d and also sets type and improved, while
                // the delta branch reads actived with k.c and leaves type and improved unset.
                info.setActived(k.d(map.get("actived")));
                info.setType(k.d(map.get("type")));
                info.setImproved(k.d(map.get("improved")));
                info.setModifyFlag(k.c(map.get("modify-flag")));
                // In a full reply every row goes to the new list whatever its modify-flag holds.
                personInfoList.add(info);
            }
        }
        else if(TextUtils.equals(status, "206")) //差量
        {
            Table table = (Table)(item0.getTables().get(0));
            personCount = table.getR().size();
            List<Map<String,String>> personlist = list.subList(0,personCount);
            for(Map<String,String> map : personlist)
            {
                PersonInfo info = new PersonInfo();
                info.setProfileId(k.a(map.get("profile-id")));
                info.setName(k.f(map.get("name")));
                info.setJid(k.f(map.get("user-name"))+"@"+ GeneralManager.getServiceName());
                info.setHeadIconUrl(k.f(map.get("avatar")));
                info.setMobile(k.f(map.get("mobile")));
                info.setEmail(k.f(map.get("email")));
                info.setBirthday(k.f(map.get("birthday")));
                info.setAddress(k.f(map.get("address")));
                info.setTel(k.f(map.get("tel")));
                info.setSex(k.c(map.get("sex")));
                info.setActived(k.c(map.get("actived")));
                info.setModifyFlag(k.c(map.get("modify-flag")));
                // In a delta reply modify-flag 1 means new, 0 means modified, and any other value
                // means deleted.
                if(info.getModifyFlag() == 1)
                    personInfoList.add(info);
                else if(info.getModifyFlag() == 0)
                    modifyPersonInfoList.add(info);
                else
                    deletePersonInfoList.add(info);
            }
        }

        Item item1 = items.get(1);     //member
        status = item1.getStatus();
        response.setMembStatus(status);
        if(TextUtils.equals(status, "204")) //204
        {

        }
        else if(TextUtils.equals(status, "200"))
        {
            Table table = (Table)(item1.getTables().get(0));
            memCount = table.getR().size();
            // Member rows follow the person rows; with 3 person rows and 2 member rows this slice
            // is entries 3 and 4.
            List<Map<String,String>> memberlist = list.subList(personCount, personCount+memCount);
            for(Map<String,String> map : memberlist)
            {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(k.f(map.get("user-name"))+"@"+GeneralManager.getServiceName());
                orgMember.setMemberId(k.a(map.get("member-id")));
                orgMember.setOrgId(k.a(map.get("org-id")));
                orgMember.setProfileId(k.a(map.get("profile-id")));
                orgMember.setPhoneNum(k.f(map.get("tel-office")));
                orgMember.setEmail(k.f(map.get("email")));
                orgMember.setRemarkName(k.f(map.get("name")));
                orgMember.setNo(k.c(map.get("no")));
                orgMember.setCallPhone(k.f(map.get("call-number")));
                orgMember.setAnswerPhone(k.f(map.get("answer-number")));
                orgMember.setNetPhoneUserId(k.f(map.get("call-userid")));
                orgMember.setMeetUserId(k.f(map.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(k.c(map.get("enable-call")));
                orgMember.setMeetSwitcher(k.c(map.get("enable-conf")));
                orgMember.setJoinType(k.c(map.get("join-type")));
                orgMember.setChildrenName(k.f(map.get("children-name")));
                orgMember.setChildRelationship(k.f(map.get("childeren-relationship")));
                orgMember.setIdentityName(k.f(map.get("identity-name")));
                orgMember.setModifyFlag(k.c(map.get("modify-flag")));
                orgMemberList.add(orgMember);
            }
        }
        else if(TextUtils.equals(status, "206"))
        {
            Table table = (Table)(item1.getTables().get(0));
            memCount = table.getR().size();
            List<Map<String,String>> memberlist = list.subList(personCount,personCount+memCount);
            for(Map<String,String> map : memberlist)
            {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(k.f(map.get("user-name"))+"@"+GeneralManager.getServiceName());
                orgMember.setMemberId(k.a(map.get("member-id")));
                orgMember.setOrgId(k.a(map.get("org-id")));
                orgMember.setProfileId(k.a(map.get("profile-id")));
                orgMember.setPhoneNum(k.f(map.get("tel-office")));
                orgMember.setEmail(k.f(map.get("email")));
                orgMember.setRemarkName(k.f(map.get("name")));
                orgMember.setNo(k.c(map.get("no")));
                orgMember.setCallPhone(k.f(map.get("call-number")));
                orgMember.setAnswerPhone(k.f(map.get("answer-number")));
                orgMember.setNetPhoneUserId(k.f(map.get("call-userid")));
                orgMember.setMeetUserId(k.f(map.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(k.c(map.get("enable-call")));
                orgMember.setMeetSwitcher(k.c(map.get("enable-conf")));
                orgMember.setJoinType(k.c(map.get("join-type")));
                orgMember.setChildrenName(k.f(map.get("children-name")));
                orgMember.setChildRelationship(k.f(map.get("childeren-relationship")));
                orgMember.setIdentityName(k.f(map.get("identity-name")));
                orgMember.setModifyFlag(k.c(map.get("modify-flag")));
                // Same modify-flag split as for persons: 1 new, 0 modified, anything else deleted.
                if(orgMember.getModifyFlag() == 1)
                    orgMemberList.add(orgMember);
                else if(orgMember.getModifyFlag() == 0)
                    modifyOrgMemberList.add(orgMember);
                else
                    deleteOrgMemberList.add(orgMember);
            }
        }

        Item item2 = items.get(2);     //member-dept
        status = item2.getStatus();
        response.setMembDeptStatus(status);
        if(TextUtils.equals(status,"204")) //204
        {

        }
        else if(TextUtils.equals(status,"200"))
        {
            Table table = (Table)(item2.getTables().get(0));
            deptCount = table.getR().size();
            // Member-dept rows follow the person and member rows, so both earlier counts set the
            // start.
            List<Map<String,String>> deptlist = list.subList(personCount + memCount,personCount + memCount + deptCount);
            for(Map<String,String> map : deptlist)
            {
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setDepartmentId(k.a(map.get("dept-id")));
                orgMembDept.setMemberDeptId(k.a(map.get("member-dept-id")));
                orgMembDept.setMemberId(k.a(map.get("member-id")));
                orgMembDept.setProfileId(k.a(map.get("profile-id")));
                orgMembDept.setOrgId(k.a(map.get("org-id")));
                orgMembDept.setDutyName(k.f(map.get("duty-name")));
                orgMembDept.setDutyType(k.f(map.get("duty-type")));
                orgMembDept.setWeight(k.c(map.get("weight")));
                orgMembDept.setModifyFlag(k.c(map.get("modify-flag")));
                orgMembDeptList.add(orgMembDept);
            }
        }
        else if(TextUtils.equals(status,"206"))
        {
            // In a delta reply the member-dept slice runs from the end of the member rows to the
            // end of the flat list instead of using this item's table size.
            List<Map<String,String>> deptlist = list.subList(personCount + memCount,list.size());

            // Keyed by the profile id as a string, so a later row for the same profile replaces
            // the earlier one in this map.
            Map<String,OrgMembDept> map2 = new HashMap<String, OrgMembDept>();
            for(Map<String,String> map : deptlist)
            {
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setDepartmentId(k.a(map.get("dept-id")));
                orgMembDept.setMemberDeptId(k.a(map.get("member-dept-id")));
                orgMembDept.setMemberId(k.a(map.get("member-id")));
                orgMembDept.setProfileId(k.a(map.get("profile-id")));
                orgMembDept.setOrgId(k.a(map.get("org-id")));
                orgMembDept.setDutyName(k.f(map.get("duty-name")));
                orgMembDept.setDutyType(k.f(map.get("duty-type")));
                orgMembDept.setWeight(k.c(map.get("weight")));
                orgMembDept.setModifyFlag(k.c(map.get("modify-flag")));

                // A repeated profile id takes the earlier entry out of whichever list holds it
                // before the new row is filed, keeping one entry per profile id.
                OrgMembDept org = map2.get(""+orgMembDept.getProfileId());
                if(org != null)
                {
                    map2.remove(""+orgMembDept.getProfileId());
                    map2.put(""+orgMembDept.getProfileId(), orgMembDept);

                    // indexOf compares through OrgMembDept.equals against the new object, so the
                    // earlier entry is found only if equals treats the two as the same.
                    int index0 = orgMembDeptList.indexOf(orgMembDept);
                    int index1 = modifyOrgMembDeptList.indexOf(orgMembDept);
                    int index2 = deleteOrgMembDeptList.indexOf(orgMembDept);

                    if(index0 >= 0)
                        orgMembDeptList.remove(index0);
                    if(index1 >= 0)
                        modifyOrgMembDeptList.remove(index1);
                    if(index2 >= 0)
                        deleteOrgMembDeptList.remove(index2);
                }

                map2.put(""+orgMembDept.getProfileId(), orgMembDept);
                // Same modify-flag split as for persons and members.
                if(orgMembDept.getModifyFlag() == 1)
                    orgMembDeptList.add(orgMembDept);
                else if(orgMembDept.getModifyFlag() == 0)
                    modifyOrgMembDeptList.add(orgMembDept);
                else
                    deleteOrgMembDeptList.add(orgMembDept);
            }
        }

        // The apply item is optional; without it the response carries the empty OrgApplyInfo
        // created above.
        if(items.size() > 3)
        {
            Item item3 = items.get(3);     //org-apply-member
            status = item3.getStatus();
            if(TextUtils.equals(status,"204")) //204
            {

            }
            else if(TextUtils.equals(status,"200"))
            {
                Table table = (Table)(item3.getTables().get(0));
                deptCount = table.getR().size();
                List<Map<String,String>> applyList = list.subList(personCount + memCount,personCount + memCount + deptCount);

                for(Map<String,String> map : applyList)
                {
                    orgApplyInfo = new OrgApplyInfo();
                    orgApplyInfo.setApplyId(k.f(map.get("member-apply-id")));
                    orgApplyInfo.setOrgId(k.f(map.get("org-id")));
                    orgApplyInfo.setProfileId(k.f(map.get("profile-id")));
                    orgApplyInfo.setUserName(k.f(map.get("user-name")));
                    orgApplyInfo.setNo(k.f(map.get("no")));
                    orgApplyInfo.setName(k.f(map.get("name")));
                    orgApplyInfo.setEmail(k.f(map.get("email")));
                    orgApplyInfo.setTelOffice(k.f(map.get("tel-office")));
                    orgApplyInfo.setJoinStatus(k.f(map.get("join-status")));
                }
            }
            else if(TextUtils.equals(status,"206"))
            {

            }
        }


        // Set once all three sections have been read, including when every section answered 204
        // and all lists are empty.
        response.setRespState(true);
        response.setNewOrgMembDepts(orgMembDeptList);
        response.setModifyOrgMembDepts(modifyOrgMembDeptList);
        response.setDeleteOrgMembDepts(deleteOrgMembDeptList);
        response.setNewOrgMembers(orgMemberList);
        response.setModifyOrgMembers(modifyOrgMemberList);
        response.setDeleteOrgMembers(deleteOrgMemberList);
        response.setNewPersonInfos(personInfoList);
        response.setModifyPersonInfos(modifyPersonInfoList);
        response.setDeletePersonInfos(deletePersonInfoList);
        response.setApplyInfo(orgApplyInfo);
        return response;
    }

}
