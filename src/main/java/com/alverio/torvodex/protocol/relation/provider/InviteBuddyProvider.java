/*
 * Parses a contact IQ into an InviteBuddyPacket. It reads the action attribute from the start tag
 * the parser is on, then walks events until the closing contact tag, collecting item attributes
 * along the way.
 */
package com.alverio.torvodex.protocol.relation.provider;

import android.text.TextUtils;

import com.alverio.torvodex.protocol.relation.packet.InviteBuddyPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteBuddyProvider extends IQProvider<InviteBuddyPacket> {
    @Override
    public InviteBuddyPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        InviteBuddyPacket inviteBuddyPacket = new InviteBuddyPacket(IQ.Type.result);
        inviteBuddyPacket.setAction(parser.getAttributeValue("", "action"));
        boolean done = false;
        InviteBuddyPacket.Item currentInfo = null;
        while (!done) {
            parser.next();
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                // Each item start tag replaces currentInfo, so when several items appear only the
                // last survives; thread, jid and mobile are read and other attributes are ignored.
                if ("item".equals(parser.getName())) {
                    currentInfo = new InviteBuddyPacket.Item();
                    currentInfo.setThread(DataParseUtil.parseString(parser.getAttributeValue("", "thread")));
                    currentInfo.setJid(DataParseUtil.parseString(parser.getAttributeValue("", "jid")));
                    currentInfo.setMobile(DataParseUtil.parseString(parser.getAttributeValue("", "mobile")));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (TextUtils.equals(parser.getName(), InviteBuddyPacket.ELEMENT)) {
                    done = true;
                }
                // Runs on every end tag, not just the item's. Before any item tag it stores null,
                // which overwrites the default Item, so the final value is the last item parsed,
                // or null when none appeared.
                inviteBuddyPacket.setItem(currentInfo);
            }
        }
        return inviteBuddyPacket;
    }
}
