/*
 * Builds a set request from the signed-in user to the workline service that adds a like (publike)
 * or removes one (dellike) on a moment. The nested Item is marshaled by XStream into the IQ's
 * child XML through getChildXml.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

public class WorkLineLikePacket extends WorkLineIQ{	
	public static final String OPER_PUBLIKE = "publike";
	public static final String OPER_DELLIKE = "dellike";
	
	private Item item;
	public WorkLineLikePacket(String oper, Item item) {
		super(oper);
		this.setType(Type.set);
		// The sender JID is read from the XmppManager singleton when the packet is created, not
		// when it is sent.
		setFrom(XmppManager.getInstance().getUserJid());
		setTo(ServiceDomain.getServiceWorkline());
		this.item = item;
	}

	@Override
	public String getChildXml() {
		if (item == null) {
            throw new IllegalArgumentException("Item must not be null");
        }
		return item.getXML();
	}
	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
	
	@XStreamAlias("item")
	public static class Item{
		@XStreamAsAttribute
		private String opt;
		private String momentid;
		private String likejid;
		
		public Item(){}
		public Item(String momentid, String likejid, String opt){
			this.momentid = momentid;
			this.likejid = likejid;
			this.opt = opt;
		}
		
		public String getMomentid() {
			return momentid;
		}
		public void setMomentid(String momentid) {
			this.momentid = momentid;
		}
		public String getLikejid() {
			return likejid;
		}
		public void setLikejid(String likejid) {
			this.likejid = likejid;
		}
		public String getOpt() {
			return opt;
		}
		public void setOpt(String opt) {
			this.opt = opt;
		}
		
		/**
		 * XStream reads the annotations, so the root is named item, opt becomes an attribute, and
		 * momentid and likejid become child elements. XStream skips null fields. CompactWriter
		 * emits no whitespace, and every double quote in the output is then turned into a single
		 * quote, including any inside field values. Example: Item("m1","u@x","like") gives <item
		 * opt='like'><momentid>m1</momentid><likejid>u@x</likejid></item>.
		 */
		public String getXML() {
			XStream xStream = new XStream();
			xStream.autodetectAnnotations(true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			xStream.marshal(this, new CompactWriter(new OutputStreamWriter(bos)));
			String xml = bos.toString().replaceAll("\"", "'");
			return xml;
		}
	}
}
