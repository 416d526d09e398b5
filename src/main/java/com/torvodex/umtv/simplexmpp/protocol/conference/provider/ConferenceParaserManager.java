package com.torvodex.umtv.simplexmpp.protocol.conference.provider;

import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.ConferenceParaser;

import java.util.HashMap;
import java.util.Map;

/**
 * A second addParaser call with the same action replaces the earlier parser.
 */
public class ConferenceParaserManager {

	private static Map<String, ConferenceParaser> parasers = new HashMap<String, ConferenceParaser>();

	public static void addParaser(String action, ConferenceParaser paraser){

		parasers.put(action, paraser);

	}

	/**
	 * Returns null when no parser is registered for the action.
	 */
	public static ConferenceParaser getParaser(String action){

		return parasers.get(action);
	}

}
