/*
 * Holds one table of an item, a header line and its rows, and writes them as
 * <table><h>header</h><r owner="..">values</r>...</table>.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Table
{
	String header;
	
	public Table(){
		rows = new ArrayList<Row>();
	}

	public Table(String header, List<Row> rows)
	{
		this.header = header;
		this.rows = rows;
	}
	List<Row> rows;

	public String getH()
	{
		return header;
	}

	public void setH(String header)
	{
		this.header = header;
	}

	public List<Row> getR()
	{
		return rows;
	}

	public void setR(List<Row> rows)
	{
		this.rows = rows;
	}
	
	/**
	 * Header and row values are appended as given, without escaping. Owner is added only when
	 * non-empty. The no-argument constructor starts with an empty row list, while the two-argument
	 * one may store null, which writes a table with no rows.
	 */
	public String toXml()
	{
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.openElement("table");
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
                buf.append(item.getrValue());
                buf.append("</r>");
            }
        }
        buf.closeElement("table");
        return buf.toString();
        
    	
	}
}
