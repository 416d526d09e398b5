/*
 * Base for parsers that read a Smack DataForm instead of item tables; the default parseToMaps
 * returns null, and LoginInfoParaser reads form fields directly.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.paraser;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smackx.xdata.packet.DataForm;

public abstract class ExternsionRespParaser {
	
	protected List<Map<String, String>> parseToMaps(DataForm df) {
		return null;

	}
	
	/**
	 * 解析出响应包里面的data数据，是一个包名.包类型标明得Java Object
	 */
	public abstract Object paraseResponseData(DataForm items);
	
}
