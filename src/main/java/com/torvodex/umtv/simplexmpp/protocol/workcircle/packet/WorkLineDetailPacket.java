/*
 * Builds a get request to the workline service for a single moment, identified by a moment id and
 * an etag. The constructor fills the nested Item with the fixed opt "moment", the id and the etag.
 * When the IQ is serialized, WorkLineIQ writes the oper attribute and then appends the XML that
 * getChildXml takes from Item.toXml. Item also holds createtime, state and a WorkLine. toXml never
 * writes these, so they only carry data that code outside the request puts there.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import com.torvodex.umtv.simplexmpp.db.account.WorkLine;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class WorkLineDetailPacket extends WorkLineIQ{
	public static final String OPERATION = "qrywmsg";
	public static final String OPTION = "moment";
	private Item item = new Item();
	public WorkLineDetailPacket(String momentId, String etag){
		super(OPERATION);
		item.setOpt(OPTION);
		item.setMomentid(momentId);
		item.setEtag(etag);
		this.setType(Type.get);
		this.setTo(ServiceDomain.getServiceWorkline());
		setOper(OPERATION);
		setItem(item);
	}
	
	@Override
	public String getChildXml() {
		// This fires only if setItem(null) was called after construction, because the constructor
		// always installs an Item. The exception surfaces while Smack builds the IQ's XML, not at
		// the setItem call.
		if (this.item == null) {
            throw new IllegalArgumentException("Item must not be null");
        }
		return item.toXml();
	}
	
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}

	@XStreamAlias("item")
	public static class Item{
		private String opt;
		private String createtime;
		private String momentid;
		private String etag;
		private int state;
		private WorkLine workLine;
		public void setOpt(String opt) {
			this.opt = opt;
		}
		public void setState(int state){
			this.state = state;
		}
		public int getState(){
			return this.state;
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
		public String getMomentid() {
			return momentid;
		}
		public String getCreatetime() {
			return createtime;
		}
		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}
		public WorkLine getWorkLine() {
			return workLine;
		}
		public void setWorkLine(WorkLine workLine) {
			this.workLine = workLine;
		}
		
		/**
		 * Writes the opt attribute only when it is set, then a momentid element and an etag
		 * element for each non-null value. For example, opt "moment", momentid "42" and a null
		 * etag give an item element with opt set to moment that holds only
		 * <momentid>42</momentid>.
		 */
		public String toXml(){
			XmlStringBuilder xml = new XmlStringBuilder();
			xml.append("<item");
			if (opt != null) {
				xml.attribute("opt", opt);
			}
			xml.rightAngleBracket();
			
			if(momentid != null){
				xml.append("<momentid>" + momentid +"</momentid>");
			}
			
			if (etag != null) {
				xml.append("<etag>" + etag + "</etag>");
			}
			
			xml.closeElement("item");
			return xml.toString();
		}
	}
	
}
