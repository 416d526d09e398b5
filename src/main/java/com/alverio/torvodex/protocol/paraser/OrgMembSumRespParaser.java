/*
 * Parses a three-item sync response into a PersonInfoResponse. The first item carries person
 * profiles, the second organization memberships and the third member-department links. Each item's
 * status is stored on the response and chooses how its rows are read: 200 full, 206 partial, 204
 * unchanged. Rows come from one flat list of header-keyed maps, which is sliced by each item's
 * table row count in person, member, department order. Every parsed row writes a per-profile etag
 * through EtagDaoImp and is sorted into an add, modify or delete list by its modify-flag. In
 * partial responses, repeated person and department rows are settled against stored etags.
 */
package com.alverio.torvodex.protocol.paraser;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步人员缓存的完整数据集应答消息解析。
 */
public class OrgMembSumRespParaser extends com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser {

    /**
     * Returns a response with no statuses, lists or success flag set when the etag store cannot be
     * obtained, or when the list is null or does not hold exactly three items.
     */
    @Override
    public Object paraseResponseData(List<Item> items) {
        // Either lookup exception is only logged, and the empty response is returned.
        EtagDaoImp etagDaoImp = null;
        try {
            etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Created before any check, so every exit hands back a response object.
        PersonInfoResponse response = new PersonInfoResponse();
        // Every parsed row writes an etag, so no row is parsed without the store.
        if (etagDaoImp == null) {
            return response;
        }
        // The positional reads below need exactly three items in person, member, department order.
        if (items != null && items.size() == 3) {
            Item item1 = items.get(0);//Info人员
            Item item2 = items.get(1);//Member信息
            Item item3 = items.get(2);//Dept信息
            // The slicing below needs person rows first, then member rows, then department rows.
            // For example, 3 person, 2 member and 4 department rows give the slices [0,3), [3,5)
            // and [5,9).
            List<Map<String, String>> finalMap = this.parseToMaps(items);
            if (finalMap != null) {
                // Running offsets into finalMap. Each stays 0 unless its item's status is 200 or
                // 206, and pd_size is only set on the full department path.
                int p_size = 0, m_size = 0, pd_size = 0;

                List<PersonInfo> personInfoList_add = new ArrayList<PersonInfo>();
                List<PersonInfo> personInfoList_modify = new ArrayList<PersonInfo>();
                List<PersonInfo> personInfoList_delete = new ArrayList<PersonInfo>();

                List<OrgMembDept> orgMembDeptList_add = new ArrayList<OrgMembDept>();
                List<OrgMembDept> orgMembDeptList_delete = new ArrayList<OrgMembDept>();
                List<OrgMembDept> orgMembDeptList_modify = new ArrayList<OrgMembDept>();

                List<OrgMember> orgMemberList_add = new ArrayList<OrgMember>();
                List<OrgMember> orgMemberList_modify = new ArrayList<OrgMember>();
                List<OrgMember> orgMemberList_delete = new ArrayList<OrgMember>();

                // Only 200 and 206 read rows. Status 204 or any other value leaves the person
                // lists empty and p_size at 0, so member rows are then taken from the start of
                // finalMap.
                String status = item1.getStatus();
                response.setMembSumStatus(status);
                // Nothing changed for persons, so no rows are read.
                if (TextUtils.equals(status, "204")) {
                } else if (TextUtils.equals(status, "200")) {//返回全部
                    // The first table's row count tells how many leading maps belong to persons.
                    p_size = ((Table) item1.getTables().get(0)).getR().size();
                    List<Map<String, String>> p_maps = finalMap.subList(0, p_size);
                    for (int i = 0; i < p_maps.size(); i++) {
                        Map<String, String> map = p_maps.get(i);
                        PersonInfo orgPersonInfo = new PersonInfo();
                        orgPersonInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        // The jid is the user name joined to the service name with '@'; for
                        // example, user name alice gives alice@ followed by the service name.
                        orgPersonInfo.setJid(DataParseUtil.parseString(map.get("user-name") + "@" + GeneralManager.getServiceName()));
                        orgPersonInfo.setName(DataParseUtil.parseString(map.get("name")));
                        orgPersonInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
                        orgPersonInfo.setEmail(DataParseUtil.parseString(map.get("email")));
                        orgPersonInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
                        orgPersonInfo.setMobile(DataParseUtil.parseString(map.get("mobile")));
                        orgPersonInfo.setTel(DataParseUtil.parseString(map.get("tel")));
                        orgPersonInfo.setBirthday(DataParseUtil.parseString(map.get("birthday")));
                        orgPersonInfo.setAddress(DataParseUtil.parseString(map.get("address")));
                        orgPersonInfo.setHometown(DataParseUtil.parseString(map.get("hometown")));
                        orgPersonInfo.setSchool(DataParseUtil.parseString(map.get("school")));
                        orgPersonInfo.setQrCode(DataParseUtil.parseString(map.get("qr-code")));
                        orgPersonInfo.setActived(DataParseUtil.parseActivedInt(map.get("actived")));
                        orgPersonInfo.setNameSortKey1(DataParseUtil.parseString(map.get("pyjc-name")));
                        orgPersonInfo.setNameSortKey2(DataParseUtil.parseString(map.get("py-name")));
                        orgPersonInfo.setImproved(DataParseUtil.parseInt(map.get("improved")));
                        orgPersonInfo.setType(DataParseUtil.parseActivedInt(map.get("type")));
                        orgPersonInfo.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                        // The person etag key is GET_PERSONINFO + "01" + profile id, so profile 42
                        // gives GET_PERSONINFO followed by "0142". Its value is the item's single
                        // etag. On the full path every row is listed as an addition, whatever its
                        // modify-flag.
                        etagDaoImp.updateEtag(etagDaoImp.GET_PERSONINFO + "01" + orgPersonInfo.getProfileId(), item1.getEtag());
                        personInfoList_add.add(orgPersonInfo);
                    }
                } else if (TextUtils.equals(status, "206")) {//部分返回
                    // Partial response: each row is routed by modify-flag and de-duplicated by
                    // jid, within this response only, through pMap.
                    p_size = ((Table) item1.getTables().get(0)).getR().size();
                    List<Map<String, String>> p_maps = finalMap.subList(0, p_size);
                    // Holds the latest kept row per jid for this response; it never holds persons
                    // stored earlier.
                    Map<String, PersonInfo> pMap = new HashMap<String, PersonInfo>();
                    for (int i = 0; i < p_maps.size(); i++) {
                        Map<String, String> map = p_maps.get(i);
                        PersonInfo orgPersonInfo = new PersonInfo();
                        orgPersonInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        orgPersonInfo.setJid(DataParseUtil.parseString(map.get("user-name") + "@" + GeneralManager.getServiceName()));
                        orgPersonInfo.setName(DataParseUtil.parseString(map.get("name")));
                        orgPersonInfo.setNameSortKey1(DataParseUtil.parseString(map.get("pyjc-name")));
                        orgPersonInfo.setNameSortKey2(DataParseUtil.parseString(map.get("py-name")));
                        orgPersonInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
                        orgPersonInfo.setEmail(DataParseUtil.parseString(map.get("email")));
                        orgPersonInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
                        orgPersonInfo.setMobile(DataParseUtil.parseString(map.get("mobile")));
                        orgPersonInfo.setTel(DataParseUtil.parseString(map.get("tel")));
                        orgPersonInfo.setBirthday(DataParseUtil.parseString(map.get("birthday")));
                        orgPersonInfo.setAddress(DataParseUtil.parseString(map.get("address")));
                        orgPersonInfo.setHometown(DataParseUtil.parseString(map.get("hometown")));
                        orgPersonInfo.setSchool(DataParseUtil.parseString(map.get("school")));
                        orgPersonInfo.setActived(DataParseUtil.parseActivedInt(map.get("actived")));
                        orgPersonInfo.setImproved(DataParseUtil.parseInt(map.get("improved")));
                        orgPersonInfo.setType(DataParseUtil.parseActivedInt(map.get("type")));
                        orgPersonInfo.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));


                        // A repeated jid is settled by comparing the etag stored for the earlier
                        // row's profile with this item's etag.
                        PersonInfo p = pMap.get(orgPersonInfo.getJid());
                        if (p != null) {// 已存在数据根据来至,否则将最新数据录入
                            String serverEtag = etagDaoImp.getEtagValue(etagDaoImp.GET_PERSONINFO, "01" + p.getProfileId());
                            // String.compareTo orders etags lexicographically. Only a stored etag
                            // strictly greater drops this row; an equal etag lets the later row
                            // replace the earlier one.
                            if (serverEtag.compareTo(item1.getEtag()) > 0) {//数据库中的tag>接收tag  数据有新不处理
                                // Skipping also skips this row's etag write, its list placement
                                // and its pMap entry.
                                continue;
                            } else {
                                pMap.remove(p.getJid());//移除tag小的
                                pMap.put(orgPersonInfo.getJid(), orgPersonInfo);//保存新数据
                                // indexOf and remove use PersonInfo's equals. They clear the
                                // earlier row from whichever list holds it, so only the newer row
                                // is returned.
                                int pi_add = personInfoList_add.indexOf(orgPersonInfo);//在添加列表中，防止数据重复
                                int pi_modify = personInfoList_modify.indexOf(orgPersonInfo);//在修改列表中
                                int pi_delete = personInfoList_delete.indexOf(orgPersonInfo);//在删除列表中
                                if (pi_add >= 0) {//已经存在则移除
                                    personInfoList_add.remove(pi_add);
                                }
                                if (pi_modify >= 0) {
                                    personInfoList_modify.remove(pi_modify);
                                }
                                if (pi_delete >= 0) {
                                    personInfoList_delete.remove(pi_delete);
                                }
                            }
                        }
                        // The Etag is built here but written only after the row is placed in a
                        // list.
                        Etag etag = new Etag();
                        etag.setKey(etagDaoImp.GET_PERSONINFO + "01" + orgPersonInfo.getProfileId());
                        etag.setValue(item1.getEtag());
                        // modify-flag 1 is an addition, 0 a change, and any other value a
                        // deletion.
                        if (orgPersonInfo.getModifyFlag() == 1) {//添加
                            personInfoList_add.add(orgPersonInfo);
                        } else if (orgPersonInfo.getModifyFlag() == 0) {//修改
                            personInfoList_modify.add(orgPersonInfo);
                        } else {//删除
                            personInfoList_delete.add(orgPersonInfo);
                        }
                        etagDaoImp.updateEtag(etag);
                        // Recorded last, so a later row with the same jid finds this one.
                        pMap.put(orgPersonInfo.getJid(), orgPersonInfo);
                    }
                }

                // Member
                String status1 = item2.getStatus();
                // Member rows start right after the person rows, at offset p_size.
                response.setMembStatus(status1);
                if (TextUtils.equals(status1, "204")) {
                } else if (TextUtils.equals(status1, "200")) {//返回全部
                    // The member slice is [p_size, p_size + m_size); with 3 person and 2 member
                    // rows that is [3,5).
                    m_size = ((Table) items.get(1).getTables().get(0)).getR().size();
                    List<Map<String, String>> m_maps = finalMap.subList(p_size, p_size + m_size);
                    for (int i = 0; i < m_maps.size(); i++) {
                        Map<String, String> map = m_maps.get(i);
                        OrgMember orgMember = new OrgMember();
                        // Here parseString is applied to the user name before '@' and the service
                        // name are appended.
                        orgMember.setJid(DataParseUtil.parseString(map.get("user-name")) + "@" + GeneralManager.getServiceName());
                        orgMember.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                        orgMember.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                        orgMember.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        orgMember.setNo(DataParseUtil.parseInt(map.get("no")));
                        orgMember.setRemarkName(DataParseUtil.parseString(map.get("name")));
                        orgMember.setEmail(DataParseUtil.parseString(map.get("email")));
                        orgMember.setPhoneNum(DataParseUtil.parseString(map.get("tel-office")));
                        orgMember.setCallPhone(DataParseUtil.parseString(map.get("call-number")));
                        orgMember.setAnswerPhone(DataParseUtil.parseString(map.get("answer-number")));
                        orgMember.setNetPhoneUserId(DataParseUtil.parseString(map.get("call-userid")));
                        orgMember.setMeetUserId(DataParseUtil.parseString(map.get("conf-userid")));
                        orgMember.setMeetUserPwd(DataParseUtil.parseString(map.get("conf-userpwd")));
                        orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(map.get("enable-call")));
                        orgMember.setMeetSwitcher(DataParseUtil.parseInt(map.get("enable-conf")));
                        orgMember.setJoinType(DataParseUtil.parseInt(map.get("join-type")));
                        orgMember.setChildrenName(DataParseUtil.parseString(map.get("children-name")));
                        orgMember.setChildRelationship(DataParseUtil.parseString(map.get("childeren-relationship")));
                        orgMember.setIdentityName(DataParseUtil.parseString(map.get("identity-name")));
                        orgMember.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                        // Member etag keys use "02" in place of "01". The full path again lists
                        // every row as an addition.
                        etagDaoImp.updateEtag(etagDaoImp.GET_PERSONINFO + "02" + orgMember.getProfileId(), item2.getEtag());
                        orgMemberList_add.add(orgMember);
                    }
                } else if (TextUtils.equals(status1, "206")) {//部分返回
                    // Partial members are routed by modify-flag only. Repeated members within one
                    // response are not merged, unlike persons and departments.
                    m_size = ((Table) items.get(1).getTables().get(0)).getR().size();
                    List<Map<String, String>> m_maps = finalMap.subList(p_size, p_size + m_size);
                    for (int i = 0; i < m_maps.size(); i++) {
                        Map<String, String> map = m_maps.get(i);
                        OrgMember orgMember = new OrgMember();
                        orgMember.setJid(DataParseUtil.parseString(map.get("user-name")) + "@" + GeneralManager.getServiceName());
                        orgMember.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                        orgMember.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                        orgMember.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        orgMember.setNo(DataParseUtil.parseInt(map.get("no")));
                        orgMember.setRemarkName(DataParseUtil.parseString(map.get("name")));
                        orgMember.setEmail(DataParseUtil.parseString(map.get("email")));
                        orgMember.setPhoneNum(DataParseUtil.parseString(map.get("tel-office")));
                        orgMember.setCallPhone(DataParseUtil.parseString(map.get("call-number")));
                        orgMember.setAnswerPhone(DataParseUtil.parseString(map.get("answer-number")));
                        orgMember.setNetPhoneUserId(DataParseUtil.parseString(map.get("call-userid")));
                        orgMember.setMeetUserId(DataParseUtil.parseString(map.get("conf-userid")));
                        orgMember.setMeetUserPwd(DataParseUtil.parseString(map.get("conf-userpwd")));
                        orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(map.get("enable-call")));
                        orgMember.setMeetSwitcher(DataParseUtil.parseInt(map.get("enable-conf")));
                        orgMember.setJoinType(DataParseUtil.parseInt(map.get("join-type")));
                        orgMember.setChildrenName(DataParseUtil.parseString(map.get("children-name")));
                        orgMember.setChildRelationship(DataParseUtil.parseString(map.get("childeren-relationship")));
                        orgMember.setIdentityName(DataParseUtil.parseString(map.get("identity-name")));
                        orgMember.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                        Etag etag = new Etag();
                        etag.setKey(etagDaoImp.GET_PERSONINFO + "02" + orgMember.getProfileId());
                        etag.setValue(item2.getEtag());

                        if (orgMember.getModifyFlag() == 1) {//添加
                            orgMemberList_add.add(orgMember);
                        } else if (orgMember.getModifyFlag() == 0) {//修改
                            orgMemberList_modify.add(orgMember);
                        } else {//删除
                            orgMemberList_delete.add(orgMember);
                        }
                        // The etag is written whichever list the row went to.
                        etagDaoImp.updateEtag(etag);
                    }
                }


