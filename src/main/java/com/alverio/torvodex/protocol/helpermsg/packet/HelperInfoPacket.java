/*
 * Sends profile details as an IQ whose child element is sec in namespace sec.star, with an action
 * attribute and one Item. The Item is written as a header that names eight columns, followed by
 * one comma-separated row of values in that same order. The same class is both the IQ and an
 * extension element with that name and namespace.
 */
package com.alverio.torvodex.protocol.helpermsg.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class HelperInfoPacket extends IQ implements ExtensionElement{
	
	/**
	 * Always getconfig, since no member here changes it; the empty check in
	 * getIQChildElementBuilder therefore always passes.
	 */
	private String action = "getconfig";
	private Item item = new Item();
	
	public static final String ELEMENT = "sec";
	public static final String NAME_SPACE = "sec.star";
	
	public HelperInfoPacket() {
		super(ELEMENT, NAME_SPACE);
	}
	
	/**
	 * Unlike the no-argument constructor, this sets the IQ type and the recipient; the Item still
	 * starts with every field unset.
	 */
	public HelperInfoPacket(String to,Type type){
		super(ELEMENT,NAME_SPACE);
		this.setType(type);
		this.setTo(to);
	}
	
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
	
	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}
	@Override
	public String getElementName() {
		return ELEMENT;
	}
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		if(!TextUtils.isEmpty(action)){
			xml.attribute("action", action);
		}
		xml.rightAngleBracket();
		// A null item from setItem leaves nothing after the opening tag.
		if (item != null) {
			xml.append(item.toXml());
		}
		return xml;
	}
	
	/**
	 * Profile fields sent as one row. Null strings are written as empty values, while sex is an
	 * int and always prints, as 0 when it was never set.
	 */
	public static class Item{
		private String hometown;
		private String avator;
		private String name;
		private String birthday;
		private int sex;
		private String address;
		private String area;
		private String school;
		
		public String getHometown() {
			return hometown;
		}
		public void setHometown(String hometown) {
			this.hometown = hometown;
		}
		public String getAvator() {
			return avator;
		}
		public void setAvator(String avator) {
			this.avator = avator;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getBirthday() {
			return birthday;
		}
		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getArea() {
			return area;
		}
		public void setArea(String area) {
			this.area = area;
		}
		public String getSchool() {
			return school;
		}
		public void setSchool(String school) {
			this.school = school;
		}
		
		/**
		 * "<item type = '1'>" + "<h>avator,name,sex,birthday,hometown,address,area,school</h>"
						+ "<r>" + info + "</r>" + "</item>"
		 */
		public String toXml(){
			XmlStringBuilder xml = new XmlStringBuilder();
			// Only the values row is escaped. For example, name Ann, sex 2 and every other string
			// null gives the row ",Ann,2,,,,,", which is eight values split by seven commas.
			xml.append("<item type = '1'>").append("<h>avator,name,sex,birthday,hometown,address,area,school</h>").append("<r>")
			.escape((avator==null?"":avator)+","+(name==null?"":name)+","+sex+","+(birthday==null?"":birthday)+","+(hometown==null?"":hometown)+","+(address==null?"":address)+","+(area==null?"":area)+","+(school==null?"":school)).append("</r>")
			.append("</item>");
			return xml.toString();
		}
		
	}

}
