package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;
import com.alverio.torvodex.util.CommonUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Important： 协议解析
 * 
 */
public class WorkMsgUnreadRespParaser extends WorkLineRespParaser {

	/**
	 * Reads unread counts up to the closing item tag.
	 */
	@Override
	public WorkLineIQ parase(XmlPullParser pParser)
			throws XmlPullParserException, IOException {
		WorklineNewMsgPacket packet = new WorklineNewMsgPacket();

		boolean done = false;

		while (!done) {
			int eventType = pParser.next();
			String elementName;
			if (eventType == XmlPullParser.START_TAG) {
				elementName = pParser.getName();
				if (TextUtils.equals(elementName,"item")) {
					// recnewmsg is an attribute of item, parsed only when CommonUtils.isBlank returns false for
					// it.
					String recmsgnum = pParser.getAttributeValue("", "recnewmsg");
					if (!CommonUtils.isBlank(recmsgnum))
						packet.item.setNewMsg(Integer.parseInt(recmsgnum));
				}else if (TextUtils.equals(elementName,"unsend")) {
					String recmsgnum = pParser.nextText();
					// Non-numeric unsend text throws NumberFormatException.
					packet.item.setUnsend(Integer.parseInt(recmsgnum));
				} 
			} else if (eventType == XmlPullParser.END_TAG) {
				if (TextUtils.equals(pParser.getName(),"item")) {
					done = true;
				} 
			}
		}

		return packet;
	}

}
