/*
 * Upgrade push packet whose child element carries oper="pushUpgradeInfo" and a body of
 * <type>A</type>.
 */
package com.torvodex.umtv.simplexmpp.protocol.update.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class UpgradePacket extends BaseUpdatePacket {

    public static final String OPER = "pushUpgradeInfo";

    public UpgradePacket() {
        super();
    }

    /**
     * Sets type set for outgoing pushes; the no-argument constructor leaves the type untouched.
     */
    public UpgradePacket(String from, String to) {
        setFrom(from);
        setTo(to);
        setType(Type.set);
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    private static final String TYPE = "A";

    @Override
    public String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.append("<type>").append(TYPE).append("</type>");
        return xml.toString();
    }

    @Override
    public String getChildOperation() {
        return OPER;
    }
}
