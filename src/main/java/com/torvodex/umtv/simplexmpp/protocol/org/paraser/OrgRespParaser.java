/*
 * Parses an organization info response of exactly one item into an OrgResponse. The item's status
 * is copied to the response. With status 200, each row map becomes an OrgInfo carrying the full
 * set of organization fields; 204 and other statuses yield an empty list. The response is marked
 * successful whenever the row maps could be built.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 企业信息应答消息解析。
 */
public class OrgRespParaser extends com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser<OrgResponse> {

	/**
	 * A null list or any count other than one returns a response with no status, list or success
	 * flag set.
	 */
	@Override
	public OrgResponse paraseResponseData(List<Item> items) {
		
		OrgResponse response = new OrgResponse();
		
		if(items == null || items.size() != 1) {
			return response;
		}
		// A null map list also ends early, before the status is copied.
		List<Map<String, String>> finalMaps = this.parseToMaps(items);

		if(finalMaps == null) {
			return response;
		}
		
		List<OrgInfo> orgInfoList = new ArrayList<OrgInfo>();
		Item item = items.get(0);
		String status = item.getStatus();
		response.setOrgInfoStatus(status);
		// 204 means unchanged, so no rows are read.
		if(TextUtils.equals(status, "204")) {//不修改 
		}else if(TextUtils.equals(status, "200")) {//全部
			// Only the first table's row count is used, so any maps past it are ignored.
			int o_size = item.getTables().get(0).getR().size();
			List<Map<String, String>> o_finalMaps = finalMaps.subList(0, o_size);
			for(int i=0; i<o_finalMaps.size(); i++) {
				Map<String, String> map = o_finalMaps.get(i);
				OrgInfo orgInfo = new OrgInfo();
				// org-id is kept as a string, not parsed as a number.
				orgInfo.setOrgId(DataParseUtil.parseString(map.get("org-id")));
				orgInfo.setName(DataParseUtil.parseString(map.get("name")));
				orgInfo.setPyName(DataParseUtil.parseString(map.get("py-name")));
				orgInfo.setPyjcName(DataParseUtil.parseString(map.get("pyjc-name")));
				orgInfo.setAbbrName(DataParseUtil.parseString(map.get("abbr-name")));
				orgInfo.setType(DataParseUtil.parseInt(map.get("type")));
				orgInfo.setEmail(DataParseUtil.parseString(map.get("email")));
				orgInfo.setLogo(DataParseUtil.parseString(map.get("logo")));
				orgInfo.setScale(DataParseUtil.parseInt(map.get("scale")));
				orgInfo.setWebAddress(DataParseUtil.parseString(map.get("web-address")));
				orgInfo.setDescription(DataParseUtil.parseString(map.get("description")));
				orgInfo.setContact(DataParseUtil.parseString(map.get("contact")));
				orgInfo.setAddress(DataParseUtil.parseString(map.get("address")));
				orgInfo.setReview(DataParseUtil.parseInt(map.get("review")));
				orgInfo.setAuth(DataParseUtil.parseInt(map.get("auth")));
				orgInfo.setReason(DataParseUtil.parseString(map.get("reason")));
				orgInfo.setNameTemplate(DataParseUtil.parseString(map.get("name-template")));
				orgInfo.setEnableCall(DataParseUtil.parseInt(map.get("enable-call")));
				orgInfo.setEnableConf(DataParseUtil.parseInt(map.get("enable-conf")));
				orgInfo.setEnableNotice(DataParseUtil.parseInt(map.get("enable-notice")));
				orgInfo.setCallOrgid(DataParseUtil.parseString(map.get("call-orgid")));
				orgInfo.setCallOrgpwd(DataParseUtil.parseString(map.get("call-orgpwd")));
				orgInfo.setConfOrgid(DataParseUtil.parseString(map.get("conf-orgid")));
				orgInfo.setQrCode(DataParseUtil.parseString(map.get("qr-code")));
				orgInfo.setKeyCode(DataParseUtil.parseString(map.get("key-code")));
				orgInfo.setAgreeType(DataParseUtil.parseInt(map.get("agree-type")));
				orgInfo.setVLegal(DataParseUtil.parseString(map.get("v-legal")));
				orgInfo.setVName(DataParseUtil.parseString(map.get("v-name")));
				orgInfo.setVCode(DataParseUtil.parseString(map.get("v-code")));
				orgInfo.setVLicense(DataParseUtil.parseString(map.get("v-license")));
				// create-time goes through CommonUtils.parseCompactDate rather than DataParseUtil.
				orgInfo.setCreateTime(CommonUtils.parseCompactDate(map.get("create-time")));
				
				orgInfoList.add(orgInfo);
			}
		}
		// Set for 200, 204 and any other status alike; the list is empty unless the status was
		// 200.
		response.setRespState(true);
		response.setOrgInfos(orgInfoList);

		return response;
	}
}
