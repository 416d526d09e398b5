/*
 * Converts a user-info reply into a UserInfoResponse holding three lists of new, modified and
 * deleted users. The loop walks the items in order and cuts each 200 or 206 item's rows out of the
 * single list that parseToMaps returns, using the item's row count. Rows of a 200 item all count
 * as new. Rows of a 206 item are sorted by modify-flag, and a repeated JID within one 206 item is
 * settled by comparing modify-time strings. Status 204 items contribute nothing.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端向服务器请求用户信息的包的返回解析
 * 
 * <iq id='' type='result' to='' from=''> <query xmlns='com:ssdj:bookmark'>
 * <item status="200" reqVer="" rspVer="" > <table rows="1"> <r i="1"> <jid>jid</jid>
 * <etag>etag</etag> <profile-id>profile-id</profile-id> <org-id>org-id</org-id>
 * <account-id>account-id</account-id> <type>1</type> <name>name|pcba</name>
 * <py-name>py-name</py-name> <pyjc-name>pyjc-name</pyjc-name> <avatar>avatar</avatar>
 * <sex>0|1</sex> <modify-flag>0|1</modify-flag> </r> </table> </item> </query>
 * </iq>
 * 
 */
public class UserInfoRespParaser extends CommonRespParaser<UserInfoResponse> {

