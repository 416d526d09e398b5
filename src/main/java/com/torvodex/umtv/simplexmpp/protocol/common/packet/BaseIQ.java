/*
 * Smack IQ base that tags each packet with an int extension kind, such as TYPE_EXT_DATAFORM,
 * alongside the element name and namespace it passes to Smack.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import org.jivesoftware.smack.packet.IQ;

public abstract class BaseIQ extends  IQ {
    public static final int TYPE_EXT_DATAFORM = 1;
    public static final int TYPE_EXT_DEFAULT = 2;

    private int externsionType;
    public BaseIQ(Type iqType, int externsionType,String elementName, String namespace) {
        super(elementName, namespace);
        this.externsionType = externsionType;
        setType(iqType);
    }

    public int getExternsionType() {
        return externsionType;
    }

    public void setExternsionType(int externsionType) {
        this.externsionType = externsionType;
    }

    /**
     * Unlike the other constructor, this one never calls setType, so the IQ type stays at the
     * Smack default until it is set later.
     */
    public BaseIQ(int type, String elementName, String namespace) {
        super(elementName, namespace);
        this.externsionType = type;
    }
}
