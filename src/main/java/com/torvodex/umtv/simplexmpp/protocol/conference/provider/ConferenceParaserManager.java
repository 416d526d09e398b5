/*
 * Maps conference action strings to the parser objects that turn an incoming conference IQ into
 * its packet type. The static registry is filled in the static block when the class is first used.
 * ConferenceProvider then reads it through getParaser, using the action attribute of each IQ, and
 * addParaser can add or replace entries later. Each parser is a single shared instance, reused for
 * every IQ that carries its action.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.provider;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.CreateConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.DeleteConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetConferenceMembsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetSelfConferencesPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.MembConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RemindAllConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.TransferownerPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.ConferenceConfigParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.ConferenceParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.CreateConferenceParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.DeleteConferenceParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.GetConfMembsParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.GetSelfConfParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.ManageMemberParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.MembConfCfgParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.RemindAllParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.SetManagerParaser;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.TransferownerParaser;

import java.util.HashMap;
import java.util.Map;

public class ConferenceParaserManager {

	/**
	 * Action string to parser; static and shared by all callers, so an entry registered anywhere
	 * is visible to every later lookup.
	 */
	private static Map<String, ConferenceParaser> parasers = new HashMap<String, ConferenceParaser>();

	// The parser of each conference action, so that ConferenceProvider returns its packet class.
	static {
		addParaser(CreateConferencePacket.ACTION, new CreateConferenceParaser());
		addParaser(DeleteConferencePacket.ACTION, new DeleteConferenceParaser());
		addParaser(GetSelfConferencesPacket.ACTION, new GetSelfConfParaser());
		addParaser(GetConferenceMembsPacket.ACTION, new GetConfMembsParaser());
		addParaser(ManageMemberPacket.ACTION, new ManageMemberParaser());
		addParaser(ConferenceConfigPacket.ACTION, new ConferenceConfigParaser());
		addParaser(MembConferenceConfigPacket.ACTION, new MembConfCfgParaser());
		addParaser(SetManagerPacket.ACTION, new SetManagerParaser());
		addParaser(TransferownerPacket.ACTION, new TransferownerParaser());
		addParaser(RemindAllConferencePacket.ACTION, new RemindAllParaser());
	}

	/**
	 * HashMap.put replaces any parser already stored under the same action, so a later call wins
	 * over the defaults registered in the static block.
	 */
	public static void addParaser(String action, ConferenceParaser paraser){

		parasers.put(action, paraser);

	}

	/**
	 * Returns null for an action with no registered parser. That includes a null action, unless a
	 * null key was added. ConferenceProvider then falls back to a bare ConferenceIQ.
	 */
	public static ConferenceParaser getParaser(String action){

		return parasers.get(action);
	}

}
