/*
 * Builds a get request, oper querymsgunread, to the workline service with an empty item element.
 * Item is an inner class whose unsend and newMsg counters start at 0 and are never serialized, so
 * they only hold values that callers set.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * <iq type="get" id="5" to="service.workline.example" oper="querymsgunread" >
 * <item/>
 * </iq>
 */
public class WorklineNewMsgPacket extends WorkLineIQ {
	public static final String oper = "querymsgunread";
	public Item item = new Item();

	public WorklineNewMsgPacket(){
		super(oper);
		this.setType(Type.get);
		this.setTo(ServiceDomain.getServiceWorkline());
	}
	@Override
	public String getChildXml() {
		return item.toXML().toString();
	}

	public class Item{
		private int unsend = 0;
		private int newMsg = 0;

		public int getUnsend() {
			return unsend;
		}
		public void setUnsend(int unsend) {
			this.unsend = unsend;
		}
		public int getNewMsg() {
			return newMsg;
		}
		public void setNewMsg(int newMsg) {
			this.newMsg = newMsg;
		}
		/**
		 * This always yields <item></item>, whatever the counters hold.
		 */
		public XmlStringBuilder toXML(){
			XmlStringBuilder sb =new XmlStringBuilder();
			sb.halfOpenElement("item");
            sb.rightAngleBracket();
            sb.closeElement("item");
            return sb;
		}
	}
}
