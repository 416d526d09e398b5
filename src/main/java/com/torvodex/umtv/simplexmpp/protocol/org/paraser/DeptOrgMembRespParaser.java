/*
 * Parses a department-scoped sync reply of five items into one DeptOrgMembResponse, and records
 * the reply's etags as it goes. paraseResponseData reads the items in a fixed order: the
 * department itself, its sub-departments, persons, org members, and member-department links. It
 * copies each item's status into the response and cuts the flat row list from parseToMaps into
 * consecutive slices whose lengths come from each item's table row count. Under status 200 every
 * row is taken as new, under 206 each row is sorted into new, modified or deleted by its
 * modify-flag, and 204 adds no rows. Etags go to the EtagDaoImp store, and section keys end in the
 * deptId field, so setDeptId must be called before parsing.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.OrgConfig;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptOrgMembResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;
import com.torvodex.umtv.simplexmpp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    根据部门拉取响应，依次包括：
 *    (1)部门信息
 *    (2)下级部门信息
 *    (3)人员信息
 *    (4)组织人员信息
 *    (5)部门人员信息
 */
public class DeptOrgMembRespParaser extends CommonRespParaser<DeptOrgMembResponse>{
    
    
    /**
     * Department id of the request, appended after the two-digit section codes "02" to "05" to
     * build the per-section etag keys; it starts empty and is changed only through setDeptId.
     */
    String deptId = "";
    /**
     * Returns a bare response with no lists set when fewer than five items arrive, when
     * parseToMaps yields null, or when the etag store can't be obtained. The slicing needs the
     * maps to hold the rows of the five items back to back in item order. The sizes of sections 1
     * to 4 are counted only when that section's status is 200 or 206, so a 204 section is taken to
     * contribute no rows. Example: with 1, 3, 10 and 10 rows in items 1 to 4, departments use map
     * 0, sub-departments 1 to 3, persons 4 to 13, members 14 to 23, and links 24 onward.
     */
    @Override
    public DeptOrgMembResponse paraseResponseData(List<Item> items) {
        
        // The response is created first so every early exit below still returns a non-null object.
        DeptOrgMembResponse response = new DeptOrgMembResponse();
        // Five items are needed because indexes 0 to 4 are read by fixed position below.
        if(items==null || items.size()<5){
            return response;
        }
        
        // parseToMaps, from the parent parser, gives one flat list of row maps; every slice below
        // indexes into this single list.
        List<Map<String ,String>> maps = this.parseToMaps(items);
        
        if(maps==null){
            return response;
        }
        
        // Single-department holders for item 1 start as empty DepartmentInfo objects rather than
        // null, so a slot that no row fills is still handed to the response as an empty object.
        DepartmentInfo newDeptInfo = new DepartmentInfo();
        DepartmentInfo modifyDeptInfo = new DepartmentInfo();
        DepartmentInfo deleteDeptInfo = new DepartmentInfo();
        
        // Result buckets, one new/modify/delete triple per entity kind; each 206 row lands in
        // exactly one bucket of its kind.
        List<DepartmentInfo> newDeptInfos = new ArrayList<DepartmentInfo>();
        List<DepartmentInfo> modifyDeptInfos = new ArrayList<DepartmentInfo>();
        List<DepartmentInfo> deleteDeptInfos = new ArrayList<DepartmentInfo>();
        
        List<OrgMember> newOrgMembers = new ArrayList<OrgMember>();
        List<OrgMember> modifyOrgMembers = new ArrayList<OrgMember>();
        List<OrgMember> deleteOrgMembers = new ArrayList<OrgMember>();
        
        List<OrgMembDept> newOrgMembDepts = new ArrayList<OrgMembDept>();
        List<OrgMembDept> deleteOrgMembDepts = new ArrayList<OrgMembDept>();
        List<OrgMembDept> modifyOrgMembDepts = new ArrayList<OrgMembDept>();
        
        List<PersonInfo> newPersons = new ArrayList<PersonInfo>();
        List<PersonInfo> modifyPersons = new ArrayList<PersonInfo>();
        List<PersonInfo> deletePersons = new ArrayList<PersonInfo>();
        
        // Running row counts of sections 1 to 4; each stays 0 unless its section's status is 200
        // or 206, and their sums give the start index of the next slice.
        int size1 = 0;
        
        int size2 = 0;
        
        int size3 = 0;
        
        int size4 = 0;
        
        // Item 1 describes the requested department itself; its status is stored through
        // setDeptStatu, while item 2's status goes through setDeptStatus.
        Item item1 = items.get(0);
        String deptStatus = item1.getStatus();
        response.setDeptStatu(deptStatus);
        
        EtagDaoImp dao = null;
        try {
            // The etag store is looked up from the module context. Its UnloginException and
            // AccountException are only printed here, and the bare response is returned.
            dao = EtagDaoImp.getInstance(XmppModuleManager.getContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Without the store no etag could be written, so parsing stops before any section is read,
        // and the response keeps only the department status set above.
        if(dao==null){
            return response;
        }
        
        // A 204 leaves size1 at 0 and reads no department rows; a status other than 200, 206 or
        // 204 does the same.
        if(TextUtils.equals(deptStatus, "204")){
            
        }else if(TextUtils.equals(deptStatus, "200")){
            // The row count comes from the first table of item 1, so a 200 or 206 item must carry
            // at least one table.
            size1 = item1.getTables().get(0).getR().size();
            List<Map<String,String>> maps1 = maps.subList(0, size1);
            for(Map<String ,String> mp:maps1){
                // newDeptInfo is replaced on each row, so after the loop it holds the last
                // department row; earlier rows leave behind only their etag writes.
                newDeptInfo = new DepartmentInfo();
                newDeptInfo.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                newDeptInfo.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                newDeptInfo.setParentId(DataParseUtil.parseLong(mp.get("parent-id")));
                newDeptInfo.setDepartmentName(DataParseUtil.parseString(mp.get("name")));
                newDeptInfo.setType(DataParseUtil.parseInt(mp.get("type")));
                newDeptInfo.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                newDeptInfo.setCeal(DataParseUtil.parseInt(mp.get("root-type")));
                newDeptInfo.setCount(DataParseUtil.parseInt(mp.get("count")));
                newDeptInfo.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                // The per-department etag key is the dept prefix plus "01" plus the department id,
                // so for id 42 the key ends in "0142". Under 200 every row gets item 1's
                // item-level etag.
                dao.updateEtag(
                        dao.GET_DEPT_ALL_ORGMEMBINFO
                        +new StringBuilder().append("01")
                        .append(newDeptInfo.getDepartmentId()).toString(),
                        item1.getEtag());
            }
        }else if(TextUtils.equals(deptStatus, "206")){
            
            // Same slice as under 200; rows are sorted by flag instead of all being taken as new.
            size1 = item1.getTables().get(0).getR().size();
            List<Map<String,String>> maps1 = maps.subList(0, size1);
            for(Map<String ,String> mp:maps1){
                DepartmentInfo dept = new DepartmentInfo();
                dept.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                dept.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                dept.setParentId(DataParseUtil.parseLong(mp.get("parent-id")));
                dept.setDepartmentName(DataParseUtil.parseString(mp.get("name")));
                dept.setType(DataParseUtil.parseInt(mp.get("type")));
                dept.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                dept.setCeal(DataParseUtil.parseInt(mp.get("root-type")));
                dept.setCount(DataParseUtil.parseInt(mp.get("count")));
                dept.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                // The key is built as in the 200 branch, but here the etag is held in an Etag
                // object and written after the row has been sorted.
                Etag etag = new Etag();
                etag.setKey(
                        dao.GET_DEPT_ALL_ORGMEMBINFO+
                        new StringBuilder().append("01")
                        .append(dept.getDepartmentId()).toString());
                etag.setValue(item1.getEtag());
                // Flag 1 means new, 0 modified, and any other value deleted; since each slot holds
                // one object, the last row with a given flag wins.
                if(dept.getModifyFlag()==1){
                    newDeptInfo = dept;
                }else if(dept.getModifyFlag()==0){
                    modifyDeptInfo = dept;
                }else{
                    deleteDeptInfo = dept;
                }
                // The etag is written for every row whatever its flag, including rows sorted as
                // deleted.
                dao.updateEtag(etag);
            }
        }
        
        //下级部门
        Item item2 = items.get(1);
        // Item 2 lists the sub-departments of the requested department.
        String itemStatus = item2.getStatus();
        response.setDeptStatus(itemStatus);
        
        if(TextUtils.equals(itemStatus, "204")){
            
        }else if(TextUtils.equals(itemStatus, "200")){
            size2 = item2.getTables().get(0).getR().size();
            // Sub-department rows start right after the department rows, at index size1.
            List<Map<String,String>> maps2 = maps.subList(size1, size1+size2);
            for(Map<String, String> mp:maps2){
                DepartmentInfo dept = new DepartmentInfo();
                dept.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                dept.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                dept.setParentId(DataParseUtil.parseLong(mp.get("parent-id")));
                dept.setDepartmentName(DataParseUtil.parseString(mp.get("name")));
                dept.setType(DataParseUtil.parseInt(mp.get("type")));
                dept.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                dept.setCeal(DataParseUtil.parseInt(mp.get("root-type")));
                dept.setCount(DataParseUtil.parseInt(mp.get("count")));
                dept.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                newDeptInfos.add(dept);
                // Unlike item 1, each sub-department's own etag is its row's modify-time, not the
                // item etag.
                dao.updateEtag(
                        dao.GET_DEPT_ALL_ORGMEMBINFO+
                        new StringBuilder().append("01")
                        .append(dept.getDepartmentId()).toString(),
                        DataParseUtil.parseString(mp.get("modify-time")));
            }
            // The section key "02" plus deptId stores item 2's etag; it is written only under 200
            // or 206, never on 204.
            dao.updateEtag(new StringBuilder().append(dao.GET_DEPT_ALL_ORGMEMBINFO)
                    .append("02")
                    .append(this.getDeptId()).toString(), item2.getEtag());
        }else if(TextUtils.equals(itemStatus, "206")){
            // Same slice start as under 200, at size1; only the sorting of rows differs.
            size2 = item2.getTables().get(0).getR().size();
            List<Map<String,String>> maps2 = maps.subList(size1, size1+size2);
            for(Map<String, String> mp:maps2){
                DepartmentInfo dept = new DepartmentInfo();
                dept.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                dept.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                dept.setParentId(DataParseUtil.parseLong(mp.get("parent-id")));
                dept.setDepartmentName(DataParseUtil.parseString(mp.get("name")));
                dept.setType(DataParseUtil.parseInt(mp.get("type")));
                dept.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                dept.setCeal(DataParseUtil.parseInt(mp.get("root-type")));
                dept.setCount(DataParseUtil.parseInt(mp.get("count")));
                dept.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                Etag etag = new Etag();
                etag.setKey(
                        dao.GET_DEPT_ALL_ORGMEMBINFO+
                        new StringBuilder().append("01")
                        .append(dept.getDepartmentId()).toString());
                etag.setValue(DataParseUtil.parseString(mp.get("modify-time")));
                // Same flag rule as item 1, but into lists, so every row is kept rather than only
                // the last per flag.
                if(dept.getModifyFlag()==1){
                    newDeptInfos.add(dept);
                }else if(dept.getModifyFlag()==0){
                    modifyDeptInfos.add(dept);
                }else{
                    deleteDeptInfos.add(dept);
                }
                dao.updateEtag(etag);
            }
            dao.updateEtag(new StringBuilder().append(dao.GET_DEPT_ALL_ORGMEMBINFO)
                    .append("02")
                    .append(this.getDeptId()).toString(), item2.getEtag());
        }
        
        // Item 3 carries person profiles.
        Item item3 = items.get(2);
        String personStatus = item3.getStatus();
        response.setPersonStatus(personStatus);
        // Unlike the first two sections, the section key "03" plus deptId is written before the
        // status check, so it is updated on 204 too.
        dao.updateEtag(new StringBuilder().append(dao.GET_DEPT_ALL_ORGMEMBINFO)
                .append("03")
                .append(getDeptId()).toString(), item3.getEtag());
        // On 204 size3 stays 0, and member rows then start right after the sub-department rows.
        if(TextUtils.equals(personStatus, "204")){
            
        }else if(TextUtils.equals(personStatus, "200")){
            size3 = item3.getTables().get(0).getR().size();
            // Person rows start after the department and sub-department rows.
            List<Map<String,String>> maps3 = maps.subList(size1+size2, size1+size2+size3);
            List<Etag> etags = new ArrayList<Etag>();
            
            for(Map<String, String> mp:maps3){
                Etag etag = new Etag();
                PersonInfo person = new PersonInfo();
                person.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                // The jid joins user-name, "@" and the configured service name; StringBuilder
                // writes a missing user-name as the text null.
                person.setJid(DataParseUtil.parseString(new StringBuilder().append(mp.get("user-name")).append("@")
                        .append(OrgConfig.getInstance().getServiceName()).toString()));
                person.setName(DataParseUtil.parseString(mp.get("name")));
                person.setNameSortKey1(DataParseUtil.parseString(mp.get("pyjc-name")));
                person.setNameSortKey2(DataParseUtil.parseString(mp.get("py-name")));
                person.setHeadIconUrl(DataParseUtil.parseString(mp.get("avatar")));
                person.setEmail(DataParseUtil.parseString(mp.get("email")));
                person.setSex(DataParseUtil.parseInt(mp.get("sex")));
                person.setMobile(DataParseUtil.parseString(mp.get("mobile")));
                person.setTel(DataParseUtil.parseString(mp.get("tel")));
                person.setBirthday(DataParseUtil.parseString(mp.get("birthday")));
                person.setAddress(DataParseUtil.parseString(mp.get("address")));
                person.setHometown(DataParseUtil.parseString(mp.get("hometown")));
                person.setSchool(DataParseUtil.parseString(mp.get("school")));
                person.setActived(DataParseUtil.parseActivedInt(mp.get("actived")));
                person.setImproved(DataParseUtil.parseInt(mp.get("improved")));
                person.setType(DataParseUtil.parseActivedInt(mp.get("type")));
                person.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                person.setSmobile(DataParseUtil.parseString(mp.get("s-mobile")));
                // Person etags use the GET_PERSONINFO prefix plus "01" plus the profile id, valued
                // with the row's modify-time; for profile 7 the key ends in "017".
                etag.setKey(dao.GET_PERSONINFO+new StringBuilder().append("01").append(person.getProfileId()).toString());
                etag.setValue(DataParseUtil.parseString(mp.get("modify-time")));
                etags.add(etag);
                newPersons.add(person);
                
            }
            
            // Under 200 the etags are collected and stored in one addEtagAll call after the loop,
            // while 206 writes them one by one with updateEtag.
            dao.addEtagAll(etags);
        }else if(TextUtils.equals(personStatus, "206")){
            // Same slice as under 200; here the etags go out one per row.
            size3 = item3.getTables().get(0).getR().size();
            List<Map<String,String>> maps3 = maps.subList(size1+size2, size1+size2+size3);
            
            for(Map<String, String> mp:maps3){
                PersonInfo person = new PersonInfo();
                person.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                person.setJid(DataParseUtil.parseString(new StringBuilder().append(mp.get("user-name"))
                        .append("@").append(OrgConfig.getInstance().getServiceName()).toString()));
                person.setName(DataParseUtil.parseString(mp.get("name")));
                person.setNameSortKey1(DataParseUtil.parseString(mp.get("pyjc-name")));
                person.setNameSortKey2(DataParseUtil.parseString(mp.get("py-name")));
                person.setHeadIconUrl(DataParseUtil.parseString(mp.get("avatar")));
                person.setEmail(DataParseUtil.parseString(mp.get("email")));
                person.setSex(DataParseUtil.parseInt(mp.get("sex")));
                person.setMobile(DataParseUtil.parseString(mp.get("mobile")));
                person.setTel(DataParseUtil.parseString(mp.get("tel")));
                person.setBirthday(DataParseUtil.parseString(mp.get("birthday")));
                person.setAddress(DataParseUtil.parseString(mp.get("address")));
                person.setHometown(DataParseUtil.parseString(mp.get("hometown")));
                person.setSchool(DataParseUtil.parseString(mp.get("school")));
                person.setActived(DataParseUtil.parseActivedInt(mp.get("actived")));
                person.setImproved(DataParseUtil.parseInt(mp.get("improved")));
                person.setType(DataParseUtil.parseActivedInt(mp.get("type")));
                person.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                person.setSmobile(DataParseUtil.parseString(mp.get("s-mobile")));
                Etag etag = new Etag();
                etag.setKey(dao.GET_PERSONINFO
                        +new StringBuilder().append("01").append(person.getProfileId()).toString());
                etag.setValue(DataParseUtil.parseString(mp.get("modify-time")));
                // Same flag rule: 1 new, 0 modified, any other value deleted.
                if(person.getModifyFlag()==1){
                    newPersons.add(person);
                }else if(person.getModifyFlag()==0){
                    modifyPersons.add(person);
                }else{
                    deletePersons.add(person);
                }
                
                // Written per row after sorting, so deleted persons also get their modify-time
                // stored.
                dao.updateEtag(etag);
            }
        }
        
        // Item 4 carries organisation members; its section key "04" plus deptId is written
        // whatever the status.
        Item item4 = items.get(3);
        String orgmembstatus = item4.getStatus();
        response.setMembStatus(orgmembstatus);
        dao.updateEtag(new StringBuilder().append(dao.GET_DEPT_ALL_ORGMEMBINFO)
                .append("04")
                .append(getDeptId()).toString(), item4.getEtag());
        
        // On 204 or 206, the item's hash pair is passed to the response only when Utils.isNull
        // reports neither key nor value as null.
        if(TextUtils.equals(orgmembstatus, "204")
                ||TextUtils.equals(orgmembstatus, "206")){
            if(!Utils.isNull(item4.getHashKey())&&!Utils.isNull(item4.getHashValue())){
                response.setOrgHashValue(item4.getHashKey(),item4.getHashValue());
            }
        }
        
        if(TextUtils.equals(orgmembstatus, "204")){
            /* do nothing*/
        }else if(TextUtils.equals(orgmembstatus, "200")){
            // Under 200 every member goes to newOrgMembers; this section writes no per-member
            // etag.
            size4 = item4.getTables().get(0).getR().size();
            // Member rows start after the departments, sub-departments and persons.
            List<Map<String,String>> maps4 = maps.subList(size1+size2+size3, size1+size2+size3+size4);
            for(Map<String, String> mp:maps4){
                OrgMember orgMember = new OrgMember();
                orgMember.setMemberId(DataParseUtil.parseLong(mp.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                // Here user-name goes through parseString before "@" and the service name are
                // appended.
                orgMember.setJid(new StringBuilder().append(DataParseUtil.parseString(mp.get("user-name")))
                        .append("@").append(OrgConfig.getInstance().getServiceName()).toString());
                orgMember.setNo(DataParseUtil.parseInt(mp.get("no")));
                orgMember.setRemarkName(DataParseUtil.parseString(mp.get("name")));
                orgMember.setEmail(DataParseUtil.parseString(mp.get("email")));
                orgMember.setPhoneNum(DataParseUtil.parseString(mp.get("tel-office")));
                orgMember.setCallPhone(DataParseUtil.parseString(mp.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(mp.get("answer-number")));
                orgMember.setJoinType(DataParseUtil.parseInt(mp.get("join-type")));
                orgMember.setIdentityName(DataParseUtil.parseString(mp.get("identity-name")));
                orgMember.setChildrenName(DataParseUtil.parseString(mp.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(mp.get("childeren-relationship")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(mp.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(mp.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(mp.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(mp.get("enable-conf")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                newOrgMembers.add(orgMember);
            }
            
        }else if(TextUtils.equals(orgmembstatus, "206")){
            // Same slice as under 200; the fields below match the 200 branch, set in a different
            // order.
            size4 = item4.getTables().get(0).getR().size();
            List<Map<String,String>> maps4 = maps.subList(size1+size2+size3, size1+size2+size3+size4);
            for(Map<String, String> mp:maps4){
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(new StringBuilder().append(DataParseUtil.parseString(mp.get("user-name")))
                            .append("@").append(OrgConfig.getInstance().getServiceName()).toString());
                orgMember.setMemberId(DataParseUtil.parseLong(mp.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                orgMember.setPhoneNum(DataParseUtil.parseString(mp.get("tel-office")));
                orgMember.setEmail(DataParseUtil.parseString(mp.get("email")));
                orgMember.setRemarkName(DataParseUtil.parseString(mp.get("name")));
                orgMember.setNo(DataParseUtil.parseInt(mp.get("no")));
                orgMember.setCallPhone(DataParseUtil.parseString(mp.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(mp.get("answer-number")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(mp.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(mp.get("conf-userid")));
                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(mp.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(mp.get("enable-conf")));
                orgMember.setJoinType(DataParseUtil.parseInt(mp.get("join-type")));
                orgMember.setChildrenName(DataParseUtil.parseString(mp.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(mp.get("childeren-relationship")));
                orgMember.setIdentityName(DataParseUtil.parseString(mp.get("identity-name")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                // Flag rule as above: 1 new, 0 modified, any other value deleted.
                if(orgMember.getModifyFlag()==1){
                    newOrgMembers.add(orgMember);
                }else if(orgMember.getModifyFlag()==0){
                    modifyOrgMembers.add(orgMember);
                }else{
                    deleteOrgMembers.add(orgMember);
                }
            }
        }
        
        // Item 5 links members to departments; its section key "05" plus deptId is written
        // whatever the status.
        Item item5 = items.get(4);
        String memberDeptStatus = item5.getStatus();
        response.setMembDeptStatus(memberDeptStatus);
        dao.updateEtag(new StringBuilder().append(dao.GET_DEPT_ALL_ORGMEMBINFO)
                .append("05")
                .append(getDeptId()).toString(), item5.getEtag());
        
        // Same hash rule as item 4; when both items carry a pair, this call comes after item 4's.
        if(TextUtils.equals(memberDeptStatus, "204")
                ||TextUtils.equals(memberDeptStatus, "206")){
            if(!Utils.isNull(item5.getHashKey())&&!Utils.isNull(item5.getHashValue())){
                response.setOrgHashValue(item5.getHashKey(),item5.getHashValue());
            }
        }
        
       if(TextUtils.equals(memberDeptStatus, "204")){
           /*do nothing*/
        }else if(TextUtils.equals(memberDeptStatus, "200")){
            // The last slice has no size of its own: it runs from the sum of the four earlier
            // counts to the end of the list, and item 5's table row count is never read.
            List<Map<String,String>> maps5 = maps.subList(size1+size2+size3+size4, maps.size());
            for(Map<String, String> mp:maps5){
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setMemberDeptId(DataParseUtil.parseLong(mp.get("member-dept-id")));
                orgMembDept.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                orgMembDept.setMemberId(DataParseUtil.parseLong(mp.get("member-id")));
                orgMembDept.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                orgMembDept.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                orgMembDept.setDutyName(DataParseUtil.parseString(mp.get("duty-name")));
                orgMembDept.setDutyType(DataParseUtil.parseString(mp.get("duty-type")));
                orgMembDept.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                orgMembDept.setPathName(DataParseUtil.parseString(mp.get("path-name")));
                orgMembDept.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                newOrgMembDepts.add(orgMembDept);
            }
            
        }else if(TextUtils.equals(memberDeptStatus, "206")){
            // Same open-ended slice as under 200, so any extra rows in the flat list are read as
            // links.
            List<Map<String,String>> maps5 = maps.subList(size1+size2+size3+size4, maps.size());
            Map<String, String> timeMap = new HashMap<String, String>();
            for(Map<String, String> mp:maps5){
                OrgMembDept orgMembDept = new OrgMembDept();
                orgMembDept.setMemberDeptId(DataParseUtil.parseLong(mp.get("member-dept-id")));
                orgMembDept.setOrgId(DataParseUtil.parseLong(mp.get("org-id")));
                orgMembDept.setMemberId(DataParseUtil.parseLong(mp.get("member-id")));
                orgMembDept.setProfileId(DataParseUtil.parseLong(mp.get("profile-id")));
                orgMembDept.setDepartmentId(DataParseUtil.parseLong(mp.get("dept-id")));
                orgMembDept.setDutyName(DataParseUtil.parseString(mp.get("duty-name")));
                orgMembDept.setDutyType(DataParseUtil.parseString(mp.get("duty-type")));
                orgMembDept.setWeight(DataParseUtil.parseInt(mp.get("weight")));
                orgMembDept.setPathName(DataParseUtil.parseString(mp.get("path-name")));
                orgMembDept.setModifyFlag(DataParseUtil.parseInt(mp.get("modify-flag")));
                // Flag rule as above; no etags are written for member-department links.
                if(orgMembDept.getModifyFlag()==1){
                    newOrgMembDepts.add(orgMembDept);
                }else if(orgMembDept.getModifyFlag()==0){
                    modifyOrgMembDepts.add(orgMembDept);
                }else{
                    deleteOrgMembDepts.add(orgMembDept);
                }
            }
        }
        // Reached on every path past the store lookup, even when all five items are 204; the early
        // returns above leave respState untouched.
        response.setRespState(true);
        // Every bucket is set, empty or not, so a section that had no rows yields an empty list
        // rather than null.
        response.setNewDepartmentInfo(newDeptInfo);
        response.setModifyDepartmentInfo(modifyDeptInfo);
        response.setDeleteDepartmentInfo(deleteDeptInfo);
        response.setNewDepartmentInfos(newDeptInfos);
        response.setModifyDepartmentInfos(modifyDeptInfos);
        response.setDeleteDepartmentInfos(deleteDeptInfos);
        response.setNewPersonInfos(newPersons);
        response.setModifyPersonInfos(modifyPersons);
        response.setDeletePersonInfos(deletePersons);
        response.setNewOrgMembers(newOrgMembers);
        response.setModifyOrgMembers(modifyOrgMembers);
        response.setDeleteOrgMembers(deleteOrgMembers);
        response.setNewOrgMembDepts(newOrgMembDepts);
        response.setModifyOrgMembDepts(modifyOrgMembDepts);
        response.setDeleteOrgMembDepts(deleteOrgMembDepts);
        return response;
        
    }
    
    /**
     * Returns the id used in the section etag keys; it is empty until setDeptId is called.
     */
    public String getDeptId() {
        return deptId;
    }
    /**
     * Must be called before paraseResponseData, since the section keys "02" to "05" end with this
     * value.
     */
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

}
