/*
 * Handles a pushUpgradeInfo payload by copying the oper attribute of the current start tag into a
 * new UpgradePacket; no further parser events are read.
 */
package com.torvodex.umtv.simplexmpp.protocol.update.paraser;

import com.torvodex.umtv.simplexmpp.protocol.update.packet.BaseUpdatePacket;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.UpgradePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpgradeParaser extends BaseUpdateParaser {

    @Override
    public BaseUpdatePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        // The empty namespace matches an unprefixed attribute; a missing attribute gives null,
        // which is stored as is.
        String oper = parser.getAttributeValue("", "oper");
        UpgradePacket pack = new UpgradePacket();
        pack.setOper(oper);
        return pack;
    }
}
