/*
 * Table variant whose toXml writes an optional p attribute on the table element, then the
 * inherited header in an h element. It then writes one r element per inherited row, adding an
 * owner attribute when that row's owner is non-empty.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class ProfileTable extends Table {

	String part;

	public String getP() {
		return part;
	}

	public void setP(String part) {
		this.part = part;
	}
	
	 public String  toXml() {
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.append("<table");
        if(part != null )
        {
        	buf.attribute("p", part);
        }
        buf.append(">");
        if(header != null)
        {
        	buf.append("<h>" +  header + "</h>");
        }
     
        if (rows != null) {
            for(Row item : rows) 
            {
                buf.append("<r");
                if(!TextUtils.isEmpty(item.getOwner()))
                {
                	buf.attribute("owner", item.getOwner());
                }
                buf.append(">");
                // Header and row values are appended without escaping, so callers must escape them
                // first.
                buf.append(item.getrValue());
                buf.append("</r>");
            }
        }
        buf.closeElement("table");
        return buf.toString();
	 }
}
