package com.torvodex.umtv.simplexmpp.protocol.inform.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Base of the inform IQs the server pushes about school data:
 * {@code <inform xmlns="inform.star" action="notify">...</inform>}; the action selects the kind.
 */
public class InformIQ extends IQ {

    public static final String ELEMENT = "inform";
    public static final String NAME_SPACE = "inform.star";

    private String action;

    public InformIQ(String action) {
        super(ELEMENT, NAME_SPACE);
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("action", action);
        xml.setEmptyElement();
        return xml;
    }
}
