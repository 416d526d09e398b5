/*
 * Turns a five-part organisation sync reply into a DeptOrgMembResponse. Item 0 holds the
 * department itself, item 1 its sub-departments, item 2 people, item 3 organisation members and
 * item 4 member-to-department links. paraseResponseData first flattens every table row of items
 * with status 200 or 206 into one list of maps through the inherited parseToMaps. It then walks
 * the five items in order and cuts that list into consecutive slices, using each item's row count
 * as the offset for the next. Status 200 fills the "new" lists, while 206 splits rows into new,
 * modified and deleted by their modify-flag. Etag records are written through EtagDaoImp along the
 * way, several of them keyed by the deptId field.
 */
package com.alverio.torvodex.protocol.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptOrgMembResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptOrgMembRespParaser extends CommonRespParaser<Object> {
	/**
	 * Department id appended to the list-level etag keys that use section codes 02 to 05; it
	 * starts as an empty string.
	 */
	String deptId = "";
	/**
	 * Needs at least five items; with fewer, or when EtagDaoImp cannot be obtained, the response
	 * comes back with no status or list set. Each section reads the next unused slice of mapsList,
	 * so a counter must be set by the branch that consumed its rows. A 204 or unrecognised status
	 * leaves the counter at 0, which matches parseToMaps adding no rows for such items.
	 */
	@Override
	public Object paraseResponseData(List<Item> items) {
		DeptOrgMembResponse deptOrgMembRespon = new DeptOrgMembResponse();
		if (null != items && items.size() >= 5) {
			// Rows from all items land in one list in item order. Example: 1 department row, a 204
			// for sub-departments, 3 people, 2 members and 4 links give 10 maps, sliced as
			// department [0,1), people [1,4), members [4,6) and links [6,10).
			List<Map<String, String>> mapsList = parseToMaps(items);
			if (null != mapsList) {
				// The three single-department results start as empty objects, so the response gets
				// a non-null DepartmentInfo for each even when item 0 supplies nothing for that
				// case.
				DepartmentInfo deptInfo = new DepartmentInfo();
				DepartmentInfo deptModifyInfo = new DepartmentInfo();
				DepartmentInfo deptDeleteInfo = new DepartmentInfo();

				List<DepartmentInfo> deptInfos = new ArrayList<DepartmentInfo>();
				List<DepartmentInfo> deptModifyInfos = new ArrayList<DepartmentInfo>();
				List<DepartmentInfo> deptDeleteInfos = new ArrayList<DepartmentInfo>();
				List<OrgMember> orgMembers = new ArrayList<OrgMember>();
				List<OrgMember> orgMembersModify = new ArrayList<OrgMember>();
				List<OrgMember> orgMembersDelete = new ArrayList<OrgMember>();
				List<OrgMembDept> orgMembDepts = new ArrayList<OrgMembDept>();
				List<OrgMembDept> orgMembDeptsDelete = new ArrayList<OrgMembDept>();
				List<OrgMembDept> orgMembDeptsModify = new ArrayList<OrgMembDept>();
				List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
				List<PersonInfo> personInfosModify = new ArrayList<PersonInfo>();
				List<PersonInfo> personInfosDelete = new ArrayList<PersonInfo>();
				
				// Row counts of the first four sections; their running sum is the start offset of
				// each later slice.
				int deptCount = 0;
				int deptListCount = 0;
				int personListCount = 0;
				int orgMembListCount = 0;
				
				// An UnloginException or AccountException only prints a stack trace and leaves the
				// DAO null, which makes the method return early below.
				EtagDaoImp etagDaoImp = null;
				try {
					etagDaoImp = EtagDaoImp.getInstance(MainApplication.getAppContext());
				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				}
				if (null == etagDaoImp) {
					return deptOrgMembRespon;
				}
				
				/** GET_DEPT_ALL_ORGMEMBINFO自已所在部门详情 所在的部门 */
				Item deptItem = items.get(0);
				String status = deptItem.getStatus();
				// Each section's raw status is copied to the response, so a consumer can tell
				// full, partial and unchanged sections apart.
				deptOrgMembRespon.setDeptStatu(status);
				// 204 means nothing changed in this section: no rows are read and deptCount stays
				// 0.
				if (TextUtils.equals(status, RESP_STATUS_SUCCESS_NO)) {

				} else if (TextUtils.equals(status, RESP_STATUS_SUCCESS_ALL)) {
					// Assumes a 200 or 206 item has at least one table; parseToMaps reads the same
					// first table, so this row count equals the number of maps this item added.
					Table table = deptItem.getTables().get(0);
					List<Row> rows = table.getR();
					deptCount = rows.size();
					List<Map<String, String>> mapsDept = mapsList.subList(0, deptCount);
					for (Map<String, String> maps : mapsDept) {
						// Each row replaces deptInfo, so with several rows only the last one
						// reaches the response, though every row still gets its own etag.
						deptInfo = new DepartmentInfo();
						deptInfo.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						deptInfo.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						deptInfo.setParentId(DataParseUtil.parseLong(maps.get("parent-id")));
						deptInfo.setDepartmentName(DataParseUtil.parseString(maps.get("name")));
						deptInfo.setType(DataParseUtil.parseInt(maps.get("type")));
						deptInfo.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						deptInfo.setCeal(DataParseUtil.parseInt(maps.get("root-type")));
						deptInfo.setCount(DataParseUtil.parseInt(maps.get("count")));
						deptInfo.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						// Key is the department-sync prefix, section code 01 and the department
						// id. Here the value is the whole item's etag, while the sub-department
						// section stores each row's modify-time under the same key pattern.
						etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "01" + deptInfo.getDepartmentId() ,deptItem.getEtag());
					}

				} else if (TextUtils.equals(status, RESP_STATUS_SUCCESS_PART)) {
					// The partial branch must count rows the same way as the full one, or later
					// slices would start at the wrong offset.
					Table table = deptItem.getTables().get(0);
					List<Row> rows = table.getR();
					deptCount = rows.size();
					List<Map<String, String>> mapsDept = mapsList.subList(0, deptCount);
					for (Map<String, String> maps : mapsDept) {
						DepartmentInfo departmentInfo = new DepartmentInfo();
						departmentInfo.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						departmentInfo.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						departmentInfo.setParentId(DataParseUtil.parseLong(maps.get("parent-id")));
						departmentInfo.setDepartmentName(DataParseUtil.parseString(maps.get("name")));
						departmentInfo.setType(DataParseUtil.parseInt(maps.get("type")));
						departmentInfo.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						departmentInfo.setCeal(DataParseUtil.parseInt(maps.get("root-type")));
						departmentInfo.setCount(DataParseUtil.parseInt(maps.get("count")));
						departmentInfo.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						Etag etag = new Etag();
						etag.setKey(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "01" + departmentInfo.getDepartmentId());
						etag.setValue(deptItem.getEtag());
						/** 对所在部门进行修改、添加、删除操作 */
						if (departmentInfo.getModifyFlag() == OPERATE_ADD) {
							// Flag 1 fills the new slot and 0 the modified slot; any other value,
							// not only OPERATE_DELETE, lands in the delete slot. A later row with
							// the same flag overwrites an earlier one.
							deptInfo = departmentInfo;
						} else if (departmentInfo.getModifyFlag() == OPERATE_MODIFY) {
							deptModifyInfo = departmentInfo;
						} else {
							deptDeleteInfo = departmentInfo;
						}
						// Written for every row whatever its flag, including rows put in the
						// delete slot.
						etagDaoImp.updateEtag(etag);
					}
				}

				/** 自已所在部门的子部门集合 */
				Item deptListItem = items.get(1);
				String stateDeptList = deptListItem.getStatus();
				deptOrgMembRespon.setDeptStatus(stateDeptList);
				if (TextUtils.equals(stateDeptList, RESP_STATUS_SUCCESS_NO)) {

				} else if (TextUtils.equals(stateDeptList, RESP_STATUS_SUCCESS_ALL)) {
					Table table = deptListItem.getTables().get(0);
					List<Row> rows = table.getR();
					deptListCount = rows.size();
					// Sub-department rows follow the department rows, so the slice starts at
					// deptCount; for example, deptCount 1 and 5 rows gives [1,6).
					List<Map<String, String>> mapsDept = mapsList.subList(deptCount,deptCount + deptListCount);

					for (Map<String, String> maps : mapsDept) {

						DepartmentInfo departmentInfo = new DepartmentInfo();
						departmentInfo.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						departmentInfo.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						departmentInfo.setParentId(DataParseUtil.parseLong(maps.get("parent-id")));
						departmentInfo.setDepartmentName(DataParseUtil.parseString(maps.get("name")));
						departmentInfo.setType(DataParseUtil.parseInt(maps.get("type")));
						departmentInfo.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						departmentInfo.setCeal(DataParseUtil.parseInt(maps.get("root-type")));
						departmentInfo.setCount(DataParseUtil.parseInt(maps.get("count")));
						departmentInfo.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						// In the full branch every row counts as new, whatever its modify-flag,
						// though the flag is still stored on the object.
						deptInfos.add(departmentInfo);

						
						// The per-department etag holds the row's modify-time, not the item etag.
						etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "01" + departmentInfo.getDepartmentId(),DataParseUtil.parseString(maps.get("modify-time")));
					}
					
					// List-level etag for this department's sub-departments, written only on 200
					// or 206, so a 204 keeps the stored value.
					etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "02" + getDeptId(), deptListItem.getEtag());

				} else if (TextUtils.equals(stateDeptList, RESP_STATUS_SUCCESS_PART)) {
					Table table = deptListItem.getTables().get(0);
					List<Row> rows = table.getR();
					deptListCount = rows.size();
					List<Map<String, String>> mapsDept = mapsList.subList(deptCount,deptCount + deptListCount);

					for (Map<String, String> maps : mapsDept) {

						DepartmentInfo departmentInfo = new DepartmentInfo();
						departmentInfo.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						departmentInfo.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						departmentInfo.setParentId(DataParseUtil.parseLong(maps.get("parent-id")));
						departmentInfo.setDepartmentName(DataParseUtil.parseString(maps.get("name")));
						departmentInfo.setType(DataParseUtil.parseInt(maps.get("type")));
						departmentInfo.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						departmentInfo.setCeal(DataParseUtil.parseInt(maps.get("root-type")));
						departmentInfo.setCount(DataParseUtil.parseInt(maps.get("count")));
						departmentInfo.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						
						Etag etag = new Etag();
						etag.setKey(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "01" + departmentInfo.getDepartmentId());
						// Each changed sub-department's etag takes its own modify-time and is
						// written inside the loop, whatever its flag.
						etag.setValue(DataParseUtil.parseString(maps.get("modify-time")));
						/** 对所在部门的子部门列表进修改、添加、删除操作 */
						if (departmentInfo.getModifyFlag() == OPERATE_ADD) {
							deptInfos.add(departmentInfo);
						} else if (departmentInfo.getModifyFlag() == OPERATE_MODIFY) {
							deptModifyInfos.add(departmentInfo);
						} else {
							// Every flag other than 1 or 0 is treated as a delete.
							deptDeleteInfos.add(departmentInfo);
						}
						
						etagDaoImp.updateEtag(etag);
					}
					
					etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "02" + getDeptId(), deptListItem.getEtag());
				}

				/** 自已所在部门的所有联系人 GET_DEPT_ALL_ORGMEMBINFO */
				Item personListItem = items.get(2);
				String statePersonList = personListItem.getStatus();
				deptOrgMembRespon.setPersonStatus(statePersonList);
				
				// Written before the status is checked, so the people etag is also updated on 204
				// and on unrecognised statuses, unlike the sub-department list etag.
				etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "03" + getDeptId(), personListItem.getEtag());
				
				if (TextUtils.equals(statePersonList, RESP_STATUS_SUCCESS_NO)) {

				} else if (TextUtils.equals(statePersonList, RESP_STATUS_SUCCESS_ALL)) {
					Table table = personListItem.getTables().get(0);
					List<Row> rows = table.getR();
					personListCount = rows.size();
					// The people slice starts after both department sections.
					List<Map<String, String>> mapsPerson = mapsList.subList(deptCount + deptListCount, deptCount + deptListCount + personListCount);

					// On a full reload the per-person etags are gathered and stored in one
					// addEtagAll call after the loop, rather than one update per row.
					List<Etag> etagsList = new ArrayList<Etag>();
					for (Map<String, String> maps : mapsPerson) {
						
						Etag etag = new Etag();
						
						PersonInfo person = new PersonInfo();
						person.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						// The user-name and service name are joined before parseString runs, so a
						// row without user-name yields a jid beginning with "null@".
						person.setJid(DataParseUtil.parseString(maps.get("user-name") + "@" + GeneralManager.getServiceName()));
						person.setName(DataParseUtil.parseString(maps.get("name")));
						person.setNameSortKey1(DataParseUtil.parseString(maps.get("pyjc-name")));
						person.setNameSortKey2(DataParseUtil.parseString(maps.get("py-name")));
						person.setHeadIconUrl(DataParseUtil.parseString(maps.get("avatar")));
						person.setEmail(DataParseUtil.parseString(maps.get("email")));
						person.setSex(DataParseUtil.parseInt(maps.get("sex")));
						person.setMobile(DataParseUtil.parseString(maps.get("mobile")));
						person.setTel(DataParseUtil.parseString(maps.get("tel")));
						person.setBirthday(DataParseUtil.parseString(maps.get("birthday")));
						person.setAddress(DataParseUtil.parseString(maps.get("address")));
						person.setHometown(DataParseUtil.parseString(maps.get("hometown")));
						person.setSchool(DataParseUtil.parseString(maps.get("school")));
						person.setActived(DataParseUtil.parseActivedInt(maps.get("actived")));
						person.setImproved(DataParseUtil.parseInt(maps.get("improved")));
						person.setType(DataParseUtil.parseActivedInt(maps.get("type")));
						person.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						// Person etag keys use the person prefix, section code 01 and the profile
						// id, with the row's modify-time as the value.
						etag.setKey(etagDaoImp.GET_PERSONINFO + "01" + person.getProfileId());
						etag.setValue(DataParseUtil.parseString(maps.get("modify-time")));
						
						/**保存人员列表信息*/
						etagsList.add(etag);
						// Every person in a 200 reply goes to the new list.
						personInfos.add(person);
					}
					
					etagDaoImp.addEtagAll(etagsList);
				} else if (TextUtils.equals(statePersonList, RESP_STATUS_SUCCESS_PART)) {
					Table table = personListItem.getTables().get(0);
					
					List<Row> rows = table.getR();
					personListCount = rows.size();
					List<Map<String, String>> mapsPerson = mapsList.subList(deptCount + deptListCount, deptCount + deptListCount + personListCount);
					for (Map<String, String> maps : mapsPerson) {
						PersonInfo person = new PersonInfo();
						person.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						person.setJid(DataParseUtil.parseString(maps.get("user-name") + "@" + GeneralManager.getServiceName()));
						person.setName(DataParseUtil.parseString(maps.get("name")));
						person.setNameSortKey1(DataParseUtil.parseString(maps.get("pyjc-name")));
						person.setNameSortKey2(DataParseUtil.parseString(maps.get("py-name")));
						person.setHeadIconUrl(DataParseUtil.parseString(maps.get("avatar")));
						person.setEmail(DataParseUtil.parseString(maps.get("email")));
						person.setSex(DataParseUtil.parseInt(maps.get("sex")));
						person.setMobile(DataParseUtil.parseString(maps.get("mobile")));
						person.setTel(DataParseUtil.parseString(maps.get("tel")));
						person.setBirthday(DataParseUtil.parseString(maps.get("birthday")));
						person.setAddress(DataParseUtil.parseString(maps.get("address")));
						person.setHometown(DataParseUtil.parseString(maps.get("hometown")));
						person.setSchool(DataParseUtil.parseString(maps.get("school")));
						person.setActived(DataParseUtil.parseActivedInt(maps.get("actived")));
						person.setImproved(DataParseUtil.parseInt(maps.get("improved")));
						person.setType(DataParseUtil.parseActivedInt(maps.get("type")));
						person.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						
						// Same add, modify and other split as the department sections, but each
						// person's etag is written inside the loop.
						Etag etag = new Etag();
						etag.setKey(etagDaoImp.GET_PERSONINFO + "01" + person.getProfileId());
						etag.setValue(DataParseUtil.parseString(maps.get("modify-time")));
						
						/** 对所在部门的人员列表进行修改、添加、删除操作 */
						if (person.getModifyFlag() == OPERATE_ADD) {
							personInfos.add(person);
						} else if (person.getModifyFlag() == OPERATE_MODIFY) {
							personInfosModify.add(person);
						} else {
							personInfosDelete.add(person);
						}
						
						etagDaoImp.updateEtag(etag);
					}
				}

				/** 自已所在部门的所有组织机构成员 */
				Item orgItem = items.get(3);
				String stateOrgMmber = orgItem.getStatus();
				deptOrgMembRespon.setMembStatus(stateOrgMmber);
				// Like the people etag, this one is written whatever the status.
				etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "04" + getDeptId(), orgItem.getEtag());
				if (TextUtils.equals(stateOrgMmber, RESP_STATUS_SUCCESS_NO)) {

				} else if (TextUtils.equals(stateOrgMmber, RESP_STATUS_SUCCESS_ALL)) {
					Table table = orgItem.getTables().get(0);
					List<Row> rows = table.getR();
					orgMembListCount = rows.size();
					// Starts after the department, sub-department and people rows.
					List<Map<String, String>> mapsOrgMmber = mapsList.subList(deptCount + deptListCount + personListCount,
							deptCount + deptListCount + personListCount + orgMembListCount);
					for (Map<String, String> maps : mapsOrgMmber) {
						
						// Members get no per-row etag; only the list-level 04 key above is kept.
						OrgMember orgMember = new OrgMember();
						orgMember.setMemberId(DataParseUtil.parseLong(maps.get("member-id")));
						orgMember.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						orgMember.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						// Here parseString is applied to user-name alone and the service name is
						// appended afterwards, unlike the person jid.
						orgMember.setJid(DataParseUtil.parseString(maps.get("user-name")) + "@" + GeneralManager.getServiceName());
						orgMember.setNo(DataParseUtil.parseInt(maps.get("no")));
						orgMember.setRemarkName(DataParseUtil.parseString(maps.get("name")));
						orgMember.setEmail(DataParseUtil.parseString(maps.get("email")));
						orgMember.setPhoneNum(DataParseUtil.parseString(maps.get("tel-office")));
						orgMember.setCallPhone(DataParseUtil.parseString(maps.get("call-number")));
						orgMember.setAnswerPhone(DataParseUtil.parseString(maps.get("answer-number")));
						orgMember.setJoinType(DataParseUtil.parseInt(maps.get("join-type")));
						orgMember.setIdentityName(DataParseUtil.parseString(maps.get("identity-name")));
						orgMember.setChildrenName(DataParseUtil.parseString(maps.get("children-name")));
						orgMember.setChildRelationship(DataParseUtil.parseString(maps.get("childeren-relationship")));
						orgMember.setNetPhoneUserId(DataParseUtil.parseString(maps.get("call-userid")));
						orgMember.setMeetUserId(DataParseUtil.parseString(maps.get("conf-userid")));
						orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(maps.get("enable-call")));
						orgMember.setMeetSwitcher(DataParseUtil.parseInt(maps.get("enable-conf")));
						orgMember.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						// Every member in a 200 reply counts as new, whatever its flag.
						orgMembers.add(orgMember);
					}
				} else if (TextUtils.equals(stateOrgMmber, RESP_STATUS_SUCCESS_PART)) {
					// Sets the same 19 fields as the full branch in a different order, so equal
					// rows produce equal members.
					Table table = orgItem.getTables().get(0);
					List<Row> rows = table.getR();
					orgMembListCount = rows.size();
					List<Map<String, String>> mapsOrgMmber = mapsList.subList(deptCount + deptListCount + personListCount,
							deptCount + deptListCount + personListCount + orgMembListCount);
					for (Map<String, String> maps : mapsOrgMmber) {
						
						OrgMember orgMember = new OrgMember();
						orgMember.setJid(DataParseUtil.parseString(maps.get("user-name")) + "@" + GeneralManager.getServiceName());
						orgMember.setMemberId(DataParseUtil.parseLong(maps.get("member-id")));
						orgMember.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						orgMember.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						orgMember.setPhoneNum(DataParseUtil.parseString(maps.get("tel-office")));
						orgMember.setEmail(DataParseUtil.parseString(maps.get("email")));
						orgMember.setRemarkName(DataParseUtil.parseString(maps.get("name")));
						orgMember.setNo(DataParseUtil.parseInt(maps.get("no")));
						orgMember.setCallPhone(DataParseUtil.parseString(maps.get("call-number")));
						orgMember.setAnswerPhone(DataParseUtil.parseString(maps.get("answer-number")));
						orgMember.setNetPhoneUserId(DataParseUtil.parseString(maps.get("call-userid")));
						orgMember.setMeetUserId(DataParseUtil.parseString(maps.get("conf-userid")));
						orgMember.setNetPhoneSwitcher(DataParseUtil.parseInt(maps.get("enable-call")));
						orgMember.setMeetSwitcher(DataParseUtil.parseInt(maps.get("enable-conf")));
						orgMember.setJoinType(DataParseUtil.parseInt(maps.get("join-type")));
						orgMember.setChildrenName(DataParseUtil.parseString(maps.get("children-name")));
						orgMember.setChildRelationship(DataParseUtil.parseString(maps.get("childeren-relationship")));
						orgMember.setIdentityName(DataParseUtil.parseString(maps.get("identity-name")));
						orgMember.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));

						/** 对所在部门的成员列表进修改、添加、删除操作 */
						if (orgMember.getModifyFlag() == OPERATE_ADD) {
							orgMembers.add(orgMember);
						} else if (orgMember.getModifyFlag() == OPERATE_MODIFY) {
							orgMembersModify.add(orgMember);
						} else {
							orgMembersDelete.add(orgMember);
						}
					}
				}

				/** 自已所在部门所有联系人部门关系 */
				Item orgDeptItem = items.get(4);
				String stateOrgMmberDept = orgDeptItem.getStatus();
				deptOrgMembRespon.setMembDeptStatus(stateOrgMmberDept);
				// Written whatever the status, like the 03 and 04 keys.
				etagDaoImp.updateEtag(etagDaoImp.GET_DEPT_ALL_ORGMEMBINFO + "05" + getDeptId(), orgDeptItem.getEtag());
				if (TextUtils.equals(stateOrgMmberDept, RESP_STATUS_SUCCESS_NO)) {

				} else if (TextUtils.equals(stateOrgMmberDept, RESP_STATUS_SUCCESS_ALL)) {
					
					// No row count is taken for the last section. The slice runs from the summed
					// offset to the end of mapsList, so it also picks up rows from any item after
					// index 4 with status 200 or 206.
					List<Map<String, String>> mapsOrgMemberDept = mapsList.subList(deptCount + deptListCount + personListCount
							+ orgMembListCount, mapsList.size());

					for (Map<String, String> maps : mapsOrgMemberDept) {
						
						OrgMembDept orgMembDept = new OrgMembDept();
						orgMembDept.setMemberDeptId(DataParseUtil.parseLong(maps.get("member-dept-id")));
						orgMembDept.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						orgMembDept.setMemberId(DataParseUtil.parseLong(maps.get("member-id")));
						orgMembDept.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						orgMembDept.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						orgMembDept.setDutyName(DataParseUtil.parseString(maps.get("duty-name")));
						orgMembDept.setDutyType(DataParseUtil.parseString(maps.get("duty-type")));
						orgMembDept.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						orgMembDept.setPathName(DataParseUtil.parseString(maps.get("path-name")));
						orgMembDept.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						
						// Every link in a 200 reply counts as new.
						orgMembDepts.add(orgMembDept);
					}
				} else if (TextUtils.equals(stateOrgMmberDept, RESP_STATUS_SUCCESS_PART)) {
					// As in the full branch, the slice runs to the end of mapsList.
					List<Map<String, String>> mapsOrgMemberDept = mapsList.subList(deptCount + deptListCount + personListCount
							+ orgMembListCount, mapsList.size());
					Map<String, String> memberDeptMap = new HashMap<String, String>();
					
					for (Map<String, String> maps : mapsOrgMemberDept) {
						
						OrgMembDept orgMembDept = new OrgMembDept();
						orgMembDept.setMemberDeptId(DataParseUtil.parseLong(maps.get("member-dept-id")));
						orgMembDept.setOrgId(DataParseUtil.parseLong(maps.get("org-id")));
						orgMembDept.setMemberId(DataParseUtil.parseLong(maps.get("member-id")));
						orgMembDept.setProfileId(DataParseUtil.parseLong(maps.get("profile-id")));
						orgMembDept.setDepartmentId(DataParseUtil.parseLong(maps.get("dept-id")));
						orgMembDept.setDutyName(DataParseUtil.parseString(maps.get("duty-name")));
						orgMembDept.setDutyType(DataParseUtil.parseString(maps.get("duty-type")));
						orgMembDept.setWeight(DataParseUtil.parseInt(maps.get("weight")));
						orgMembDept.setPathName(DataParseUtil.parseString(maps.get("path-name")));
						orgMembDept.setModifyFlag(DataParseUtil.parseInt(maps.get("modify-flag")));
						
						/** 对所在部门的成员部门关系进行修改、添加、删除操作 */
						if (orgMembDept.getModifyFlag() == OPERATE_ADD) {
							// Links are split by modify-flag, and any flag other than 1 or 0
							// counts as deleted; no etag is written per link.
							orgMembDepts.add(orgMembDept);
						} else if (orgMembDept.getModifyFlag() == OPERATE_MODIFY) {
							orgMembDeptsModify.add(orgMembDept);
						} else {
							orgMembDeptsDelete.add(orgMembDept);
						}
					}
				}
				// Set once all five sections are processed, even if each returned 204 and every
				// list is empty.
				deptOrgMembRespon.setRespState(true);
				// Unlike the other four sections, the department itself is reported as three
				// single objects, not as lists.
				deptOrgMembRespon.setNewDepartmentInfo(deptInfo);
				deptOrgMembRespon.setModifyDepartmentInfo(deptModifyInfo);
				deptOrgMembRespon.setDeleteDepartmentInfo(deptDeleteInfo);
				deptOrgMembRespon.setNewDepartmentInfos(deptInfos);
				deptOrgMembRespon.setModifyDepartmentInfos(deptModifyInfos);
				deptOrgMembRespon.setDeleteDepartmentInfos(deptDeleteInfos);
				deptOrgMembRespon.setNewPersonInfos(personInfos);
				deptOrgMembRespon.setModifyPersonInfos(personInfosModify);
				deptOrgMembRespon.setDeletePersonInfos(personInfosDelete);
				deptOrgMembRespon.setNewOrgMembers(orgMembers);
				deptOrgMembRespon.setModifyOrgMembers(orgMembersModify);
				deptOrgMembRespon.setDeleteOrgMembers(orgMembersDelete);
				deptOrgMembRespon.setNewOrgMembDepts(orgMembDepts);
				deptOrgMembRespon.setModifyOrgMembDepts(orgMembDeptsModify);
				deptOrgMembRespon.setDeleteOrgMembDepts(orgMembDeptsDelete);
			}
		}
		return deptOrgMembRespon;
	}

	public String getDeptId() {
		return deptId;
	}

	/**
	 * Must be called before paraseResponseData; otherwise the 02 to 05 etag keys carry the initial
	 * value and no department id.
	 */
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
}
