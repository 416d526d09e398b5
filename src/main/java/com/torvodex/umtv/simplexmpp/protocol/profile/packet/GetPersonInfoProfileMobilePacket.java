package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import java.util.List;

/**
 * 
 * 按手机号获取用户信息的包
 * 
 */

public class GetPersonInfoProfileMobilePacket extends GetPersonInfoProfilePacket {

	private static final String PARAMETER = "mobile";
	
	private static final String NEED_PARAMETER = "profile-id,mobile,avatar,name,sex";
	
	/**
	 * mobiles must not be null, and each mobile number becomes one "mobile" row. Only the target
	 * service is set; there is no from address.
	 */
	public GetPersonInfoProfileMobilePacket(String service, List<String> mobiles) {
		super(service, mobiles, PARAMETER, NEED_PARAMETER);
	}

}
