package com.alverio.torvodex.protocol.paraser;

import android.text.TextUtils;

import com.alverio.torvodex.dao.account.OrgInfo;
import com.alverio.torvodex.protocol.packet.Item;
import com.alverio.torvodex.protocol.packet.Table;
import com.alverio.torvodex.protocol.response.OrgResponse;
import com.alverio.torvodex.util.k;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 企业信息应答消息解析。
 */
public class OrgRespParaser extends com.alverio.torvodex.protocol.paraser.CommonRespParaser {

	/**
	 * Expects exactly one item of organisation rows. Any other count, or no row maps, returns the
	 * response without success state.
	 */
	@Override
	public Object paraseResponseData(List<Item> items) {
		
		OrgResponse response = new OrgResponse();
		
		if(items == null || items.size() != 1) {
			return response;
		}
		List<Map<String, String>> finalMaps = this.parseToMaps(items);

		if(finalMaps == null) {
			return response;
		}
		
		List<OrgInfo> orgInfoList = new ArrayList<OrgInfo>();
		Item item = items.get(0);
		String status = item.getStatus();
		response.setOrgInfoStatus(status);
		if(TextUtils.equals(status, "204")) {//不修改 
		}else if(TextUtils.equals(status, "200")) {//全部
			int o_size = ((Table) item.getTables().get(0)).getR().size();
			// The single item supplies every row, so this slice takes all of finalMaps.
			List<Map<String, String>> o_finalMaps = finalMaps.subList(0, o_size);
			for(int i=0; i<o_finalMaps.size(); i++) {
				Map<String, String> map = o_finalMaps.get(i);
				OrgInfo orgInfo = new OrgInfo();
				orgInfo.setOrgId(k.f(map.get("org-id")));
				orgInfo.setName(k.f(map.get("name")));
				orgInfo.setPyName(k.f(map.get("py-name")));
				orgInfo.setPyjcName(k.f(map.get("pyjc-name")));
				orgInfo.setAbbrName(k.f(map.get("abbr-name")));
				orgInfo.setType(k.c(map.get("type")));
				orgInfo.setEmail(k.f(map.get("email")));
				orgInfo.setLogo(k.f(map.get("logo")));
				orgInfo.setScale(k.c(map.get("scale")));
				orgInfo.setWebAddress(k.f(map.get("web-address")));
				orgInfo.setDescription(k.f(map.get("description")));
				orgInfo.setContact(k.f(map.get("contact")));
				orgInfo.setAddress(k.f(map.get("address")));
				orgInfo.setReview(k.c(map.get("review")));
				orgInfo.setAuth(k.c(map.get("auth")));
				orgInfo.setReason(k.f(map.get("reason")));
				orgInfo.setNameTemplate(k.f(map.get("name-template")));
				orgInfo.setEnableCall(k.c(map.get("enable-call")));
				orgInfo.setEnableConf(k.c(map.get("enable-conf")));
				orgInfo.setEnableNotice(k.c(map.get("enable-notice")));
				orgInfo.setCallOrgid(k.f(map.get("call-orgid")));
				orgInfo.setCallOrgpwd(k.f(map.get("call-orgpwd")));
				orgInfo.setConfOrgid(k.f(map.get("conf-orgid")));
				orgInfo.setQrCode(k.f(map.get("qr-code")));
				orgInfo.setKeyCode(k.f(map.get("key-code")));
				orgInfo.setAgreeType(k.c(map.get("agree-type")));
				orgInfo.setVLegal(k.f(map.get("v-legal")));
				orgInfo.setVName(k.f(map.get("v-name")));
				orgInfo.setVCode(k.f(map.get("v-code")));
				orgInfo.setVLicense(k.f(map.get("v-license")));
				orgInfo.setCreateTime(k.e(map.get("create-time")));
				
				orgInfoList.add(orgInfo);
			}
		}
		// Set for every status. A 204, a 206 or an unknown status leaves the list empty.
		response.setRespState(true);
		response.setOrgInfos(orgInfoList);

		return response;
	}
}
