/*
 * Builds a presence probe IQ for the presence service and writes it out for Smack. The list
 * constructor puts the given user JIDs into one Table headed userJid, inside one Item, and marks
 * the IQ as a get to the presence service. The no-argument constructor leaves items empty for
 * PresenceProvider. When the packet is sent, getIQChildElementBuilder writes the oper attribute
 * and then the XML of each Item.
 */
package com.torvodex.umtv.simplexmpp.protocol.presence.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class PresencePacket extends IQ implements ExtensionElement
{
	public static final String ELEMENT = "presence";

	public static final String NAME_SPACE = "presence.star";

	public static final String oper = "probe";

	List<Item> items = new ArrayList<Item>();

	public PresencePacket()
	{
		super(ELEMENT, NAME_SPACE);
	}

	public PresencePacket( List<String> users )
	{
		super(ELEMENT, NAME_SPACE);
		Item item = new Item();
		Table table = new Table();
		List<Row> rows = new ArrayList<Row>();
		// Each JID becomes one row, in list order: users [a, b] give two rows, and an empty list
		// gives a table with no rows.
		for (int i = 0; i < users.size(); i++ )
		{
			Row row = new Row();
			row.setrValue(users.get(i));
			rows.add(row);
		}
		table.setH("userJid");
		table.setR(rows);
		item.getTables().add(table);
		items.add(item);

		setType(Type.get);
		setTo(ServiceDomain.getPresenceName());
	}

	@Override
	public String getElementName()
	{
		return ELEMENT;
	}

	@Override
	public String getNamespace()
	{
		return NAME_SPACE;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder( IQChildElementXmlStringBuilder xml )
	{
		// oper is a non-empty constant, so the attribute is always written.
		if ( !TextUtils.isEmpty(oper) )
		{
			xml.attribute("oper", oper);
		}
		// Closes the opening tag; it must follow every attribute call and come before any child
		// content.
		xml.rightAngleBracket();
		if ( null != items && items.size() > 0 )
		{
			for (Item item : items)
			{
				xml.append(item.toXml());
			}
		}
		return xml;
	}

}
