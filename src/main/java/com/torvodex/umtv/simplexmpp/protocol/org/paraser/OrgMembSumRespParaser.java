/*
 * Turns a three-item sync reply into a PersonInfoResponse. The first item holds person profiles,
 * the second holds organization memberships and the third holds member-to-department rows. The
 * inherited parseToMaps flattens the rows of all items into one list, and a running start index
 * walks that list in this fixed order, so each item reads only its own slice. Status 200 counts
 * every row as new, 206 sorts rows by modify-flag into new, modified and deleted lists, and 204
 * reads nothing. Under 200 and 206 each row's item etag is saved in EtagDaoImp under
 * GET_PERSONINFO, a two-digit section code and the profile id, and the lists are then placed on
 * the response.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileConfig;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends CommonRespParaser for PersonInfoResponse results and has no fields, so every call starts
 * with a fresh response and fresh lists.
 */
public class OrgMembSumRespParaser extends CommonRespParaser<PersonInfoResponse> {
    /**
     * Gets the etag store through the context held by ProfileConfig. If that lookup throws
     * UnloginException or AccountException, the exception is printed and the store stays null,
     * which makes the method return an empty response below. Otherwise the method fills the
     * response one item at a time and sets respState to true only after all three items are done.
     */
    @Override
    public PersonInfoResponse paraseResponseData(List<Item> dataItems) {
        PersonInfoResponse personInfoResponse;
        EtagDaoImp db = null;
        try {
            db = EtagDaoImp.getInstance(ProfileConfig.getInstance().getContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        // Created before the checks, so every return path hands back a non-null response.
        personInfoResponse = new PersonInfoResponse();
        // Anything other than exactly three items, a null list, or no etag store returns an empty
        // response with no statuses and no respState set.
        if (null == db || null == dataItems || dataItems.size() != 3) {
            return personInfoResponse;
        }

        // The result is one list with the rows of all three items back to back, and the slicing
        // below depends on that order.
        List<Map<String, String>> rowList = parseToMaps(dataItems);
        // A null flattened list returns the same empty response as the checks above.
        if (null == rowList) {
            return personInfoResponse;
        }

        // startIndex is the first row of the current item and stopIndex is one past its last row.
        // Example: 3 profile rows and 5 member rows give the slices 0 to 3 and then 3 to 8, so the
        // department item starts at row 8.
        int startIndex = 0;
        int stopIndex = 0;
        // Under 200 only the new lists are filled. The modify and delete lists are filled only
        // under 206, and all nine lists are set on the response even when they are empty.
        List<PersonInfo> newPersons = new ArrayList<>();
        List<PersonInfo> modifyPersons = new ArrayList<>();
        List<PersonInfo> delPersons = new ArrayList<>();
        List<OrgMembDept> newDepts = new ArrayList<>();
        List<OrgMembDept> delDepts = new ArrayList<>();
        List<OrgMembDept> modifyDepts = new ArrayList<>();
        List<OrgMember> newMembers = new ArrayList<>();
        List<OrgMember> modifyMembers = new ArrayList<>();

        List<OrgMember> deleteMembers = new ArrayList<>();

        // Item 0 holds person profiles, and its status is copied to the response whatever its
        // value.
        Item dataItem = dataItems.get(0);
        String status = dataItem.getStatus();
        personInfoResponse.setMembSumStatus(status);
        // 204 means this item has no rows, so startIndex stays where it is. A status other than
        // 204, 200 or 206 is also skipped without moving the index.
        if (TextUtils.equals(status, "204")) {
        } else if (TextUtils.equals(status, "200")) {
            // The count comes from the first table of this item, and that many rows are taken from
            // the flattened list.
            int num = dataItem.getTables().get(0).getR().size();
            stopIndex = startIndex + num;
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, stopIndex);

            for (Map<String, String> rowKVs : subRowLst) {
                PersonInfo person = new PersonInfo();
                person.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));
                // The jid is user-name, an at sign and the service name from ProfileConfig. Under
                // 206, persons are deduplicated by this jid.
                person.setJid(DataParseUtil.parseString(rowKVs.get("user-name") + "@" + ProfileConfig.getInstance().getServiceName()));
                person.setName(DataParseUtil.parseString(rowKVs.get("name")));
                person.setHeadIconUrl(DataParseUtil.parseString(rowKVs.get("avatar")));
                person.setEmail(DataParseUtil.parseString(rowKVs.get("email")));
                person.setSex(DataParseUtil.parseInt(rowKVs.get("sex")));

                person.setMobile(DataParseUtil.parseString(rowKVs.get("mobile")));
                person.setTel(DataParseUtil.parseString(rowKVs.get("tel")));
                person.setBirthday(DataParseUtil.parseString(rowKVs.get("birthday")));
                person.setAddress(DataParseUtil.parseString(rowKVs.get("address")));
                person.setHometown(DataParseUtil.parseString(rowKVs.get("hometown")));

                person.setSchool(DataParseUtil.parseString(rowKVs.get("school")));
                person.setQrCode(DataParseUtil.parseString(rowKVs.get("qr-code")));
                person.setActived(DataParseUtil.parseActivedInt(rowKVs.get("actived")));
                person.setNameSortKey1(DataParseUtil.parseString(rowKVs.get("pyjc-name")));
                person.setNameSortKey2(DataParseUtil.parseString(rowKVs.get("py-name")));

                person.setSmobile(DataParseUtil.parseString(rowKVs.get("s-mobile")));
                person.setImproved(DataParseUtil.parseInt(rowKVs.get("improved")));
                person.setType(DataParseUtil.parseActivedInt(rowKVs.get("type")));
                person.setModifyFlag(DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                // Under 200 the etag key is section code 01 plus the profile id, and it is set to
                // this item's etag. The person is counted as new whatever its modify-flag says.
                db.updateEtag(db.GET_PERSONINFO+ "01" + person.getProfileId ( ), dataItem.getEtag());
                newPersons.add(person);
            }
            // Moving the index here lets the member item read the rows that follow the profiles.
            startIndex = stopIndex;
        } else if (TextUtils.equals(status, "206")) {
            //处理修改的联系人
            int num = dataItem.getTables().get(0).getR().size();
            // Same slicing as under 200, but here each row's modify-flag decides which list it
            // joins.
            stopIndex = startIndex + num;
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, stopIndex);

            Map<String, PersonInfo> personMap = new HashMap<>();
            for (Map<String, String> rowKVs : subRowLst) {
                PersonInfo person = new PersonInfo();
                person.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));
                person.setJid(DataParseUtil.parseString(rowKVs.get("user-name") + "@" + ProfileConfig.getInstance().getServiceName()));
                person.setName(DataParseUtil.parseString(rowKVs.get("name")));

