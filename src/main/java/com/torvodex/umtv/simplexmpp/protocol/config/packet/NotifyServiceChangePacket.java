/*
 * Set request announcing service changes. The XML builder merges the add, delete and modify lists
 * of ServiceItem entries, in that order, into one run of item elements. Each item carries its own
 * oper attribute and only its non-null text fields, escaped for XML. The constructor fixes the
 * type to set and the oper name; its id argument is not stored.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class NotifyServiceChangePacket extends ConfigPacket{
	
	public static final String oper = "notifyServiceChange";
	
	public static String ADD = "add";
	
	public static String MODIFY = "modify";
	
	public static String DELETE = "delete";
	
	public static String oper_type;
	
	public NotifyServiceChangePacket(String id, String to, String from) {
		super();
		setTo(to);
		setFrom(from);
		setType(Type.set);
		setOper(oper);
	}
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		
		// Merged in the order add, delete, modify, so items appear in that order in the XML; an
		// entry present in two lists is written twice.
		List<GetServiceInfoPacket.ServiceItem> cur_serviceItems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
		cur_serviceItems.addAll(addServiceItems);
		cur_serviceItems.addAll(deleteServiceItems);
		cur_serviceItems.addAll(modifyServiceItems);
		
		
		xml.attribute("oper", oper);
		xml.rightAngleBracket();
		// Items are built in a separate builder and appended after the start tag has been closed.
		XmlStringBuilder xml2 = new XmlStringBuilder();
		if( null != cur_serviceItems && cur_serviceItems.size()>0 ){
			for(int i = 0 ;i < cur_serviceItems.size(); i ++ ) {
				// Example: an item with oper add, serviceID s1 and serviceName News gives <item
				// oper='add'><serviceID>s1</serviceID><serviceName>News</serviceName></item>. The
				// sortIndex and update fields are not written.
				xml2.append("<item");
				
				if(cur_serviceItems.get(i).getOper() != null){
					
					// XmlStringBuilder.attribute adds the leading space, so "<item" needs none of
					// its own.
					xml2.attribute("oper", cur_serviceItems.get(i).getOper());
				}
				
				xml2.rightAngleBracket();
				if(cur_serviceItems.get(i).getServiceID()!= null){
					
					xml2.append("<serviceID>"+StringUtils.escapeForXML(cur_serviceItems.get(i).getServiceID())+"</serviceID>");
				}
				
				if(cur_serviceItems.get(i).getServiceName()!= null){
					xml2.append("<serviceName>"+StringUtils.escapeForXML(cur_serviceItems.get(i).getServiceName())+"</serviceName>");
				}
				if(cur_serviceItems.get(i).getForwardUrl() != null){
					xml2.append("<forwardUrl>"+StringUtils.escapeForXML(cur_serviceItems.get(i).getForwardUrl())+"</forwardUrl>");
				}
				
				if(cur_serviceItems.get(i).getIconUrl() != null){
					xml2.append("<iconUrl>"+StringUtils.escapeForXML(cur_serviceItems.get(i).getIconUrl())+"</iconUrl>");
				}
				
				if(cur_serviceItems.get(i).getRemark() != null){
					
					xml2.append("<remark>"+StringUtils.escapeForXML(cur_serviceItems.get(i).getRemark())+"</remark>");
				}
				
				xml2.closeElement("item");
			}
		}
		xml.append(xml2);
		return xml;
	}
	
	
	/**
	 * All three lists start empty, so a packet with no changes writes only the oper attribute; the
	 * setters store the list passed in.
	 */
	private List<GetServiceInfoPacket.ServiceItem> addServiceItems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
	
	private List<GetServiceInfoPacket.ServiceItem> modifyServiceItems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
	
	private List<GetServiceInfoPacket.ServiceItem> deleteServiceItems = new ArrayList<GetServiceInfoPacket.ServiceItem>();
	

	public List<GetServiceInfoPacket.ServiceItem> getAddServiceItems() {
		return addServiceItems;
	}
	public void setAddServiceItems(List<GetServiceInfoPacket.ServiceItem> addServiceItems) {
		this.addServiceItems = addServiceItems;
	}
	public List<GetServiceInfoPacket.ServiceItem> getModifyServiceItems() {
		return modifyServiceItems;
	}
	public void setModifyServiceItems(List<GetServiceInfoPacket.ServiceItem> modifyServiceItems) {
		this.modifyServiceItems = modifyServiceItems;
	}
	public List<GetServiceInfoPacket.ServiceItem> getDeleteServiceItems() {
		return deleteServiceItems;
	}
	public void setDeleteServiceItems(List<GetServiceInfoPacket.ServiceItem> deleteServiceItems) {
		this.deleteServiceItems = deleteServiceItems;
	}
	




}
