/*
 * A Smack IQProvider typed for PushTokenPacket. Smack calls parse with the pull parser positioned
 * on the IQ child element and the depth of that element.
 */
package com.torvodex.umtv.simplexmpp.protocol.push.provider;

import com.torvodex.umtv.simplexmpp.protocol.push.packet.PushTokenPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PushTokenProvider extends IQProvider<PushTokenPacket> {

    public PushTokenProvider() {

    }

    @Override
    public PushTokenPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return null;
    }

}
