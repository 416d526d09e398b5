/*
 * Turns a three-item profile response into a PersonInfo and, when that person is already stored
 * locally, writes the parsed values over the stored row. The items are flattened into field maps
 * by the static parseToMaps below, the first map is read as the profile, and the built jid is used
 * to look up the stored person. A failure to obtain the person DAO is only printed, so parsing
 * still runs and just the store step is skipped.
 */
package com.alverio.torvodex.protocol.paraser;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetProfileParaser extends CommonRespParaser<Object> {

	@Override
	public Object paraseResponseData(List<Item> list) {
		PersonInfoDaoImp infoDao = null;
		try {
			infoDao = PersonInfoDaoImp.getInstance(MainApplication.getAppContext());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		PersonInfo personInfo = null;
		// Null or any count other than three returns null.
		if (list != null && list.size() == 3) {
			List<Map<String, String>> maps = parseToMaps(list);
			if (maps == null) {
				return null;
			}
			// Only a 200 in the first item yields a profile; otherwise null comes back even though
			// the maps were built.
			if (TextUtils.equals(list.get(0).getStatus(), "200")) {
				// Item 0 is 200, so parseToMaps kept it first and this map is the first row of its
				// first table.
				Map<String, String> map = maps.get(0);
				personInfo = new PersonInfo();
				personInfo.setProfileId(DataParseUtil.parseLong(map.get("profile-id")));
				personInfo.setJid(DataParseUtil.parseString(map.get("user-name") + "@"
						+ GeneralManager.getServiceName()));
				personInfo.setName(DataParseUtil.parseString(map.get("name")));
				personInfo.setHeadIconUrl(DataParseUtil.parseString(map.get("avatar")));
				personInfo.setEmail(DataParseUtil.parseString(map.get("email")));
				personInfo.setSex(DataParseUtil.parseInt(map.get("sex")));
				personInfo.setMobile(DataParseUtil.parseString(map.get("mobile")));
				personInfo.setTel(DataParseUtil.parseString(map.get("tel")));
				personInfo.setBirthday(DataParseUtil.parseString(map.get("birthday")));
				personInfo.setAddress(DataParseUtil.parseString(map.get("address")));
				personInfo.setHometown(DataParseUtil.parseString(map.get("hometown")));
				personInfo.setSchool(DataParseUtil.parseString(map.get("school")));
				personInfo.setActived(DataParseUtil.parseActivedInt(map.get("actived")));
				personInfo.setImproved(DataParseUtil.parseInt(map.get("improved")));
				personInfo.setType(DataParseUtil.parseActivedInt(map.get("type")));
				personInfo.setInvalid(DataParseUtil.parseActivedInt(map.get("invalid")));
				personInfo.setModifyFlag(DataParseUtil.parseInt(map.get("modify-flag")));
				PersonInfo storedPerson = infoDao == null ? null : infoDao
						.getPersonInfoByJid(personInfo.getJid());
				if (storedPerson != null) {
					List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
					// Copying the stored id makes updatePersonInfos target the existing row; a jid
					// that is not found is returned but not inserted.
					personInfo.setId(storedPerson.getId());
					personInfos.add(personInfo);
					infoDao.updatePersonInfos(personInfos);
				}
			}
		}
		return personInfo;
	}

	/**
	 * Each 200 or 206 item adds one map per row of its first table, keyed by the comma-separated
	 * header names, and all maps go into one list in item order; other items add nothing.
	 * Splitting with -1 keeps empty trailing fields, e.g. header a,b,c and row 1,, give {a=1, b=,
	 * c=}.
	 */
	public static List<Map<String, String>> parseToMaps(List<Item> items) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (Item item : items) {
			if (TextUtils.equals(item.getStatus(), "204")) {
				continue;
			}
			if (TextUtils.equals(item.getStatus(), "200")
					|| TextUtils.equals(item.getStatus(),
							"206")) {
				Table table = item.getTables().get(0);
				String h = table.getH();
				List<Row> rs = table.getR();
				String[] hs = h.split(",", -1);
				for (int i = 0; i < rs.size(); i++) {
					Row row = rs.get(i);
					String[] vs = row.getrValue().split(",", -1);
					Map<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < hs.length; j++) {
						String k = hs[j];
						String v = vs[j];
						map.put(k, v);
					}
					maps.add(map);
				}
			}
		}
		return maps;
	}
}