                // 部门信息筛选
                String status2 = item3.getStatus();
                response.setMembDeptStatus(status2);
                // Nothing changed for departments, so no rows are read.
                if (TextUtils.equals(status2, "204")) {
                } else if (TextUtils.equals(status2, "200")) {//返回全部
                    // pd_size is set only here, giving the slice [p_size + m_size, p_size + m_size
                    // + pd_size).
                    pd_size = ((Table) items.get(2).getTables().get(0)).getR().size();
                    List<Map<String, String>> pd_maps = finalMap.subList(p_size + m_size, p_size + m_size + pd_size);
                    for (int i = 0; i < pd_maps.size(); i++) {
                        Map<String, String> map = pd_maps.get(i);
                        OrgMembDept orgPersonBalong = new OrgMembDept();
                        orgPersonBalong.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                        orgPersonBalong.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        orgPersonBalong.setDepartmentId(DataParseUtil.parseLong(map.get("dept-id")));
                        orgPersonBalong.setMemberDeptId(DataParseUtil.parseLong(map.get("member-dept-id")));
                        orgPersonBalong.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                        orgPersonBalong.setWeight(DataParseUtil.parseInt(map.get("weight")));
                        orgPersonBalong.setPathName(DataParseUtil.parseString(map.get("path-name")));
                        orgPersonBalong.setDutyName(DataParseUtil.parseString(map.get("duty-name")));
                        orgPersonBalong.setDutyType(DataParseUtil.parseString(map.get("duty-type")));
                        orgPersonBalong.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
                        // Department etag keys use "03". The full path lists every row as an
                        // addition.
                        etagDaoImp.updateEtag(etagDaoImp.GET_PERSONINFO + "03" + orgPersonBalong.getProfileId(), item3.getEtag());
                        orgMembDeptList_add.add(orgPersonBalong);
                    }
                } else if (TextUtils.equals(status2, "206")) {//部分返回
                    // The partial slice runs to the end of finalMap rather than using the table's
                    // row count, taking every row after the person and member rows.
                    List<Map<String, String>> pd_maps = finalMap.subList(p_size + m_size, finalMap.size());
                    // Keys departments by profile id as a string. Within one partial response, a
                    // later row for the same profile replaces the earlier one even when its
                    // department differs.
                    Map<String, OrgMembDept> pdMap = new HashMap<String, OrgMembDept>();
                    for (int i = 0; i < pd_maps.size(); i++) {
                        Map<String, String> map = pd_maps.get(i);
                        OrgMembDept orgPersonDept = new OrgMembDept();
                        orgPersonDept.setMemberId(DataParseUtil.parseLong(map.get("member-id")));
                        orgPersonDept.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
                        orgPersonDept.setDepartmentId(DataParseUtil.parseLong(map.get("dept-id")));
                        orgPersonDept.setMemberDeptId(DataParseUtil.parseLong(map.get("member-dept-id")));
                        orgPersonDept.setOrgId(DataParseUtil.parseLong(map.get("org-id")));
                        orgPersonDept.setWeight(DataParseUtil.parseInt(map.get("weight")));
                        orgPersonDept.setPathName(DataParseUtil.parseString(map.get("path-name")));
                        orgPersonDept.setDutyName(DataParseUtil.parseString(map.get("duty-name")));
                        orgPersonDept.setDutyType(DataParseUtil.parseString(map.get("duty-type")));
                        orgPersonDept.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));

