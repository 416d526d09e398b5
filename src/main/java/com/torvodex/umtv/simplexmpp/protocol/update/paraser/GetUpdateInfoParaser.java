/*
 * Reads a getUpgradeInfo payload by pulling events until the closing upgrade tag, collecting child
 * texts into locals and copying them into a GetUpdateInfoPacket when that tag ends.
 */
package com.torvodex.umtv.simplexmpp.protocol.update.paraser;

import com.torvodex.umtv.simplexmpp.protocol.update.packet.BaseUpdatePacket;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUpdateInfoParaser extends BaseUpdateParaser {

    @Override
    public BaseUpdatePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        // A repeated child tag overwrites the earlier value; a missing one keeps the default of an
        // empty string or 0.
        boolean done = false;
        String version = "";
        String configId = "";
        String targetVer = "";
        String url = "";
        String fileName = "";
        int upgradeMode = 0;
        String desc = "";
        GetUpdateInfoPacket.UpdateItem item = null;
        // Built up front, so a payload without an item element still yields a packet carrying the
        // version.
        GetUpdateInfoPacket packet = new GetUpdateInfoPacket("", false, "", "");
        parser.getAttributeValue("", "oper");
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = parser.getName();
                if ("version".equals(nodeName)) {
                    // nextText consumes the text and stops on the element's end tag, so these
                    // child end tags never reach the END_TAG branch.
                    version = DataParseUtil.parseString(parser.nextText());
                } else if ("config-id".equals(nodeName)) {
                    configId = DataParseUtil.parseString(parser.nextText());
                } else if ("target-version".equals(nodeName)) {
                    targetVer = DataParseUtil.parseString(parser.nextText());
                } else if ("url".equals(nodeName)) {
                    url = DataParseUtil.parseString(parser.nextText());
                } else if ("fileName".equals(nodeName)) {
                    fileName = DataParseUtil.parseString(parser.nextText());
                } else if ("upgrade-mode".equals(nodeName)) {
                    upgradeMode = DataParseUtil.parseInt(parser.nextText());
                } else if ("desc".equals(nodeName)) {
                    desc = DataParseUtil.parseString(parser.nextText());
                } else if ("item".equals(nodeName)) {
                    // Only marks that an item exists; its fields come from the locals at the end,
                    // so child tags may come before or after it.
                    item = new GetUpdateInfoPacket.UpdateItem();

                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Other end tags are ignored; only upgrade stops the loop.
                if ("upgrade".equals(parser.getName())) {
                    done = true;
                    if (item != null) {
                        item.setConfigId(configId);
                        item.setDesc(desc);
                        item.setFileName(fileName);
                        item.setUpgradeMode(upgradeMode);
                        item.setUrl(url);
                        item.setTargetVer(targetVer);
                        packet.setItem(item);
                    }
                    // Set with or without an item: a payload holding just a version element yields
                    // a packet with that version and no item.
                    packet.setVersion(version);
                }
            }
        }

        return packet;
    }
}