	@Override
	public UserInfoResponse paraseResponseData(List<Item> items) {
		UserInfoResponse response = new UserInfoResponse();
		// Null or empty items, or a null map list, return the response as constructed without
		// setting respState.
		if (items != null && items.size() != 0) {
			List<Map<String, String>> rowsToMaps = parseToMaps(items);
			if (rowsToMaps != null) {
				List<UserInfo> newUserInfos = new ArrayList<UserInfo>();
				List<UserInfo> modifyUserInfos = new ArrayList<UserInfo>();
				List<UserInfo> delUserInfos = new ArrayList<UserInfo>();
				// index counts the rows taken by 200 and 206 items, so each item gets its own slice of the
				// flat row list. For example, items with 3 and then 2 rows take 0 to 3 and 3 to 5.
				// This relies on rowsToMaps holding the rows in item order.
				int index = 0;
				// Start of the current 200 item's slice, taken from index before index advances.
				int newOffsetIndex = 0;
				for (Item item : items) {
					String status = item.getStatus();
					// 204 items take no slice and do not advance index.
					if (TextUtils.equals(status, "204")) {

					} else if (TextUtils.equals(status, "200")) {
						newOffsetIndex = index;
						// Only the first table's row count sizes the slice; subList is
						// end-exclusive and a view over rowsToMaps.
						Table table = (Table) item.getTables().get(0);
						int rNum = table.getR().size();
						index += rNum;
						List<Map<String, String>> subListMaps = rowsToMaps.subList(newOffsetIndex, rNum + newOffsetIndex);
						for (final Map<String, String> rowMap : subListMaps) {
							UserInfo userInfo = new UserInfo();
							long id = DataParseUtil.parseLong(rowMap.get("profile-id"));
							userInfo.setProfileId(id);
							// The JID is built from the numeric profile id, e.g. profile-id 42
							// gives "42@" followed by the service name; the jid column is not
							// read.
							userInfo.setJid(userInfo.getProfileId() + "@" + ServiceDomain.getServiceName());
							String name = DataParseUtil.parseString(rowMap.get("name"));
							userInfo.setName(name);
							String avatar = DataParseUtil.parseString(rowMap.get("avatar"));
							userInfo.setAvatar(avatar);
							int sex = DataParseUtil.parseInt(rowMap.get("sex"));
							userInfo.setSex(sex);
							String pyjcName = DataParseUtil.parseString(rowMap.get("pyjc-name"));
							userInfo.setNameSortKey1(pyjcName);
							String pyName = DataParseUtil.parseString(rowMap.get("py-name"));
							userInfo.setNameSortKey2(pyName);
							// etag is filled from the modify-time column, not from etag.
							String etag = DataParseUtil.parseString(rowMap.get("modify-time"));
							userInfo.setEtag(etag);
							String phoenNum = DataParseUtil.parseString(rowMap.get("mobile"));
							userInfo.setPhoneNum(phoenNum);
							int type = DataParseUtil.parseActivedInt(rowMap.get("type"));
							userInfo.setType(type);
							// the summary carries actived; left out, every fetched person (a class's members among them)
							// read as not activated and overwrote the stored one
							userInfo.setActived(DataParseUtil.parseActivedInt(rowMap.get("actived")));
							int modifyFlag = DataParseUtil.parseInt(rowMap.get("modify-flag"));
							userInfo.setModifyFlag(modifyFlag);
							// modify-flag is stored but not used to sort 200 rows; each goes to
							// the new list.
							newUserInfos.add(userInfo);
						}
					} else if (TextUtils.equals(status, "206")) {
						Table table = (Table) item.getTables().get(0);
						int rNum = table.getR().size();
						List<Map<String, String>> subListMaps = rowsToMaps.subList(index, rNum + index);
						index += rNum;
						// Created per 206 item, so duplicate JIDs are only detected inside one
						// item.
						Map<String, UserInfo> cacheMap = new HashMap<String, UserInfo>();
						for (final Map<String, String> rowMap : subListMaps) {
							UserInfo userInfo = new UserInfo();
							long id = DataParseUtil.parseLong(rowMap.get("profile-id"));
							userInfo.setProfileId(id);
							userInfo.setJid(userInfo.getProfileId() + "@" + ServiceDomain.getServiceName());
							String name = DataParseUtil.parseString(rowMap.get("name"));
							userInfo.setName(name);
							String avatar = DataParseUtil.parseString(rowMap.get("avatar"));
							userInfo.setAvatar(avatar);
							int sex = DataParseUtil.parseInt(rowMap.get("sex"));
							userInfo.setSex(sex);
							String pyjcName = DataParseUtil.parseString(rowMap.get("pyjc-name"));
							userInfo.setNameSortKey1(pyjcName);
							String pyName = DataParseUtil.parseString(rowMap.get("py-name"));
							userInfo.setNameSortKey2(pyName);
							String phoenNum = DataParseUtil.parseString(rowMap.get("mobile"));
							userInfo.setPhoneNum(phoenNum);
							userInfo.setActived(DataParseUtil.parseActivedInt(rowMap.get("actived")));
							String etag = DataParseUtil.parseString(rowMap.get("modify-time"));
							userInfo.setEtag(etag);
							int modifyFlag = DataParseUtil.parseInt(rowMap.get("modify-flag"));
							userInfo.setModifyFlag(modifyFlag);
							UserInfo oldUserInfo = cacheMap.get(userInfo.getJid());
							if (oldUserInfo != null) {
								// etags compare as strings: if the earlier row's value sorts
								// higher, e.g. "1700" against "1650", this row is dropped; an
								// equal or higher value replaces the earlier row.
								if (oldUserInfo.getEtag().compareTo(userInfo.getEtag()) > 0) {//小于
									continue;
								} else {
									cacheMap.remove(oldUserInfo.getJid());
									cacheMap.put(userInfo.getJid(), userInfo);

									// Removes the earlier row from whichever list holds an entry
									// equal to this one, as UserInfo.equals decides, before this
									// row is classified again below.
									int newIndex = newUserInfos.indexOf(userInfo);
									int modifyIndex = modifyUserInfos.indexOf(userInfo);
									int delIndex = delUserInfos.indexOf(userInfo);
									if (newIndex >= 0) {
										newUserInfos.remove(newIndex);
									}
									if (modifyIndex >= 0) {
										modifyUserInfos.remove(modifyIndex);
									}
									if (delIndex >= 0) {
										delUserInfos.remove(delIndex);
									}
								}
							}
							// Only an exact 1 or 0 picks the new or modify list; every other value
							// falls to the delete list.
							if (userInfo.getModifyFlag() == 1) {//新增数据
								newUserInfos.add(userInfo);
							} else if (userInfo.getModifyFlag() == 0) {//修改数据
								modifyUserInfos.add(userInfo);
							} else {//删除数据
								delUserInfos.add(userInfo);
							}
							// Records this row as the latest for its JID so later duplicates in
							// the same item compare against it.
							cacheMap.put(userInfo.getJid(), userInfo);
						}
					}
				}
				// respState turns true whenever parseToMaps returned a list, even if all items
				// were 204 and the three lists stay empty.
				response.setRespState(true);
				response.setNewUserInfos(newUserInfos);
				response.setModifyUserInfos(modifyUserInfos);
				response.setDelUserInfos(delUserInfos);
			}
		}
		return response;
	}
}
