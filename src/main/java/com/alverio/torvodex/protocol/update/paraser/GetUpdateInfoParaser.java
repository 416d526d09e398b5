package com.alverio.torvodex.protocol.update.paraser;

import com.alverio.torvodex.protocol.update.packet.BaseUpdatePacket;
import com.alverio.torvodex.protocol.update.packet.GetUpdateInfoPacket;
import com.alverio.torvodex.util.k;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUpdateInfoParaser extends BaseUpdateParaser {

    @Override
    public BaseUpdatePacket paraseData(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        boolean done = false;
        String version = "";
        String configId = "";
        String targetVer = "";
        String url = "";
        String fileName = "";
        int upgradeMode = 0;
        String desc = "";
        GetUpdateInfoPacket.UpdateItem item = null;
        GetUpdateInfoPacket packet = new GetUpdateInfoPacket("", false, "", "");
        parser.getAttributeValue("", "oper");
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = parser.getName();
                if ("version".equals(nodeName)) {
                    version = k.f(parser.nextText());
                } else if ("config-id".equals(nodeName)) {
                    configId = k.f(parser.nextText());
                } else if ("target-version".equals(nodeName)) {
                    targetVer = k.f(parser.nextText());
                } else if ("url".equals(nodeName)) {
                    url = k.f(parser.nextText());
                } else if ("fileName".equals(nodeName)) {
                    fileName = k.f(parser.nextText());
                } else if ("upgrade-mode".equals(nodeName)) {
                    upgradeMode = k.c(parser.nextText());
                } else if ("desc".equals(nodeName)) {
                    desc = k.f(parser.nextText());
                } else if ("item".equals(nodeName)) {
                    item = new GetUpdateInfoPacket.UpdateItem();

                }
            } else if (eventType == XmlPullParser.END_TAG) {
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
                    packet.setVersion(version);
                }
            }
        }

        return packet;
    }
}
