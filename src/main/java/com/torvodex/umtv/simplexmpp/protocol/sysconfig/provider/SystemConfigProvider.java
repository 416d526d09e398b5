/*
 * Parses a systemConfig IQ reply into a SystemConfigPacket. It collects the name and value
 * attributes of every item element into a map and attaches that map when the closing systemConfig
 * tag is reached.
 */
package com.torvodex.umtv.simplexmpp.protocol.sysconfig.provider;

import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemConfigProvider extends IQProvider<SystemConfigPacket> {
    @Override
    public SystemConfigPacket parse(XmlPullParser parser, int arg1) throws XmlPullParserException, IOException,
            SmackException {

        boolean done = false;
        // An item that repeats an earlier name overwrites it: name="a" value="1" followed by
        // name="a" value="2" leaves {a=2}. A missing attribute becomes a null key or value, which
        // HashMap accepts.
        HashMap<String, String> configValues = new HashMap<String, String>();

        SystemConfigPacket packet = new SystemConfigPacket("", "", "");

        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {

                if ("item".equals(parser.getName())) {
                    configValues.put(parser.getAttributeValue("", "name"), parser.getAttributeValue("", "value"));
                }
            } else if (eventType == XmlPullParser.END_TAG) {

                // Only the closing tag of the outer element ends the loop; closing item tags fall
                // through.
                if (SystemConfigPacket.ELEMENT.equals(parser.getName())) {
                    packet.setConfigValues(configValues);
                    done = true;
                }
            }
        }

        return packet;
    }
}