                        OrgMembDept pa = pdMap.get(orgPersonDept.getProfileId() + "");
                        if (pa != null) {// 已存在,判定时间,否则直接保存
                            String serverEtag = etagDaoImp.getEtagValue(etagDaoImp.GET_PERSONINFO + "03" + pa.getProfileId());
                            // A stored etag strictly greater than the received one keeps the
                            // earlier row and drops this one.
                            if (serverEtag.compareTo(item3.getEtag()) > 0) {//本地tag>接收tag  数据有新不处理
                                continue;
                            } else {
                                pdMap.remove(pa.getProfileId() + "");
                                pdMap.put(orgPersonDept.getProfileId() + "", orgPersonDept);
                                // Same cleanup as for persons: the earlier row is taken out of
                                // whichever list holds it, as judged by OrgMembDept's equals.
                                int od_add = orgMembDeptList_add.indexOf(orgPersonDept);
                                int od_modify = orgMembDeptList_modify.indexOf(orgPersonDept);
                                int od_delete = orgMembDeptList_delete.indexOf(orgPersonDept);
                                if (od_add >= 0) {//已经存在则移除
                                    orgMembDeptList_add.remove(od_add);
                                }
                                if (od_modify >= 0) {
                                    orgMembDeptList_modify.remove(od_modify);
                                }
                                if (od_delete >= 0) {
                                    orgMembDeptList_delete.remove(od_delete);
                                }
                            }
                        }
                        // Put before list placement, unlike the person branch. The order does not
                        // change the outcome, since pdMap is only read at the next row.
                        pdMap.put(orgPersonDept.getProfileId() + "", orgPersonDept);
                        Etag etag = new Etag();
                        etag.setKey(etagDaoImp.GET_PERSONINFO + "03" + orgPersonDept.getProfileId());
                        etag.setValue(item3.getEtag());

