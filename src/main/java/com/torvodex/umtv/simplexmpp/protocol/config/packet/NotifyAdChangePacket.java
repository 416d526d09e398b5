/*
 * Notification packet for ad changes. When sent it writes only its oper attribute. The interval
 * time, ad-space id and the add, delete and modify lists of ADItem entries are plain holders that
 * the builder does not serialize.
 */
package com.torvodex.umtv.simplexmpp.protocol.config.packet;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdChangePacket extends ConfigPacket{

	public static final String oper = "notifyAdChange";
	
	/**
	 * Static but not final, so any code can reassign these change-kind strings.
	 */
	public static String ADD = "add";
	
	public static String MODIFY = "modify";
	
	public static String DELETE = "delete";

	/**
	 * No IQ type is set here, so the packet keeps the IQ default type.
	 */
	public NotifyAdChangePacket(String to, String from) {
		super();
		
		setOper(oper);
		setTo(to);
		setFrom(from);
	}
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		
		xml.attribute("oper", oper);
		xml.rightAngleBracket();
				
		
		return xml;
	}
	
    private int intervalTime;
	
	private int adSpaceId;
	
	/**
	 * The three change lists start empty, and each setter stores the given list itself.
	 */
	private List<GetADPacket.PicList.ADItem> addItems = new ArrayList<GetADPacket.PicList.ADItem>();
	
	private List<GetADPacket.PicList.ADItem> deleteItems = new ArrayList<GetADPacket.PicList.ADItem>();
	
	private List<GetADPacket.PicList.ADItem> modifyItems = new ArrayList<GetADPacket.PicList.ADItem>();

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public int getAdSpaceId() {
		return adSpaceId;
	}

	public void setAdSpaceId(int adSpaceId) {
		this.adSpaceId = adSpaceId;
	}

	public List<GetADPacket.PicList.ADItem> getModifyItems() {
		return modifyItems;
	}

	public void setModifyItems(List<GetADPacket.PicList.ADItem> modifyItems) {
		this.modifyItems = modifyItems;
	}

	public List<GetADPacket.PicList.ADItem> getDeleteItems() {
		return deleteItems;
	}

	public void setDeleteItems(List<GetADPacket.PicList.ADItem> deleteItems) {
		this.deleteItems = deleteItems;
	}

	public List<GetADPacket.PicList.ADItem> getAddItems() {
		return addItems;
	}

	public void setAddItems(List<GetADPacket.PicList.ADItem> addItems) {
		this.addItems = addItems;
	}
}
