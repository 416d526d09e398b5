package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.account.PersonInfo;
import com.alverio.torvodex.dao.imp.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.packet.Row;
import com.alverio.torvodex.protocol.packet.Table;
import com.alverio.torvodex.util.k;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询响应
 */
public class SearchProfileParaser extends com.alverio.torvodex.protocol.paraser.CommonRespParaser {

	/**
	 * Returns the matched profiles. It returns null when items is null, when no row maps come
	 * back, or when the first item's status is not 200. A 200 with no rows gives an empty list.
	 */
	@Override
	public Object paraseResponseData(List<Item> items) {
		try {
			PersonInfoDaoImp.getInstance(MainApplication.e());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		if(items == null) {
			return null;
		}
		List<Map<String, String>> finalMaps = this.parseToMaps(items);
		if(finalMaps == null) {
			return null;
		}
		List<PersonInfo> piList = null;
		Item item = items.get(0);
		if(TextUtils.equals(item.getStatus(), "200")) {
			piList = new ArrayList<PersonInfo>();
			// Rows come from every item, while the status check above looks only at the first.
			for(Map<String, String> map : finalMaps) {
				PersonInfo orgPersonInfo = new PersonInfo();
				orgPersonInfo.setProfileId(k.a(map.get("profile-id")));
				orgPersonInfo.setJid(k.f(map.get("user-name") +"@"+ GeneralManager.getServiceName()));
				orgPersonInfo.setName(k.f(map.get("name")));
				orgPersonInfo.setHeadIconUrl(k.f(map.get("avatar")));
				orgPersonInfo.setSex(k.c(map.get("sex")));
				orgPersonInfo.setMobile(k.f(map.get("mobile")));
				orgPersonInfo.setActived(k.d(map.get("actived")));
				orgPersonInfo.setImproved(k.c(map.get("improved")));
				orgPersonInfo.setType(k.d(map.get("type")));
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
		// Flattens the rows of all items, in item order, into maps keyed by header name. Only the
		// first table of each item is read. Items with any status other than 200 or 206 contribute
		// no rows.
		List<Map<String, String>> finalMaps = new ArrayList<Map<String,String>>();
		for(Item item : items) {
			if(TextUtils.equals(item.getStatus(), "204")) {
				continue;
			}
			if(TextUtils.equals(item.getStatus(), "200") || TextUtils.equals(item.getStatus(), "206")) {
				Table table = (Table) item.getTables().get(0);
				String headers = table.getH();
				List<Row> rowValues = table.getR();
				// Limit -1 keeps trailing empty fields: "a,," splits into "a", "", "". Without it,
				// rows ending in blanks would come up short against the headers.
				String[] headNames = headers.split(",", -1);
				for(int i = 0; i < rowValues.size(); i++) {
					// There is no quoting, so a value holding a comma shifts every column after
					// it. Each row needs at least as many fields as the header; extra fields are
					// ignored.
					String[] values = rowValues.get(i).getrValue().split(",", -1);
					Map<String, String> map = new HashMap<String, String>();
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
