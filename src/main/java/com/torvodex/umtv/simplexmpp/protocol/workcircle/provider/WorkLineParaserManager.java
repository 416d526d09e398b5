/*
 * Keeps a static registry that maps an oper string to the parser that reads that response body.
 * The static block fills it when the class loads. WorkLineProvider then looks up each incoming
 * IQ's oper attribute here. Some opers share a parser type, each with its own instance: both like
 * opers use WorkLineLikeRespParaser, and all three list queries use WorkLineListRespParaser. The
 * map is a plain HashMap with no locking, and addParaser can add or replace entries after loading.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.provider;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentReleasePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineCommentRelRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineDetailRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineListRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkMsgRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkMsgUnreadRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.PubWorklinMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.PubWorklinMsgParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineCommentDelRespParase;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineCommentRespParase;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineDelRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineLikeRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineRespParaser;

import java.util.HashMap;
import java.util.Map;

/**
 * Important：工作圈的管理
 * 
 */
public class WorkLineParaserManager {

	/**
	 * Keys are oper values; putting the same key again replaces the earlier parser, so if two
	 * packet constants held equal strings only the later registration would remain.
	 */
	private static Map<String, WorkLineRespParaser> parasers=new HashMap<String, WorkLineRespParaser>();

	// The parser of each oper, so that WorkLineProvider returns its packet class.
	static {
		addParaser(PubWorklinMsgPacket.oper, new PubWorklinMsgParaser());
		addParaser(WorkLineDelPacket.oper, new WorkLineDelRespParaser());
		// Publishing and removing a like are separate opers but are read by the same parser type.
		addParaser(WorkLineLikePacket.OPER_PUBLIKE, new WorkLineLikeRespParaser());
		addParaser(WorkLineLikePacket.OPER_DELLIKE, new WorkLineLikeRespParaser());
		addParaser(WorkLineCommentPacket.OPERATION, new WorkLineCommentRespParase());
		addParaser(WorkLineCommentDelPacket.OPERATION, new WorkLineCommentDelRespParase());
		addParaser(WorkLineDetailPacket.OPERATION, new WorkLineDetailRespParaser());
		// The three list query opers differ only in what they query, so their responses share one
		// parsing layout.
		addParaser(WorkLineListPacket.OPER_QUERYRECMSG, new WorkLineListRespParaser());
		addParaser(WorkLineListPacket.OPER_QUERYMMSG, new WorkLineListRespParaser());
		addParaser(WorkLineListPacket.OPER_QUERYOMSG, new WorkLineListRespParaser());
		addParaser(WorkLineCommentReleasePacket.OPERATION, new WorkLineCommentRelRespParaser());
		addParaser(WorklineMsgPacket.oper, new WorkMsgRespParaser());
		addParaser(WorklineNewMsgPacket.oper, new WorkMsgUnreadRespParaser());
	}
	
	/**
	 * Overwrites any parser already stored for type; HashMap also accepts a null type as a key.
	 */
	public static void addParaser(String type,WorkLineRespParaser p){
		parasers.put(type, p);
	}
	
	/**
	 * Returns null when no parser is registered for type, including a null oper, and the provider
	 * then falls back to a bare packet.
	 */
	public static WorkLineRespParaser getParaser(String type){
		return parasers.get(type);
	}
	
}
