/*
 * Builds a get request, oper querymsg, to the workline service that pages workline messages from a
 * message id with a load or refresh option and an etag. The constructor writes its arguments into
 * static fields shared across instances and into the item's own fields. getChildXml renders that
 * item. Item also carries a message list and a separate etag that toXML never writes, as holders
 * for reply data.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.alverio.torvodex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class WorklineMsgPacket extends WorkLineIQ {


	// sub <item opt="load"/>
	public static final String REFRESH = "refresh";
	public static final String LOAD = "load";
	public static String cutOpt = "";
	private static Long msgId;
	private static String etag;
	public static final String oper = "querymsg";


	public Item item = new Item();

	/**
	 * The arguments also go into static fields shared by every instance. Item.toXML reads the
	 * copies held by this packet's item.
	 */
	public WorklineMsgPacket(String cutOpt, Long msgId, String etag) {
		super(oper);
		WorklineMsgPacket.msgId = msgId;
		WorklineMsgPacket.cutOpt = cutOpt;
		WorklineMsgPacket.etag = etag;
		// The item was created by the field initializer before this body ran, so it copied the
		// static values left by the previous construction. These assignments replace them with
		// this packet's values.
		item.cutOpt = cutOpt;
		item.msgId = msgId;
		item.packetEtag = etag;
		this.setType(Type.get);
		this.setTo(ServiceDomain.getServiceWorkline());
	}


	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}


	@Override
	public String getChildXml() {
		return item.toXML().toString();
	}


	public static class Item{
		List<CircleMessage> msgs=new ArrayList<CircleMessage>();
		String etag="";
		/**
		 * This is the attribute name, not its value; toXML writes cutOpt under the name "opt".
		 */
		private String opt= "opt";
		private String cutOpt = WorklineMsgPacket.cutOpt;
		private Long msgId = WorklineMsgPacket.msgId;
		private String packetEtag = WorklineMsgPacket.etag;
		public String getEtag() {
			return etag;
		}
		public void setEtag(String etag) {
			this.etag = etag;
		}
		public List<CircleMessage> getMsgs() {
			return msgs;
		}
		public void setMsgs(List<CircleMessage> msgs) {
			this.msgs = msgs;
		}
		public XmlStringBuilder toXML(){
			XmlStringBuilder sb =new XmlStringBuilder();
			sb.halfOpenElement("item");
            if (cutOpt != null) {
                sb.attribute(opt, cutOpt);
            }
            sb.rightAngleBracket();

			// A msgId of -1 means no msgid element is written. msgId must not be null, because the
			// comparison unboxes it and a null would throw NullPointerException.
			if (-1 != msgId) {
				sb.append("<msgid>" + String.valueOf(msgId) +"</msgid>");
			}
			// the etag sent is the packet's, not this item's
			if(!CommonUtils.isBlank(packetEtag)){
				// Example: cutOpt "load", msgId 120 and a blank etag give <item
				// opt='load'><msgid>120</msgid></item>.
				sb.append("<etag>" + packetEtag +"</etag>");
			}
            sb.closeElement("item");
            return sb;
		}
	}

}
