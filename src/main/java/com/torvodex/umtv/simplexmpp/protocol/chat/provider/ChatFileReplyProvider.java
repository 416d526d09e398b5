/*
 * Smack IQ provider declared for ChatListEntityPacket whose parse reads nothing from the parser
 * and returns null, so no packet object is produced from the element it handles.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.provider;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文件续传解析节点
 */
public class ChatFileReplyProvider extends IQProvider<ChatListEntityPacket>{

    @Override
    public ChatListEntityPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return null;
    }
}
