/*
 * Reads a message-list response into a WorklineMsgPacket. Each msg element becomes a
 * CircleMessage, filled from its child elements and added to the packet's list when msg closes.
 * The loop runs until the item end tag. The item's opt attribute is written to the static
 * WorklineMsgPacket.cutOpt, so all packets share it and the last parse wins. The msgs etag is
 * stored on this packet's item.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineMsgPacket;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Important： 协议解析
 * 
 */
public class WorkMsgRespParaser extends WorkLineRespParaser {

	@Override
	public WorkLineIQ parase(XmlPullParser pParser)
			throws XmlPullParserException, IOException {
		WorklineMsgPacket packet = new WorklineMsgPacket("", -1L, "");

		// Messages are appended directly to the packet's own list, so the returned packet carries
		// them with no copy step.
		List<CircleMessage> msgList = packet.item.getMsgs();
		boolean done = false;
		// Holds the message being built; child tags must come after a msg start tag, or msg is
		// null when they are read.
		CircleMessage msg = null;

		while (!done) {
			int eventType = pParser.next();
			String elementName;
			if (eventType == XmlPullParser.START_TAG) {
				elementName = pParser.getName();
				if (TextUtils.equals(elementName,"item")) {//item
					WorklineMsgPacket.cutOpt=pParser.getAttributeValue("","opt");
					continue;
				} else if (TextUtils.equals(elementName,"msg")) {
					msg = new CircleMessage();
				} else if (TextUtils.equals(elementName,"msgId")) {
					// Child values apply to the latest msg element. msgId is kept as text; type and
					// flag are parsed as numbers, so non-numeric text throws NumberFormatException.
					msg.setMessageId(pParser.nextText());
				} else if (TextUtils.equals(elementName,"nextId")) {
					msg.setNextId(pParser.nextText());
				} else if (TextUtils.equals(elementName,"type")) {
					msg.setType(Integer.parseInt(pParser.nextText()));
				} else if (TextUtils.equals(elementName,"publicjid")) {
					msg.setPublicjid(pParser.nextText());
				} else if (TextUtils.equals(elementName,"fromjid")) {
					msg.setFromJid(pParser.nextText());
				} else if (TextUtils.equals(elementName,"tojid")) {
					msg.setCommentToJid(pParser.nextText());
				} else if (TextUtils.equals(elementName,"flag")) {
					msg.setFlag(Integer.parseInt(pParser.nextText()));
				}else if (TextUtils.equals(elementName,"detail")) {
					msg.setContent(pParser.nextText());
				} else if (TextUtils.equals(elementName,"momentId")) {
					msg.setCircleId(pParser.nextText());
				} else if (TextUtils.equals(elementName,"content")) {
					msg.setCircleDetail(pParser.nextText());
				} else if (TextUtils.equals(elementName,"time")) {
					msg.setMessageTime(pParser.nextText());
				} else if (TextUtils.equals(elementName,"id")) {
					msg.setCommentId(pParser.nextText());
				} else if (TextUtils.equals(elementName,"pid")) {
					msg.setPId(pParser.nextText());
				}  else if (TextUtils.equals(elementName,"msgs")) {
					// A missing etag attribute yields null, which is stored as is.
					String etag=pParser.getAttributeValue("","etag");
					packet.item.setEtag(etag);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (TextUtils.equals(pParser.getName(),"item")) {
					// The item end tag is the only exit, and it leaves the parser positioned on
					// that tag.
					done = true;
				} else if (TextUtils.equals(pParser.getName(),"msg")) {
					// Adding on the msg end tag stores each message once, after all its children
					// have been set; a second msg start replaces the reference with a new object.
					msgList.add(msg);
				}
			}
		}

		return packet;
	}

}
