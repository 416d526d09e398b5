/*
 * Turns the single item of a version-check reply into an UpdateVersionResponse: statuses 204 and
 * 206 leave the response as constructed, and any item count other than one does the same, while
 * status 200 copies description, version, url, filename and need from the maps that parseToMaps
 * returns.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.parser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.response.UpdateVersionResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.List;
import java.util.Map;

/**
 * 检测 升级。
 * 
 * <iq type='result' from='' to='' id=''> <query xmlns='com:ssdj:update'>
 * <item status="200"> <table rows="1"> <r i="1"> <description>描述</description>
 * <version>123</version> <url>src</url> <need>[none|should|must]</need> </r>
 * </table> </item> </query> </iq>
 */
public class UpdateVersionParaser extends CommonRespParaser<Object> {

	@Override
	public Object paraseResponseData(List<Item> items) {
		UpdateVersionResponse response = new UpdateVersionResponse();
		if (items != null && items.size() == 1) {// 成功或失败
			Item item = items.get(0);
			String status = item.getStatus();
			// Statuses 204 and 206 set nothing, so the caller gets the response exactly as its
			// constructor left it.
			if (TextUtils.equals(status, "204")
					|| TextUtils.equals(status, "206")) {

			} else if (TextUtils.equals(status, "200")) {
				List<Map<String, String>> rowsToMaps = parseToMaps(items);
				if (rowsToMaps != null) {
					// Each row overwrites the same fields, so with several rows the last one wins;
					// respState turns true only when at least one row exists.
					for (Map<String, String> map : rowsToMaps) {
						response.setRespState(true);
						String descs = DataParseUtil.parseString(map.get("description"));
						response.setDescs(descs);
						String newVersion = DataParseUtil.parseString(map.get("version"));
						response.setNewVersion(newVersion);
						String url = DataParseUtil.parseString(map.get("url"));
						response.setUrl(url);
						String fileName = DataParseUtil.parseString(map.get("filename"));
						response.setFileName(fileName);
						String need = DataParseUtil.parseString(map.get("need"));// none, should, must
						// none clears need, should sets need without force, and must sets both;
						// any other value leaves both flags as they were.
						if (TextUtils.equals(need, "none")) {
							response.setNeed(false);
						}
						if (TextUtils.equals(need, "should")) {
							response.setNeed(true);
							response.setForce(false);
						}
						if (TextUtils.equals(need, "must")) {
							response.setNeed(true);
							response.setForce(true);
						}
					}
				}
			}
		}

		return response;
	}
}
