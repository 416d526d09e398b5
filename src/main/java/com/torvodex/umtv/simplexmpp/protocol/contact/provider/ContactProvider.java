/*
 * Parses a contact IQ. It first reads action, dataid and synType from the start tag. It then walks
 * the parser events, collecting item elements, each with one h header and any number of r rows,
 * plus a lastAnchor value. The walk ends at the closing x tag. The ContactIQ built this way goes
 * to the parser registered for its action, and that parser's result is returned instead.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.provider;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.contact.packet.ContactIQ;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.contact.paraser.ContactRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactProvider extends IQProvider<ContactIQ>{

	@Override
	public ContactIQ parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		ContactIQ contactiq = new ContactIQ("","","","0");
		String action = parser.getAttributeValue("", "action");
		String dataid = parser.getAttributeValue("", "dataid");
		String synType = parser.getAttributeValue("", "synType");
		contactiq.setAction(action);
		contactiq.setDataid(dataid);
		contactiq.setSynType(synType);
		boolean done = false;
		Item item = null;
		// Parsing ends only at an end tag named x, and initialDepth is not used.
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				String name = parser.getName();
				if(TextUtils.equals(name, "x")){
					
				}else if(TextUtils.equals(name, "item")){
					// Each item start begins a fresh Item, and h or r text found outside an item
					// is read and dropped.
					item = new Item();
				}else if(TextUtils.equals(name, "h")){
					String h = parser.nextText();
					if(item != null){
						item.setH(h);
					}
				}else if(TextUtils.equals(name, "r")){
					String r = parser.nextText();
					if(item != null){
						// Rows are appended in document order, so two r elements give two entries.
						item.getR().add(r);
					}
				}else if(TextUtils.equals(name, "lastAnchor")){
					String lastAnchor = parser.nextText();
					contactiq.setLastAnchor(lastAnchor);
				}
			}else if(eventType == XmlPullParser.END_TAG){
				String name = parser.getName();
				if(TextUtils.equals(name, "item")){
					if(item != null){
						contactiq.getItems().add(item);
					}
					item = null;
				}else if(TextUtils.equals(name, "x")){
					done = true;
					// item is null again after its own end tag, so this adds only an item left
					// unclosed when x ends, never one twice.
					if(item != null){
						contactiq.getItems().add(item);
					}
					
				}
			}
		}
		ContactRespParaser paraser = ContactParaserManager.getParaser(action);
		if(paraser != null){
			return paraser.parase(contactiq);
		}
		return contactiq;
	}

}
