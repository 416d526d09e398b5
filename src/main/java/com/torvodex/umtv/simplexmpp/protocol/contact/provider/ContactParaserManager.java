/*
 * Keeps a static map from a contact action string to the ContactRespParaser that turns a parsed
 * ContactIQ into the packet finally returned. ContactProvider looks the parser up by the IQ's
 * action attribute.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.provider;

import com.torvodex.umtv.simplexmpp.protocol.contact.packet.SyncPhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.paraser.SyncPhoneContactPespParaser;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.PhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.paraser.PhoneContactListPespParaser;
import com.torvodex.umtv.simplexmpp.protocol.contact.paraser.ContactRespParaser;

import java.util.HashMap;
import java.util.Map;

public class ContactParaserManager {

	private static Map<String,ContactRespParaser> parasers = new HashMap<String,ContactRespParaser>();

	// The parser of each contact action, so that ContactProvider returns its packet class.
	static {
		addParaser(PhoneContactListPacket.ACTION_NEGOTIATE, new PhoneContactListPespParaser());
		addParaser(SyncPhoneContactListPacket.ACTION_SYN, new SyncPhoneContactPespParaser());
		// The sync and alert actions use separate instances of the same parser class.
		addParaser(SyncPhoneContactListPacket.ACTION_ALERT, new SyncPhoneContactPespParaser());
	}
	
	public static void addParaser(String key,ContactRespParaser paraser){
		// Adding a key that already exists replaces its parser.
		parasers.put(key, paraser);
	}
	
	public static ContactRespParaser getParaser(String key){
		// Null for an unregistered action, in which case ContactProvider returns the plain
		// ContactIQ.
		return parasers.get(key);
	}
}