                person.setNameSortKey1(DataParseUtil.parseString(rowKVs.get("pyjc-name")));
                person.setNameSortKey2(DataParseUtil.parseString(rowKVs.get("py-name")));
                person.setHeadIconUrl(DataParseUtil.parseString(rowKVs.get("avatar")));
                person.setEmail(DataParseUtil.parseString(rowKVs.get("email")));
                person.setSex(DataParseUtil.parseInt(rowKVs.get("sex")));

                person.setMobile(DataParseUtil.parseString(rowKVs.get("mobile")));
                person.setTel(DataParseUtil.parseString(rowKVs.get("tel")));
                person.setBirthday(DataParseUtil.parseString(rowKVs.get("birthday")));
                person.setAddress(DataParseUtil.parseString(rowKVs.get("address")));
                person.setHometown(DataParseUtil.parseString(rowKVs.get("hometown")));

                person.setSchool(DataParseUtil.parseString(rowKVs.get("school")));
                person.setSmobile(DataParseUtil.parseString(rowKVs.get("s-mobile")));
                person.setActived(DataParseUtil.parseActivedInt(rowKVs.get("actived")));
                person.setImproved(DataParseUtil.parseInt(rowKVs.get("improved")));
                person.setType(DataParseUtil.parseActivedInt(rowKVs.get("type")));
                person.setModifyFlag(DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                // A second row with the same jid in this slice is checked against the etag already
                // stored for that profile.
                PersonInfo info = personMap.get(person.getJid());
                if (info != null) {
                    //如果结果集中已存在此Profile，则只取SyncKey较大的一条数据
                    String oldEtag = db.getEtagValue(db.GET_PERSONINFO, "01" + info.getProfileId());
                    // If the stored etag is greater than this item's etag, the earlier row is kept
                    // and this one is dropped. If it is equal or smaller, this row replaces the
                    // earlier one.
                    if (oldEtag.compareTo(dataItem.getEtag()) > 0) {
                        continue;
                    } else {
                        //删除旧的数据
                        personMap.remove(info.getJid());
                        personMap.put(person.getJid(), person);
                        // indexOf uses PersonInfo equality to find the earlier entry. Whichever
                        // list holds that entry loses it before this row is sorted below.
                        int idx1 = newPersons.indexOf(person);
                        int idx2 = modifyPersons.indexOf(person);
                        int idx3 = delPersons.indexOf(person);
                        if (idx1 >= 0) {
                            newPersons.remove(idx1);
                        }
                        if (idx2 >= 0) {
                            modifyPersons.remove(idx2);
                        }
                        if (idx3 >= 0) {
                            delPersons.remove(idx3);
                        }

                    }
                }
                Etag etag = new Etag();
                etag.setKey(db.GET_PERSONINFO + "01" + person.getProfileId());
                etag.setValue(dataItem.getEtag());
                // modify-flag 1 means new and 0 means modified. Any other value, such as 2 or -1,
                // puts the person in the deleted list.
                if (person.getModifyFlag()==1){
                    newPersons.add(person);
                }else if (person.getModifyFlag()==0){
                    modifyPersons.add(person);
                }else {
                    delPersons.add(person);
                }
                // The etag is written after the row is sorted, so a later duplicate in this loop
                // reads the value just stored.
                db.updateEtag(etag);



                // Recording the person after the etag write lets a later row with the same jid
                // find this one.
                personMap.put(person.getJid(), person);

            }
            // Moves past the profile rows so that the member item starts right after them.
            startIndex = stopIndex;

        }

        //组织架构联系人
        dataItem = dataItems.get(1);
        status = dataItem.getStatus();
        // Item 1 holds organization memberships, and its status is copied the same way as for
        // profiles.
        personInfoResponse.setMembStatus(status);
        if (TextUtils.equals(status, "204")) {
        } else if (TextUtils.equals(status, "200")) {
            // dataItems.get(1) is the same item as dataItem here, so the count comes from its
            // first table.
            int num = dataItems.get(1).getTables().get(0).getR().size();
            stopIndex = startIndex + num;
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, stopIndex);

            for (Map<String, String> rowKVs : subRowLst) {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(DataParseUtil.parseString(rowKVs.get("user-name")) + "@" + ProfileConfig.getInstance().getServiceName());
                orgMember.setMemberId(DataParseUtil.parseLong(rowKVs.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(rowKVs.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));

                orgMember.setNo(DataParseUtil.parseInt(rowKVs.get("no")));
                orgMember.setRemarkName(DataParseUtil.parseString(rowKVs.get("name")));
                orgMember.setEmail(DataParseUtil.parseString(rowKVs.get("email")));
                orgMember.setPhoneNum(DataParseUtil.parseString(rowKVs.get("tel-office")));

                orgMember.setCallPhone(DataParseUtil.parseString(rowKVs.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(rowKVs.get("answer-number")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(rowKVs.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(rowKVs.get("conf-userid")));
                orgMember.setMeetUserPwd(DataParseUtil.parseString(rowKVs.get("conf-userpwd")));

                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(rowKVs.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(rowKVs.get("enable-conf")));
                orgMember.setJoinType(DataParseUtil.parseInt(rowKVs.get("join-type")));
                orgMember.setChildrenName(DataParseUtil.parseString(rowKVs.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(rowKVs.get("childeren-relationship")));
                orgMember.setIdentityName(DataParseUtil.parseString(rowKVs.get("identity-name")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                // Section code 02 keys member etags by profile id, not by member id, so two
                // memberships of one profile share one etag key.
                db.updateEtag(db.GET_PERSONINFO + "02" + orgMember.getProfileId ( ), dataItem.getEtag());
                newMembers.add(orgMember);
            }
            startIndex = stopIndex;
        } else if (TextUtils.equals(status, "206")) {
            // Under 206, member rows are not deduplicated as profiles and departments are. Each
            // row is sorted by its own modify-flag.
            int num = dataItems.get(1).getTables().get(0).getR().size();
            stopIndex = startIndex + num;
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, stopIndex);
            for (Map<String, String> rowKVs : subRowLst) {
                OrgMember orgMember = new OrgMember();
                orgMember.setJid(DataParseUtil.parseString(rowKVs.get("user-name")) + "@" + ProfileConfig.getInstance().getServiceName());
                orgMember.setMemberId(DataParseUtil.parseLong(rowKVs.get("member-id")));
                orgMember.setOrgId(DataParseUtil.parseLong(rowKVs.get("org-id")));
                orgMember.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));

                orgMember.setNo(DataParseUtil.parseInt(rowKVs.get("no")));
                orgMember.setRemarkName(DataParseUtil.parseString(rowKVs.get("name")));
                orgMember.setEmail(DataParseUtil.parseString(rowKVs.get("email")));
                orgMember.setPhoneNum(DataParseUtil.parseString(rowKVs.get("tel-office")));

                orgMember.setCallPhone(DataParseUtil.parseString(rowKVs.get("call-number")));
                orgMember.setAnswerPhone(DataParseUtil.parseString(rowKVs.get("answer-number")));
                orgMember.setNetPhoneUserId(DataParseUtil.parseString(rowKVs.get("call-userid")));
                orgMember.setMeetUserId(DataParseUtil.parseString(rowKVs.get("conf-userid")));
                orgMember.setMeetUserPwd(DataParseUtil.parseString(rowKVs.get("conf-userpwd")));

                orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(rowKVs.get("enable-call")));
                orgMember.setMeetSwitcher(DataParseUtil.parseInt(rowKVs.get("enable-conf")));
                orgMember.setJoinType(DataParseUtil.parseInt(rowKVs.get("join-type")));
                orgMember.setChildrenName(DataParseUtil.parseString(rowKVs.get("children-name")));
                orgMember.setChildRelationship(DataParseUtil.parseString(rowKVs.get("childeren-relationship")));
                orgMember.setIdentityName(DataParseUtil.parseString(rowKVs.get("identity-name")));
                orgMember.setModifyFlag(DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                Etag etag = new Etag();
                etag.setKey(db.GET_PERSONINFO + "02" + orgMember.getProfileId());
                etag.setValue(dataItem.getEtag());
                // Same flag rule as for profiles: 1 is new, 0 is modified, and anything else is
                // deleted.
                if (orgMember.getModifyFlag()==1){
                    newMembers.add(orgMember);
                }else if (orgMember.getModifyFlag()==0){
                    modifyMembers.add(orgMember);
                }else {
                    deleteMembers.add(orgMember);
                }
                db.updateEtag(etag);
            }
            // Moves past the member rows so that the department rows are read next.
            startIndex = stopIndex;
        }
        dataItem = dataItems.get(2);
        status = dataItem.getStatus();
        // Item 2 holds member-department rows, the last section of the flattened list.
        personInfoResponse.setMembDeptStatus(status);
        if (TextUtils.equals(status, "204")) {
        } else if (TextUtils.equals(status, "200")) {
            // The end index is counted from this item's first table, but it is not saved
            // afterwards, because no section follows this one.
            int num = dataItems.get(2).getTables().get(0).getR().size();
            stopIndex = startIndex + num;
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, stopIndex);

            for (Map<String, String> rowKVs : subRowLst) {
                OrgMembDept mDept = new OrgMembDept();
                mDept.setMemberId(DataParseUtil.parseLong(rowKVs.get("member-id")));
                mDept.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));
                mDept.setDepartmentId(DataParseUtil.parseLong(rowKVs.get("dept-id")));
                mDept.setMemberDeptId( DataParseUtil.parseLong(rowKVs.get("member-dept-id")));
                mDept.setOrgId(DataParseUtil.parseLong(rowKVs.get("org-id")));
                mDept.setWeight(DataParseUtil.parseInt(rowKVs.get("weight")));
                mDept.setPathName(DataParseUtil.parseString(rowKVs.get("path-name")));
                mDept.setDutyName(DataParseUtil.parseString(rowKVs.get("duty-name")));
                mDept.setDutyType(DataParseUtil.parseString(rowKVs.get("duty-type")));
                mDept.setModifyFlag(DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                // Section code 03 keys department etags by profile id. Several department rows of
                // one profile therefore overwrite the same key, and the last write wins.
                db.updateEtag(db.GET_PERSONINFO + "03" + mDept.getProfileId(), dataItem.getEtag());
                newDepts.add(mDept);
            }
        } else if (TextUtils.equals(status, "206")) {
            //处理修改的成员部门
            List<Map<String, String>> subRowLst = rowList.subList(startIndex, rowList.size());
            // Under 206 this section takes every row left in the flattened list instead of a count
            // from its table. The map keys rows by profile id as text, so a second row for the
            // same profile counts as a duplicate even when its department differs.
            Map<String, OrgMembDept> map = new HashMap<>();
            for (Map<String, String> rowKVs : subRowLst) {
                OrgMembDept mDept = new OrgMembDept();
                mDept.setMemberId(DataParseUtil.parseLong(rowKVs.get("member-id")));
                mDept.setProfileId(DataParseUtil.parseLong(rowKVs.get("profile-id")));
                mDept.setDepartmentId(DataParseUtil.parseLong(rowKVs.get("dept-id")));
                mDept.setMemberDeptId( DataParseUtil.parseLong(rowKVs.get("member-dept-id")));
                mDept.setOrgId( DataParseUtil.parseLong(rowKVs.get("org-id")));
                mDept.setWeight( DataParseUtil.parseInt(rowKVs.get("weight")));
                mDept.setPathName( DataParseUtil.parseString(rowKVs.get("path-name")));
                mDept.setDutyName( DataParseUtil.parseString(rowKVs.get("duty-name")));
                mDept.setDutyType( DataParseUtil.parseString(rowKVs.get("duty-type")));
                mDept.setModifyFlag( DataParseUtil.parseInt(rowKVs.get("modify-flag")));
                OrgMembDept info = map.get( "" +mDept.getProfileId());
                if (info != null) {
                    //如果结果集中已存在此Profile，则只取SyncKey较大的一条数据
                    String oldEtag = db.getEtagValue(db.GET_PERSONINFO + "03" + mDept.getProfileId());
                    if (oldEtag.compareTo(dataItem.getEtag()) > 0) {
                        continue;
                    } else {
                        //删除旧的数据
                        map.remove("" + info.getProfileId());
                        map.put("" + mDept.getProfileId(), mDept);
                        // indexOf uses OrgMembDept equality to find the earlier entry and remove
                        // it from whichever list holds it.
                        int idx1 = newDepts.indexOf(mDept);
                        int idx2 = modifyDepts.indexOf(mDept);
                        int idx3 = delDepts.indexOf(mDept);
                        if (idx1 >= 0) {
                            newDepts.remove(idx1);
                        }
                        if (idx2 >= 0) {
                            modifyDepts.remove(idx2);
                        }
                        if (idx3 >= 0) {
                            delDepts.remove(idx3);
                        }

                    }
                }
                // Recording the row before its etag is written lets a later row of the same
                // profile find it in the map.
                map.put("" + mDept.getProfileId(), mDept);
                Etag etag = new Etag();
                etag.setKey(db.GET_PERSONINFO + "03" + mDept.getProfileId());
                etag.setValue(dataItem.getEtag());
                if (mDept.getModifyFlag()==1){
                    newDepts.add(mDept);
                }else if (mDept.getModifyFlag()==0){
                    modifyDepts.add(mDept);
                }else {
                    delDepts.add(mDept);
                }
                // Written after sorting, so a later duplicate reads this item's etag as the stored
                // value.
                db.updateEtag(etag);
            }
        }


        // Reached only when all three items have been read. The early returns above leave
        // respState unset.
        personInfoResponse.setRespState(true);
        personInfoResponse.setNewOrgPersonInfos(newPersons);
        personInfoResponse.setModifyPersonInfos(modifyPersons);
        personInfoResponse.setDelPersonInfos(delPersons);
        personInfoResponse.setNewOrgMembDepts(newDepts);
        personInfoResponse.setModifyOrgMembDepts(modifyDepts);
        personInfoResponse.setDelOrgMembDepts(delDepts);
        personInfoResponse.setNewOrgMembers(newMembers);
        personInfoResponse.setModifyOrgMembers(modifyMembers);
        personInfoResponse.setDeleteOrgMembers(deleteMembers);
        return personInfoResponse;
    }
}
