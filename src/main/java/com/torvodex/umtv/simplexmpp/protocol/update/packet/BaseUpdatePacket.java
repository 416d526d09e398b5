/*
 * Base for upgrade IQ packets in the upgrade.star namespace. Subclasses supply the oper attribute
 * and the inner XML. getIQChildElementBuilder writes the attribute, closes the start tag, then
 * appends the inner XML as raw text, so getChildXml must return well-formed markup.
 */
package com.torvodex.umtv.simplexmpp.protocol.update.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * 升级通知
 */
public abstract class BaseUpdatePacket extends IQ implements ExtensionElement {

    public static final String ELEMENT = "upgrade";
    public static final String NAMESPACE = "upgrade.star";


    /**
     * Held only for callers; serialization uses getChildOperation, not this field.
     */
    private String oper = "";

    public BaseUpdatePacket() {
        super(ELEMENT, NAMESPACE);
    }
    /**
     * Lets a subclass pass another element and namespace, but getElementName and getNamespace
     * still return the upgrade constants unless they are overridden too.
     */
    protected BaseUpdatePacket(String elementName, String namespace) {
        super(elementName, namespace);
    }

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("oper", getChildOperation());
        xml.rightAngleBracket();
        xml.append(getChildXml());
        return xml;
    }

    abstract public String getChildXml();

    abstract public String getChildOperation();

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }


    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }
}
