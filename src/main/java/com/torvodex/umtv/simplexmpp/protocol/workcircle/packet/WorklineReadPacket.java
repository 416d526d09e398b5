/*
 * Builds a set request, oper readmsg, to the workline service with an empty item element. It
 * differs from the unread query only in its type and oper.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * <iq type="set" id="5" to="service.workline.example" oper="readmsg" >
 * <item/>
 * </iq>
 */
public class WorklineReadPacket extends WorkLineIQ {
	public static final String oper = "readmsg";
	public Item item = new Item();

	public WorklineReadPacket(){
		super(oper);
		this.setType(Type.set);
		this.setTo(ServiceDomain.getServiceWorkline());
	}
	@Override
	public String getChildXml() {
		return item.toXML().toString();
	}

	public class Item{
		/**
		 * Each call builds a new <item></item>; there is no state to include.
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
