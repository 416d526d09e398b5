/*
 * Parses an organisation sync reply into an OrgMembResponse holding add, modify and delete lists
 * for person profiles, org members and member-department links, plus one apply record. Items 0, 1
 * and 2 carry those three sections in that order, and item 3, when present, carries the apply
 * section. Each item's status selects how it is read: 204 skips it, 200 is a full load and 206 an
 * incremental change set. All rows come from one flattened map list, and each section finds its
 * slice by adding up the row counts of the sections before it, so the sections must be read in
 * this order.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgMembResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileConfig;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgMembRespParaser extends CommonRespParaser<OrgMembResponse> {
	@Override
	public OrgMembResponse paraseResponseData(List<Item> data) {
		// The early returns hand back this empty response; respState is only set to true after all
		// sections are read.
		OrgMembResponse orgMembResponse = new OrgMembResponse();
		if (null == data || data.size() < 3) {
			return orgMembResponse;
		}

		// The slices below assume these maps follow item order, then row order, with no rows from
		// 204 items. That is why a skipped section leaves its size at 0.
		List<Map<String, String>> maps = parseToMaps(data);
		if (null == maps) {
			return orgMembResponse;
		}

		// These are running row counts of the sections already read, and their sum is where the
		// next slice starts. For example, 2 profile rows, 3 member rows and 1 department row
		// occupy maps 0-1, 2-4 and 5.
		int membSize = 0;
		int membDepSize = 0;
		int profileSize = 0;
		List<OrgMember> addOrgmembs = new ArrayList<OrgMember>();
		List<OrgMember> updateOrgmembs = new ArrayList<OrgMember>();
		List<OrgMember> deleteOrgmembs = new ArrayList<OrgMember>();

		List<OrgMembDept> addOrgMembDepts = new ArrayList<OrgMembDept>();
		List<OrgMembDept> delOrgMembDepts = new ArrayList<OrgMembDept>();
		List<OrgMembDept> updateOrgMembDepts = new ArrayList<OrgMembDept>();

		List<PersonInfo> addPersons = new ArrayList<PersonInfo>();
		List<PersonInfo> updatePersons = new ArrayList<PersonInfo>();
		List<PersonInfo> delPersons = new ArrayList<PersonInfo>();

        OrgApplyInfo orgApplyInfo = new OrgApplyInfo();

		Item profile = data.get(0);
		String profileStatus = profile.getStatus();
		orgMembResponse.setPersonStatus(profileStatus);
		// A status other than 204, 200 or 206 is treated like 204: nothing is read and profileSize
		// stays 0.
		if (!TextUtils.equals(profileStatus, "204")) {
			if (TextUtils.equals(profileStatus, "200")) {
				// 全量
				int profileRow = profile.getTables().get(0).getR().size();
				// The row count of this item's first table decides how many maps belong to the
				// profile section.
				profileSize = profileRow;
				List<Map<String, String>> mapList = maps.subList(0, profileSize);
				for (Map<String, String> dataMap : mapList) {
					PersonInfo personInfo = new PersonInfo();
					personInfo.setProfileId(DataParseUtil
							.parseLong(dataMap.get("profile-id")));
					personInfo.setName(DataParseUtil.parseString(dataMap
							.get("name")));
					personInfo.setJid(DataParseUtil.parseString(dataMap
							.get("user-name"))
							+ "@"
							+ ProfileConfig.getInstance().getServiceName());
					personInfo.setHeadIconUrl(DataParseUtil.parseString(dataMap
							.get("avatar")));
					personInfo.setMobile(DataParseUtil.parseString(dataMap
							.get("mobile")));
					personInfo.setEmail(DataParseUtil.parseString(dataMap
							.get("email")));
					personInfo.setBirthday(DataParseUtil.parseString(dataMap
							.get("birthday")));
					personInfo.setAddress(DataParseUtil.parseString(dataMap
							.get("address")));
					personInfo.setTel(DataParseUtil.parseString(dataMap
							.get("tel")));
					personInfo.setSex(DataParseUtil.parseInt(dataMap.get("sex")));
					personInfo.setActived(DataParseUtil.parseActivedInt(dataMap
							.get("actived")));
					personInfo.setType(DataParseUtil.parseActivedInt(dataMap
							.get("type")));
					personInfo.setImproved(DataParseUtil
							.parseActivedInt(dataMap.get("improved")));
					personInfo.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));
					// In a full load every row goes to the add list, whatever its modify-flag
					// says.
					addPersons.add(personInfo);
				}
			} else if (TextUtils.equals(profileStatus, "206")) {
				// 增量
				int profileRow = profile.getTables().get(0).getR().size();
				profileSize = profileRow;
				List<Map<String, String>> mapList = maps.subList(0, profileSize);
				for (Map<String, String> dataMap : mapList) {
					PersonInfo personInfo = new PersonInfo();
					personInfo.setProfileId(DataParseUtil
							.parseLong(dataMap.get("profile-id")));
					personInfo.setName(DataParseUtil.parseString(dataMap
							.get("name")));
					personInfo.setJid(DataParseUtil.parseString(dataMap
							.get("user-name"))
							+ "@"
							+ ProfileConfig.getInstance().getServiceName());
					personInfo.setHeadIconUrl(DataParseUtil.parseString(dataMap
							.get("avatar")));
					personInfo.setMobile(DataParseUtil.parseString(dataMap
							.get("mobile")));
					personInfo.setEmail(DataParseUtil.parseString(dataMap
							.get("email")));
					personInfo.setBirthday(DataParseUtil.parseString(dataMap
							.get("birthday")));
					personInfo.setAddress(DataParseUtil.parseString(dataMap
							.get("address")));
					personInfo.setTel(DataParseUtil.parseString(dataMap
							.get("tel")));
					personInfo.setSex(DataParseUtil.parseInt(dataMap.get("sex")));
					// The incremental branch reads actived with parseInt and leaves type and
					// improved unset, unlike the full branch above.
					personInfo.setActived(DataParseUtil.parseInt(dataMap
							.get("actived")));
					personInfo.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));
					// modify-flag 1 means add, 0 means modify, and any other value means delete.
					if (personInfo.getModifyFlag() == 1) {// 增加
						addPersons.add(personInfo);
					} else if (personInfo.getModifyFlag() == 0) {// 修改
						updatePersons.add(personInfo);
					} else {// 删除
						delPersons.add(personInfo);
					}
				}
			}
		}

		Item membItem = data.get(1);
		String membStatus = membItem.getStatus();
		orgMembResponse.setMembStatus(membStatus);
		if (!TextUtils.equals(membStatus, "204")) {
			if (TextUtils.equals(membStatus, "200")) {
				// 全量
				int memberRow = data.get(1).getTables().get(0).getR().size();
				membSize = memberRow;
				// Member rows start right after the profile rows; with 2 profile rows they are
				// maps 2 onward.
				List<Map<String, String>> mapList = maps.subList(profileSize,
						profileSize + membSize);
				for (Map<String, String> dataMap : mapList) {

					OrgMember orgMember = new OrgMember();
					// The member JID is parseString(user-name) plus '@' and the service name, the
					// same form used for the profile JIDs above.
					orgMember.setJid(DataParseUtil.parseString(dataMap
							.get("user-name"))
							+ "@"
							+ ProfileConfig.getInstance().getServiceName());
					orgMember.setMemberId(DataParseUtil.parseLong(dataMap
							.get("member-id")));
					orgMember.setOrgId(DataParseUtil.parseLong(dataMap
							.get("org-id")));
					orgMember.setProfileId(DataParseUtil.parseLong(dataMap
							.get("profile-id")));
					orgMember.setPhoneNum(DataParseUtil.parseString(dataMap
							.get("tel-office")));
					orgMember.setEmail(DataParseUtil.parseString(dataMap
							.get("email")));
					orgMember.setRemarkName(DataParseUtil.parseString(dataMap
							.get("name")));
					orgMember.setNo(DataParseUtil.parseInt(dataMap.get("no")));
					orgMember.setCallPhone(DataParseUtil.parseString(dataMap
							.get("call-number")));
					orgMember.setAnswerPhone(DataParseUtil.parseString(dataMap
							.get("answer-number")));
					orgMember.setNetPhoneUserId(DataParseUtil
							.parseString(dataMap.get("call-userid")));
					orgMember.setMeetUserId(DataParseUtil.parseString(dataMap
							.get("conf-userid")));
					orgMember.setNetPhoneSwitcher(DataParseUtil
							.parseInt(dataMap.get("enable-call")));
					orgMember.setMeetSwitcher(DataParseUtil.parseInt(dataMap
							.get("enable-conf")));
					orgMember.setJoinType(DataParseUtil.parseInt(dataMap
							.get("join-type")));
					orgMember.setChildrenName(DataParseUtil.parseString(dataMap
							.get("children-name")));
					orgMember.setChildRelationship(DataParseUtil
							.parseString(dataMap.get("childeren-relationship")));
					orgMember.setIdentityName(DataParseUtil.parseString(dataMap
							.get("identity-name")));
					orgMember.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));

					// As with profiles, a full load puts every member in the add list.
					addOrgmembs.add(orgMember);
				}
			} else if (TextUtils.equals(membStatus, "206")) {
				// 增量
				int memberRow = data.get(1).getTables().get(0).getR().size();
				membSize = memberRow;
				List<Map<String, String>> mapList = maps.subList(profileSize,
						profileSize + membSize);
				for (Map<String, String> dataMap : mapList) {

					OrgMember orgMember = new OrgMember();
					orgMember.setJid(DataParseUtil.parseString(dataMap
							.get("user-name"))
							+ "@"
							+ ProfileConfig.getInstance().getServiceName());
					orgMember.setMemberId(DataParseUtil.parseLong(dataMap
							.get("member-id")));
					orgMember.setOrgId(DataParseUtil.parseLong(dataMap
							.get("org-id")));
					orgMember.setProfileId(DataParseUtil.parseLong(dataMap
							.get("profile-id")));
					orgMember.setPhoneNum(DataParseUtil.parseString(dataMap
							.get("tel-office")));
					orgMember.setEmail(DataParseUtil.parseString(dataMap
							.get("email")));
					orgMember.setRemarkName(DataParseUtil.parseString(dataMap
							.get("name")));
					orgMember.setNo(DataParseUtil.parseInt(dataMap.get("no")));
					orgMember.setCallPhone(DataParseUtil.parseString(dataMap
							.get("call-number")));
					orgMember.setAnswerPhone(DataParseUtil.parseString(dataMap
							.get("answer-number")));
					orgMember.setNetPhoneUserId(DataParseUtil
							.parseString(dataMap.get("call-userid")));
					orgMember.setMeetUserId(DataParseUtil.parseString(dataMap
							.get("conf-userid")));
					orgMember.setNetPhoneSwitcher(DataParseUtil
							.parseInt(dataMap.get("enable-call")));
					orgMember.setMeetSwitcher(DataParseUtil.parseInt(dataMap
							.get("enable-conf")));
					orgMember.setJoinType(DataParseUtil.parseInt(dataMap
							.get("join-type")));
					orgMember.setChildrenName(DataParseUtil.parseString(dataMap
							.get("children-name")));
					orgMember.setChildRelationship(DataParseUtil
							.parseString(dataMap.get("childeren-relationship")));
					orgMember.setIdentityName(DataParseUtil.parseString(dataMap
							.get("identity-name")));
					orgMember.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));

					// The same flag rule as for profiles: 1 add, 0 modify, anything else delete.
					if (orgMember.getModifyFlag() == 1) {
						// 增加
						addOrgmembs.add(orgMember);
					} else if (orgMember.getModifyFlag() == 0) {
						// 修改
						updateOrgmembs.add(orgMember);
					} else {
						// 删除
						deleteOrgmembs.add(orgMember);
					}
				}
			}
		}

		Item depItem = data.get(2);
		String depStatus = depItem.getStatus();
		orgMembResponse.setMembDeptStatus(depStatus);
		if (!TextUtils.equals(depStatus, "204")) {
			if (TextUtils.equals(depStatus, "200")) {
				// 全量
				int depRow = data.get(2).getTables().get(0).getR().size();
				membDepSize = depRow;
				// Department rows start after the profile and member rows; with 2 and 3 of those,
				// this slice runs from map 5 for the department row count.
				List<Map<String, String>> mapList = maps.subList(profileSize
						+ membSize, profileSize + membSize + membDepSize);
				for (Map<String, String> dataMap : mapList) {
					OrgMembDept orgMembDept = new OrgMembDept();
					orgMembDept.setDepartmentId(DataParseUtil.parseLong(dataMap
							.get("dept-id")));
					orgMembDept.setMemberDeptId(DataParseUtil
							.parseLong(dataMap.get("member-dept-id")));
					orgMembDept.setMemberId(DataParseUtil.parseLong(dataMap
							.get("member-id")));
					orgMembDept.setProfileId(DataParseUtil.parseLong(dataMap
							.get("profile-id")));
					orgMembDept.setOrgId(DataParseUtil.parseLong(dataMap
							.get("org-id")));
					orgMembDept.setDutyName(DataParseUtil.parseString(dataMap
							.get("duty-name")));
					orgMembDept.setDutyType(DataParseUtil.parseString(dataMap
							.get("duty-type")));
					orgMembDept.setWeight(DataParseUtil.parseInt(dataMap
							.get("weight")));
					orgMembDept.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));
					addOrgMembDepts.add(orgMembDept);
				}
			} else if (TextUtils.equals(depStatus, "206")) {
				// 增量
				membDepSize = data.get(2).getTables().get(0).getR().size();
				List<Map<String, String>> mapList = maps.subList(profileSize
						+ membSize, profileSize + membSize + membDepSize);
				// Keyed by the profile id as a string, this map holds the latest row seen for each
				// profile in this incremental batch.
				Map<String, OrgMembDept> orgMembDeptMap = new HashMap<String, OrgMembDept>();
				for (Map<String, String> dataMap : mapList) {
					OrgMembDept orgMembDept = new OrgMembDept();
					orgMembDept.setDepartmentId(DataParseUtil.parseLong(dataMap
							.get("dept-id")));
					orgMembDept.setMemberDeptId(DataParseUtil
							.parseLong(dataMap.get("member-dept-id")));
					orgMembDept.setMemberId(DataParseUtil.parseLong(dataMap
							.get("member-id")));
					orgMembDept.setProfileId(DataParseUtil.parseLong(dataMap
							.get("profile-id")));
					orgMembDept.setOrgId(DataParseUtil.parseLong(dataMap
							.get("org-id")));
					orgMembDept.setDutyName(DataParseUtil.parseString(dataMap
							.get("duty-name")));
					orgMembDept.setDutyType(DataParseUtil.parseString(dataMap
							.get("duty-type")));
					orgMembDept.setWeight(DataParseUtil.parseInt(dataMap
							.get("weight")));
					orgMembDept.setModifyFlag(DataParseUtil.parseInt(dataMap
							.get("modify-flag")));
					// A second row with the same profile id triggers the cleanup below.
					OrgMembDept orgMembDeptTemp = orgMembDeptMap.get(""
							+ orgMembDept.getProfileId());
					if (orgMembDeptTemp != null) {
						// 将重复的删除掉,留下最后一个
						orgMembDeptMap.remove("" + orgMembDept.getProfileId());
						orgMembDeptMap.put("" + orgMembDept.getProfileId(),
								orgMembDept);

						// indexOf compares against the new row through OrgMembDept.equals. Whether
						// the earlier row for this profile leaves a list therefore depends on how
						// that method compares.
						int indexAdd = addOrgMembDepts.indexOf(orgMembDept);
						int indexUpdate = updateOrgMembDepts
								.indexOf(orgMembDept);
						int indexDel = delOrgMembDepts.indexOf(orgMembDept);
						if (indexAdd >= 0) {
							addOrgMembDepts.remove(indexAdd);
						}
						if (indexUpdate >= 0) {
							updateOrgMembDepts.remove(indexUpdate);
						}
						if (indexDel >= 0) {
							delOrgMembDepts.remove(indexDel);
						}
					}
					orgMembDeptMap.put("" + orgMembDept.getProfileId(),
							orgMembDept);
					// The new row is then filed by its modify-flag, with the same rule as members.
					if (orgMembDept.getModifyFlag() == 1) {
						// 增加
						addOrgMembDepts.add(orgMembDept);
					} else if (orgMembDept.getModifyFlag() == 0) {
						// 修改
						updateOrgMembDepts.add(orgMembDept);
					} else {
						// 删除
						delOrgMembDepts.add(orgMembDept);
					}
				}
			}
		}

		// The apply section's status is not stored on the response. A reply of three items has
		// none, which counts as 204.
		Item applyItem = data.size() > 3 ? data.get(3) : null;
		String applyStatus = null == applyItem ? "204" : applyItem.getStatus();
		if (!TextUtils.equals(applyStatus, "204")) {
			if (TextUtils.equals(applyStatus, "200")) {
				// 全量
                int applyRow = data.get(3).getTables().get(0).getR().size();
				// The apply slice starts after all three earlier sections; its length is the row
				// count of item 3's first table.
				List<Map<String, String>> mapList = maps.subList(profileSize + membSize + membDepSize, profileSize + membSize + membDepSize + applyRow);
                for (Map<String, String> dataMap : mapList) {
                    // Each row replaces orgApplyInfo, so only the last apply row is returned. Zero
                    // rows leave the empty instance created at the start.
                    orgApplyInfo = new OrgApplyInfo();
                    orgApplyInfo.setApplyId(DataParseUtil.parseString(dataMap.get("member-apply-id")));
                    orgApplyInfo.setOrgId(DataParseUtil.parseString(dataMap.get("org-id")));
                    orgApplyInfo.setProfileId(DataParseUtil.parseString(dataMap.get("profile-id")));
                    orgApplyInfo.setUserName(DataParseUtil.parseString(dataMap.get("user-name")));
                    orgApplyInfo.setNo(DataParseUtil.parseString(dataMap.get("no")));
                    orgApplyInfo.setName(DataParseUtil.parseString(dataMap.get("name")));
                    orgApplyInfo.setEmail(DataParseUtil.parseString(dataMap.get("email")));
                    orgApplyInfo.setTelOffice(DataParseUtil.parseString(dataMap.get("tel-office")));
                    orgApplyInfo.setJoinStatus(DataParseUtil.parseString(dataMap.get("join-status")));
                }
			} else if (TextUtils.equals(depStatus, "206")) {
			}
		}

		// This is reached whenever the first three items were present, even if every section was
		// 204.
		orgMembResponse.setRespState(true);

		// Every list was created at the start, so sections that were skipped are set as empty
		// lists, not null.
		orgMembResponse.setNewOrgMembDepts(addOrgMembDepts);
		orgMembResponse.setModifyOrgMembDepts(updateOrgMembDepts);
		orgMembResponse.setDeleteOrgMembDepts(delOrgMembDepts);

		orgMembResponse.setNewOrgMembers(addOrgmembs);
		orgMembResponse.setModifyOrgMembers(updateOrgmembs);
		orgMembResponse.setDeleteOrgMembers(deleteOrgmembs);

		orgMembResponse.setNewPersonInfos(addPersons);
		orgMembResponse.setModifyPersonInfos(updatePersons);
		orgMembResponse.setDeletePersonInfos(delPersons);

        // Without a 200 apply section this is the empty OrgApplyInfo from the start.
        orgMembResponse.setApplyInfo(orgApplyInfo);

		return orgMembResponse;
	}
}
