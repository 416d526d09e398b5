/*
 * Turns a profile search response into a list of PersonInfo, or null when nothing usable came
 * back. The static parseToMaps splits the first table of each 200 or 206 item into maps keyed by
 * the comma-separated header names. paraseResponseData checks the first item's status and builds
 * one PersonInfo per map, with a jid made of the user name, '@' and the service name.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询响应
 */
public class SearchProfileParaser extends com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser<List<PersonInfo>> {

	/**
	 * Returns null for a null or empty list, a null map list, or a first item whose status is not
	 * 200. Otherwise it returns a new list, which may be empty.
	 */
	@Override
	public List<PersonInfo> paraseResponseData(List<Item> items) {
		try {
			// The DAO lookup's result is not kept; its two exceptions are only logged, and parsing
			// goes on.
			PersonInfoDaoImp.getInstance(MainApplication.getAppContext());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		if(items == null || items.isEmpty()) {
			return null;
		}
		List<Map<String, String>> finalMaps = this.parseToMaps(items);
		if(finalMaps == null) {
			return null;
		}
		List<PersonInfo> piList = null;
		Item item = items.get(0);
		// Only the first item's status is checked, yet the loop reads rows from every item.
		if(TextUtils.equals(item.getStatus(), "200")) {
			piList = new ArrayList<PersonInfo>();
			for(Map<String, String> map : finalMaps) {
				PersonInfo orgPersonInfo = new PersonInfo();
				orgPersonInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
				orgPersonInfo.setJid(DataParseUtil.parseString(map.get("user-name") +"@"+ ServiceDomain.getServiceName()));
				orgPersonInfo.setName(DataParseUtil.parseString(map.get("name")));
				orgPersonInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
				orgPersonInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
				orgPersonInfo.setMobile(DataParseUtil.parseString(map.get("mobile")));
				orgPersonInfo.setActived(DataParseUtil.parseActivedInt(map.get("actived")));
				orgPersonInfo.setImproved(DataParseUtil.parseInt(map.get("improved")));
				orgPersonInfo.setType(DataParseUtil.parseActivedInt(map.get("type")));
				piList.add(orgPersonInfo);
			}
		}else {
			return null;
		}
		return piList;
	}

	/**
	 * 将通信得到的字段解析为"字段-值"对的形式。
	 */
	public static List<Map<String, String>> parseToMaps(List<Item> items) {
		// Items with status 204, or any status other than 200 and 206, add no rows. Rows from all
		// other items are appended in item order.
		List<Map<String, String>> finalMaps = new ArrayList<Map<String,String>>();
		for(Item item : items) {
			if(TextUtils.equals(item.getStatus(), "204")) {
				continue;
			}
			if(TextUtils.equals(item.getStatus(), "200") || TextUtils.equals(item.getStatus(), "206")) {
				// Only the first table of each item is read.
				Table table = item.getTables().get(0);
				String headers = table.getH();
				List<Row> rowValues = table.getR();
				// A limit of -1 keeps trailing empty fields, so header "profile-id,name" with row
				// "42," gives profile-id=42 and name as an empty string.
				String[] headNames = headers.split(",", -1);
				for(int i = 0; i < rowValues.size(); i++) {
					String[] values = rowValues.get(i).getrValue().split(",", -1);
					Map<String, String> map = new HashMap<String, String>();
					// The header count drives the loop. A row with fewer fields than headers
					// throws ArrayIndexOutOfBoundsException, and extra fields are dropped.
					for(int j = 0; j < headNames.length; j++) {
						map.put(headNames[j], values[j]);
					}
					finalMaps.add(map);
				}
			}
		}
		return finalMaps;
	}
}
