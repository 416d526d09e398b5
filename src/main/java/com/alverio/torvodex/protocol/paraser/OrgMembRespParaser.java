/*
 * Turns a reply of three or four items into an OrgMembResponse: item 0 holds person rows, item 1
 * organisation member rows, item 2 member-department rows and an optional item 3 org-apply rows.
 * The code treats the rows of all items as one flat list of maps from parseToMaps, and the row
 * count of each item's first table decides how long that item's slice is, so slices are cut in
 * item order with running counts. Status 200 puts every row in the new list, 206 sorts rows by
 * modify-flag into new, modify and delete lists, and 204 adds nothing. The nine lists and the
 * apply info are set on the response at the end.
 */
package com.alverio.torvodex.protocol.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgMembResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgMembRespParaser extends CommonRespParaser<Object> {
    @Override
    public Object paraseResponseData(List<Item> items) {
        OrgMembResponse response = new OrgMembResponse();
        // With fewer than three items the person, member and member-dept parts cannot all be read,
        // so the empty response goes back before setRespState(true) is reached.
        if(items == null || items.size() < 3)
        {
            return response;
        }
        // The slicing below treats list as one flat run of row maps in item order, person rows
        // first; a null list returns the empty response just like a short items list.
        List<Map<String,String>> list = this.parseToMaps(items);
        if(list == null)
            return response;

        // Each of the three parts gets a new, a modify and a delete list; the modify and delete
        // lists stay empty unless that part's status is 206.
        List<OrgMember> orgMemberList = new ArrayList<OrgMember>();
        List<OrgMember> modifyOrgMemberList = new ArrayList<OrgMember>();
        List<OrgMember> deleteOrgMemberList = new ArrayList<OrgMember>();
        List<OrgMembDept> orgMembDeptList = new ArrayList<OrgMembDept>();
        List<OrgMembDept> deleteOrgMembDeptList = new ArrayList<OrgMembDept>();
        List<OrgMembDept> modifyOrgMembDeptList = new ArrayList<OrgMembDept>();
        List<PersonInfo> personInfoList = new ArrayList<PersonInfo>();
        List<PersonInfo> modifyPersonInfoList = new ArrayList<PersonInfo>();
        List<PersonInfo> deletePersonInfoList = new ArrayList<PersonInfo>();
        // It starts as an empty instance, so the response gets a non-null apply info even when
        // item 3 is absent or has no rows.
        OrgApplyInfo orgApplyInfo = new OrgApplyInfo();
        // The counts stay 0 for a 204 part, so the next part's slice starts at the same offset;
        // each count must be set before any later slice is cut.
        int memCount = 0;
        int personCount = 0;
        int deptCount = 0;

        Item item0 = items.get(0);     //person
        String status = item0.getStatus();
        // The raw status string is passed on so callers can see which of 200, 204 or 206 this part
        // came in with.
        response.setPersonStatus(status);
        if(TextUtils.equals(status, "204")) //204
        {

        }
        else if(TextUtils.equals(status, "200")) //全量
        {
            // Only the first table's row count is used; it sizes this slice and, through
            // personCount, shifts the start of every later slice.
            Table table = item0.getTables().get(0);
            personCount = table.getR().size();
            // subList returns a view of list and throws IndexOutOfBoundsException if list holds
            // fewer rows than the counts add up to.
            List<Map<String,String>> personlist = list.subList(0,personCount);
            for(Map<String,String> map : personlist)
            {
                PersonInfo info = new PersonInfo();
                info.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                info.setName(DataParseUtil.parseString(map.get("name")));
                // The jid joins user-name and the service name with '@', so user-name u1 and
                // service name svc give u1@svc.
                info.setJid(DataParseUtil.parseString(map.get("user-name"))+"@"+ GeneralManager.getServiceName());
                info.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
                info.setMobile(DataParseUtil.parseString(map.get("mobile")));
                info.setEmail(DataParseUtil.parseString(map.get("email")));
                info.setBirthday(DataParseUtil.parseString(map.get("birthday")));
                info.setAddress(DataParseUtil.parseString(map.get("address")));
                info.setTel(DataParseUtil.parseString(map.get("tel")));
                info.setSex(DataParseUtil.parseInt(map.get("sex")));
                // The full branch reads actived with DataParseUtil.parseActivedInt and also sets type and improved, while
                // the delta branch reads actived with DataParseUtil.parseInt and leaves type and improved unset.
                info.setActived(DataParseUtil.parseActivedInt(map.get("actived")));
                info.setType(DataParseUtil.parseActivedInt(map.get("type")));
                info.setImproved(DataParseUtil.parseActivedInt(map.get("improved")));
                // In the full branch the modify flag is stored but not used for sorting; every row
                // goes to the new list.
                info.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                personInfoList.add(info);
            }
        }
        else if(TextUtils.equals(status, "206")) //差量
        {
            // The delta branch cuts the same slice as the full one, then sorts each row by its
            // modify flag.
            Table table = item0.getTables().get(0);
            personCount = table.getR().size();
            List<Map<String,String>> personlist = list.subList(0,personCount);
            for(Map<String,String> map : personlist)
            {
                PersonInfo info = new PersonInfo();
                info.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                info.setName(DataParseUtil.parseString(map.get("name")));
                info.setJid(DataParseUtil.parseString(map.get("user-name"))+"@"+ GeneralManager.getServiceName());
                info.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
                info.setMobile(DataParseUtil.parseString(map.get("mobile")));
                info.setEmail(DataParseUtil.parseString(map.get("email")));
                info.setBirthday(DataParseUtil.parseString(map.get("birthday")));
                info.setAddress(DataParseUtil.parseString(map.get("address")));
                info.setTel(DataParseUtil.parseString(map.get("tel")));
                info.setSex(DataParseUtil.parseInt(map.get("sex")));
                info.setActived(DataParseUtil.parseInt(map.get("actived")));
                info.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                // Flag 1 sends the row to the new list, 0 to the modify list, and any other value,
                // for example 2 or -1, to the delete list.
                if(info.getModifyFlag() == 1)
                    personInfoList.add(info);
                else if(info.getModifyFlag() == 0)
                    modifyPersonInfoList.add(info);
                else
                    deletePersonInfoList.add(info);
            }
        }

        // Item 1's slice depends on personCount, so the person part must be handled first even
        // when its status is 204, which leaves the count at 0.
        Item item1 = items.get(1);     //member
        status = item1.getStatus();
        response.setMembStatus(status);
        if(TextUtils.equals(status, "204")) //204
        {

        }
        else if(TextUtils.equals(status, "200"))
        {
            Table table = item1.getTables().get(0);
            memCount = table.getR().size();
            // Member rows follow the person rows, so with 3 person rows and 2 member rows the
            // slice is [3, 5).
            List<Map<String,String>> memberlist = list.subList(personCount, personCount+memCount);
            for(Map<String,String> map : memberlist)
            {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(DataParseUtil.parseString(map.get("user-name"))+"@"+GeneralManager.getServiceName());
                orgMember.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                orgMember.setPhoneNum(DataParseUtil.parseString(map.get("tel-office")));
                orgMember.setEmail(DataParseUtil.parseString(map.get("email")));
                orgMember.setRemarkName(DataParseUtil.parseString(map.get("name")));
                orgMember.setNo(DataParseUtil.parseInt(map.get("no")));
                orgMember.setCallPhone(DataParseUtil.parseString(map.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(map.get("answer-number")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(map.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(map.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(map.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(map.get("enable-conf")));
                orgMember.setJoinType(DataParseUtil.parseInt(map.get("join-type")));
                orgMember.setChildrenName(DataParseUtil.parseString(map.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(map.get("childeren-relationship")));
                orgMember.setIdentityName(DataParseUtil.parseString(map.get("identity-name")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                orgMemberList.add(orgMember);
            }
        }
        else if(TextUtils.equals(status, "206"))
        {
            Table table = item1.getTables().get(0);
            memCount = table.getR().size();
            List<Map<String,String>> memberlist = list.subList(personCount,personCount+memCount);
            for(Map<String,String> map : memberlist)
            {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(DataParseUtil.parseString(map.get("user-name"))+"@"+GeneralManager.getServiceName());
                orgMember.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                orgMember.setPhoneNum(DataParseUtil.parseString(map.get("tel-office")));
                orgMember.setEmail(DataParseUtil.parseString(map.get("email")));
                orgMember.setRemarkName(DataParseUtil.parseString(map.get("name")));
                orgMember.setNo(DataParseUtil.parseInt(map.get("no")));
                orgMember.setCallPhone(DataParseUtil.parseString(map.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(map.get("answer-number")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(map.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(map.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(map.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(map.get("enable-conf")));
                orgMember.setJoinType(DataParseUtil.parseInt(map.get("join-type")));
                orgMember.setChildrenName(DataParseUtil.parseString(map.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(map.get("childeren-relationship")));
                orgMember.setIdentityName(DataParseUtil.parseString(map.get("identity-name")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                // The same flag rule as for persons applies: 1 new, 0 modify, anything else
                // delete.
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
            Table table = item2.getTables().get(0);
            deptCount = table.getR().size();
            // Dept rows follow persons and members, so with counts 3, 2 and 4 the slice is [5, 9).
            List<Map<String,String>> deptlist = list.subList(personCount + memCount,personCount + memCount + deptCount);
            for(Map<String,String> map : deptlist)
            {
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setDepartmentId(DataParseUtil.parseLong(map.get("dept-id")));
                orgMembDept.setMemberDeptId(DataParseUtil.parseLong(map.get("member-dept-id")));
                orgMembDept.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                orgMembDept.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                orgMembDept.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                orgMembDept.setDutyName(DataParseUtil.parseString(map.get("duty-name")));
                orgMembDept.setDutyType(DataParseUtil.parseString(map.get("duty-type")));
                orgMembDept.setWeight(DataParseUtil.parseInt(map.get("weight")));
                orgMembDept.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                orgMembDeptList.add(orgMembDept);
            }
        }
        else if(TextUtils.equals(status,"206"))
        {
            // In a delta reply the member-dept slice runs from the end of the member rows for the
            // row count of this item's table.
            Table table = item2.getTables().get(0);
            deptCount = table.getR().size();
            List<Map<String,String>> deptlist = list.subList(personCount + memCount,personCount + memCount + deptCount);

            // map2 remembers the latest row seen for each profile id, keyed by the id as a string;
            // profile id 42 becomes the key "42".
            Map<String,OrgMembDept> map2 = new HashMap<String, OrgMembDept>();
            for(Map<String,String> map : deptlist)
            {
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setDepartmentId(DataParseUtil.parseLong(map.get("dept-id")));
                orgMembDept.setMemberDeptId(DataParseUtil.parseLong(map.get("member-dept-id")));
                orgMembDept.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                orgMembDept.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                orgMembDept.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                orgMembDept.setDutyName(DataParseUtil.parseString(map.get("duty-name")));
                orgMembDept.setDutyType(DataParseUtil.parseString(map.get("duty-type")));
                orgMembDept.setWeight(DataParseUtil.parseInt(map.get("weight")));
                orgMembDept.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));

                // A profile id already in map2 means an earlier row in this same delta had that
                // id, which triggers the replace step below.
                OrgMembDept org = map2.get(""+orgMembDept.getProfileId());
                if(org != null)
                {
                    map2.remove(""+orgMembDept.getProfileId());
                    map2.put(""+orgMembDept.getProfileId(), orgMembDept);

                    // Each list is searched for an element equal to the new row, so what matches
                    // depends on OrgMembDept.equals; any match is removed from its list before the
                    // new row is added to one.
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

                // This put runs for every row, so after the loop map2 holds the last row for each
                // profile id; the row then goes to the list its modify flag picks, as for persons
                // and members.
                map2.put(""+orgMembDept.getProfileId(), orgMembDept);
                if(orgMembDept.getModifyFlag() == 1)
                    orgMembDeptList.add(orgMembDept);
                else if(orgMembDept.getModifyFlag() == 0)
                    modifyOrgMembDeptList.add(orgMembDept);
                else
                    deleteOrgMembDeptList.add(orgMembDept);
            }
        }

        // Item 3 is optional; with exactly three items the apply info stays the empty instance.
        if(items.size() > 3)
        {
            Item item3 = items.get(3);     //org-apply-member
            status = item3.getStatus();
            // Only status 200 fills the apply info; 204 and 206 leave it unchanged.
            if(TextUtils.equals(status,"204")) //204
            {

            }
            else if(TextUtils.equals(status,"200"))
            {
                Table table = item3.getTables().get(0);
                int applyCount = table.getR().size();
                // Apply rows start after all person, member and dept rows, for example at 9 for
                // counts 3, 2 and 4.
                List<Map<String,String>> applyList = list.subList(personCount + memCount + deptCount,personCount + memCount + deptCount + applyCount);

                for(Map<String,String> map : applyList)
                {
                    // Each row replaces orgApplyInfo, so after the loop it holds the last row's
                    // values; with zero rows it keeps the instance made earlier.
                    orgApplyInfo = new OrgApplyInfo();
                    // All apply fields, ids included, are stored as strings, unlike the long ids
                    // parsed for persons, members and depts.
                    orgApplyInfo.setApplyId(DataParseUtil.parseString(map.get("member-apply-id")));
                    orgApplyInfo.setOrgId(DataParseUtil.parseString(map.get("org-id")));
                    orgApplyInfo.setProfileId(DataParseUtil.parseString(map.get("profile-id")));
                    orgApplyInfo.setUserName(DataParseUtil.parseString(map.get("user-name")));
                    orgApplyInfo.setNo(DataParseUtil.parseString(map.get("no")));
                    orgApplyInfo.setName(DataParseUtil.parseString(map.get("name")));
                    orgApplyInfo.setEmail(DataParseUtil.parseString(map.get("email")));
                    orgApplyInfo.setTelOffice(DataParseUtil.parseString(map.get("tel-office")));
                    orgApplyInfo.setJoinStatus(DataParseUtil.parseString(map.get("join-status")));
                }
            }
            else if(TextUtils.equals(status,"206"))
            {

            }
        }


        // The state is set to true only on this path, after every part has been parsed without
        // throwing; both early returns skip it.
        response.setRespState(true);
        // Every list is handed over even when empty, so a 204 part gives the caller empty lists
        // rather than null.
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