                        if (orgPersonDept.getModifyFlag() == 1) {//添加
                            orgMembDeptList_add.add(orgPersonDept);
                        } else if (orgPersonDept.getModifyFlag() == 0) {//修改
                            orgMembDeptList_modify.add(orgPersonDept);
                        } else {//删除
                            orgMembDeptList_delete.add(orgPersonDept);
                        }
                        etagDaoImp.updateEtag(etag);
                    }
                }
                // Set whenever the row maps were built, even when every status was 204 or
                // unrecognised and all lists are empty.
                response.setRespState(true);
                // Each of the nine lists is set, and is empty when no row reached it.
                response.setNewOrgPersonInfos(personInfoList_add);
                response.setModifyPersonInfos(personInfoList_modify);
                response.setDelPersonInfos(personInfoList_delete);

                response.setNewOrgMembDepts(orgMembDeptList_add);
                response.setModifyOrgMembDepts(orgMembDeptList_modify);
                response.setDelOrgMembDepts(orgMembDeptList_delete);

                response.setNewOrgMembers(orgMemberList_add);
                response.setModifyOrgMembers(orgMemberList_modify);
                response.setDeleteOrgMembers(orgMemberList_delete);
            }
        }
        // The same object is returned on every path; only the paths that reach the block above
        // mark it successful.
        return response;
    }
}
