/*
 * Maps each pay action to its parser for PayProvider; the callpay parser is registered when the
 * class loads.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.provider;

import com.torvodex.umtv.simplexmpp.protocol.pay.packet.CallPayPacket;
import com.torvodex.umtv.simplexmpp.protocol.pay.paraser.CallPayRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.pay.paraser.PayRespParaser;

import java.util.HashMap;
import java.util.Map;

public class PayParaserManager {
	
	private static Map<String, PayRespParaser> parasers;
	
	static {
		parasers = new HashMap<String, PayRespParaser>();
		// The parser of each pay action, so that PayProvider returns its packet class.
		addParaser(CallPayPacket.ACTION, new CallPayRespParaser());
	}
	
	/**
	 * Registering an action again replaces its earlier parser.
	 */
	public static void addParaser(String action, PayRespParaser paraser) {
		parasers.put(action, paraser);
	}
	
	/**
	 * Unregistered actions give null, so PayProvider falls back to a bare PayIQ.
	 */
	public static PayRespParaser getParaser(String action) {
		return parasers.get(action);
	}
}
