/*
 * Turns a three-item profile reply into one PersonInfo and, when a stored record with the same JID
 * exists, writes the new values over that record. paraseResponseData flattens the usable items
 * with parseToMaps, reads the first flattened row, and builds the JID from user-name and the
 * configured service name. It then looks the record up through the person DAO.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileConfig;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetProfileParaser extends CommonRespParaser<PersonInfo> {

    @Override
    public PersonInfo paraseResponseData(List<Item> data) {
    	
    	// The DAO is fetched before the input checks. If either account exception is thrown it
    	// stays null: the profile is still parsed and returned, and only the local update is
    	// skipped.
    	PersonInfoDaoImp personInfoDaoImp = null;
		try {
			personInfoDaoImp = PersonInfoDaoImp.getInstance(XmppModuleManager.getContext());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		
        // Exactly three items are accepted; two or four give null.
        if (null == data || 3 != data.size()) {
            return null;
        }

        List<Map<String, String>> maps = parseToMaps(data);
        if (null == maps) {
            return null;
        }

        // Only a full reply (200) in the first item yields a profile. 204, 206 or any other status
        // gives null, even when later items carry rows.
        if (!TextUtils.equals(data.get(0).getStatus(), "200")) {
            return null;
        }

        // parseToMaps keeps item order, and item 0 passed the 200 check, so its first row is the
        // first map.
        Map<String, String> dataMap = maps.get(0);

        PersonInfo personInfo = new PersonInfo();
		personInfo.setProfileId(DataParseUtil.parseLong(dataMap
				.get("profile-id")));
		personInfo.setJid(DataParseUtil.parseString(dataMap.get("user-name")
				+ "@" + ProfileConfig.getInstance().getServiceName()));
		personInfo.setName(DataParseUtil.parseString(dataMap.get("name")));
		personInfo.setHeadIconUrl(DataParseUtil.parseString(dataMap
				.get("avatar")));
		personInfo.setEmail(DataParseUtil.parseString(dataMap.get("email")));
		personInfo.setSex(DataParseUtil.parseInt(dataMap.get("sex")));
		personInfo.setMobile(DataParseUtil.parseString(dataMap.get("mobile")));
		personInfo.setTel(DataParseUtil.parseString(dataMap.get("tel")));
		personInfo.setBirthday(DataParseUtil.parseString(dataMap.get("birthday")));
		personInfo.setAddress(DataParseUtil.parseString(dataMap.get("address")));
		personInfo
				.setHometown(DataParseUtil.parseString(dataMap.get("hometown")));
		personInfo.setSchool(DataParseUtil.parseString(dataMap.get("school")));
		personInfo.setActived(DataParseUtil
				.parseActivedInt(dataMap.get("actived")));
		personInfo
				.setImproved(DataParseUtil.parseInt(dataMap.get("improved")));
		personInfo.setType(DataParseUtil.parseActivedInt(dataMap.get("type")));
		personInfo.setInvalid(DataParseUtil.parseActivedInt(dataMap
				.get("invalid")));
		personInfo.setModifyFlag(DataParseUtil.parseInt(dataMap
				.get("modify-flag")));
		
		if (personInfoDaoImp != null) {
			PersonInfo personInfo1 = personInfoDaoImp
					.getPersonInfoByJid(personInfo.getJid());
			if (personInfo1 != null) {
				List<PersonInfo> updatePersonInfos = new ArrayList<PersonInfo>();
				// Copying the stored row id onto the new object lets updatePersonInfos overwrite
				// that row. With no stored match nothing is written.
				personInfo.setId(personInfo1.getId());
				updatePersonInfos.add(personInfo);
				personInfoDaoImp.updatePersonInfos(updatePersonInfos);
			}
		}

        return personInfo;
    }

    /**
     * Flattens the first table of each item into one map per row, keeping items and rows in input
     * order, with keys taken from the comma-separated header.
     */
    public static List<Map<String, String>> parseToMaps(List<Item> applys) {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        for (Item apply : applys) {
            // Only items with status 200 or 206 contribute rows; 204 and every other status are
            // passed over.
            if ((TextUtils.equals(apply.getStatus(), "204"))
                    || (!TextUtils.equals(apply.getStatus(), "200")
                    && !TextUtils.equals(apply.getStatus(), "206"))) {
                continue;
            }
            Table member = apply
                    .getTables().get(0);
            String h = member.getH();
            List<Row> rs = member
                    .getR();
            // The limit -1 keeps trailing empty fields, so header a,b,c with row 1,, gives {a=1,
            // b=, c=} instead of dropping the blanks.
            String[] keys = h.split(",", -1);
            for (int j = 0; j < rs.size(); j++) {
                String rowValue = rs.get(j).getrValue();
                String[] values = rowValue.split(",", -1);
                Map<String, String> map = new HashMap<String, String>();
                // Each row needs at least as many fields as the header, or values[k] throws
                // ArrayIndexOutOfBoundsException. Extra fields are ignored, and a repeated header
                // key keeps its last value.
                for (int k = 0; k < keys.length; k++) {
                    map.put(keys[k], values[k]);
                }
                maps.add(map);
            }
        }
        return maps;
    }
}
