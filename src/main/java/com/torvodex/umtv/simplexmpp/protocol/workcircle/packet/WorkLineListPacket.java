/*
 * Builds get requests to the workline service for lists of moments, with the oper choosing the
 * list: queryrecmsg, querymmsg or queryomsg. Two constructors default the sender to the current
 * user and the target to the workline service, and the other two take both explicitly. The builder
 * override adds a publicjid attribute after oper. The Item is marshaled by XStream, and its opt
 * decides which of momentid and etag reach the wire. The response field is set and read by callers
 * and is never serialized.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineListResponse;
import com.alverio.torvodex.util.CommonUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

public class WorkLineListPacket extends WorkLineIQ{
	public static final String OPER_QUERYRECMSG = "queryrecmsg";
	public static final String OPER_QUERYMMSG = "querymmsg";
	public static final String ITEM_OPT_LOAD = "load";
	public static final String ITEM_OPT_REFRESH = "refresh";
	public static final String OPER_QUERYOMSG= "queryomsg";
	private String publicJid = null;

	private Item item;
	/**
	 * Holds a WorkLineListResponse that callers attach to this packet; nothing in the packet fills
	 * it.
	 */
	private WorkLineListResponse response;

	public WorkLineListPacket(String oper, Item item) {
		super(oper);
		setType(Type.get);
		setFrom(XmppManager.getInstance().getUserJid());
		setTo(ServiceDomain.getServiceWorkline());
		this.item = item;
	}
	
	public WorkLineListPacket(String oper, String publicJid, Item item) {
		super(oper);
		setType(Type.get);
		setFrom(XmppManager.getInstance().getUserJid());
		setTo(ServiceDomain.getServiceWorkline());
		// The publicJid argument is dropped for every oper except queryomsg, so only that query
		// can carry a publicjid attribute.
		if(OPER_QUERYOMSG.equals(oper)) {
			this.publicJid = publicJid;
		}
		this.item = item;
	}

	public WorkLineListPacket(String from, String to, String oper, Item item) {
		super(oper);
		setType(Type.get);
		setFrom(from);
		setTo(to);
		this.item = item;
	}
	
	public WorkLineListPacket(String from, String to, String oper, String publicJid, Item item) {
		super(oper);
		setType(Type.get);
		setFrom(from);
		setTo(to);
		if(OPER_QUERYOMSG.equals(oper)) {
			this.publicJid = publicJid;
		}
		this.item = item;
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
		if (!TextUtils.isEmpty(oper)) {
			buf.attribute("oper", oper);
		}
		if(!TextUtils.isEmpty(publicJid)) {
			buf.attribute("publicjid", publicJid);
		}
		buf.rightAngleBracket();
		buf.append(getChildXml());
		return buf;
	}


	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
	
	public WorkLineListResponse getResponse() {
		return response;
	}

	public void setResponse(WorkLineListResponse response) {
		this.response = response;
	}

	@Override
	public String getChildXml() {
		if (item == null) {
            throw new IllegalArgumentException("Item must not be null");
        }
		return item.getXml();
	}
	@XStreamAlias("item")
	public static class Item{
		@XStreamAsAttribute
		private String opt;
		private String momentid;
		private String etag;
		
		public Item(){}
		
		public Item(String opt, String momentid, String etag){
			this.opt = opt;
			this.momentid = momentid;
			this.etag = etag;
		}
		public String getOpt() {
			return opt;
		}
		public void setOpt(String opt) {
			this.opt = opt;
		}
		public String getMomentid() {
			return momentid;
		}
		public void setMomentid(String momentid) {
			this.momentid = momentid;
		}
		public String getEtag() {
			return etag;
		}
		public void setEtag(String etag) {
			this.etag = etag;
		}
		/**
		 * A fresh XStream is configured on each call, so the omitField choices below apply only to
		 * this one serialization.
		 */
		public String getXml() {
			XStream xStream = new XStream();
			xStream.autodetectAnnotations(true);
			// When CommonUtils.isBlank(opt) holds, the opt attribute is left out.
			if(CommonUtils.isBlank(opt)) {
				xStream.omitField(Item.class, "opt");
			}
			// load keeps momentid and drops etag, refresh keeps etag and drops momentid, and any
			// other opt, including blank, drops both. Example: Item("refresh","m9","e1") gives
			// <item opt='refresh'><etag>e1</etag></item>, while a blank opt gives a bare item
			// element.
			if(ITEM_OPT_LOAD.equals(opt)) {
				xStream.omitField(Item.class, "etag");
			} else if(ITEM_OPT_REFRESH.equals(opt)) {
				xStream.omitField(Item.class, "momentid");
			} else {
				xStream.omitField(Item.class, "etag");
				xStream.omitField(Item.class, "momentid");
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			xStream.marshal(this, new CompactWriter(new OutputStreamWriter(bos)));
			// CompactWriter output has its double quotes swapped for single quotes, which also
			// changes any double quote inside a field value.
			String xml = bos.toString().replaceAll("\"", "'");
			return xml;
		}
	}
}
