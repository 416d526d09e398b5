/*
 * Packet about content updates for a list of jids. With read true it is a get; otherwise it is a
 * set that also reports each jid's update flag.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import java.io.Serializable;
import java.util.List;

public class NotifyContentUpdatedPacket extends ConfigPacket{
	
	public static final String oper = "notifyContentUpdate";
	

	/**
	 * May be null or empty; in either case no item elements are written.
	 */
	List<Item> items = null;
	public NotifyContentUpdatedPacket(List<Item> items_, String to, String from,
			boolean read) {
		super();
		setTo(to);
		setFrom(from);
		if(read){
			
			setType(Type.get);
		}else {
			
			setType(Type.set);
		}
		this.items = items_;
		setOper(oper);
		// Kept in a field, but the XML builder decides on the type set above, not on this flag.
		this.read = read;
	}

	private boolean read = false;

	
		
	public static class Item implements Serializable{
	private String jid;
	private boolean update;
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}
	}
	
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		
		xml.attribute("oper", oper);
		xml.rightAngleBracket();
		if( null != items && items.size()>0 ){
			for( Item item : items ) {
				xml.append("<item ");
				// For example, a set packet with jid a and update true yields <item jid='a'
				// update='true'/>, while a get packet gives <item jid='a'/>.
				xml.attribute("jid", item.getJid());
				// Only set packets carry update: each item's own update flag.
				if( getType().equals(Type.set)){
					xml.attribute("update", String.valueOf(item.isUpdate()));
				}
				xml.closeEmptyElement();
			}
			
		}
		return xml;
	}

}
