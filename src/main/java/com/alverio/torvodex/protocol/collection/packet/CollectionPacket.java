/*
 * Base for IQ packets in the collection.star namespace whose child element is <collection
 * oper="report">. Smack opens and closes that element around what getIQChildElementBuilder writes,
 * and each subclass supplies the inner markup through getChildXml.
 */
package com.alverio.torvodex.protocol.collection.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public abstract class CollectionPacket extends IQ implements ExtensionElement{

    public static final String NAMESPACE = "collection.star";
    public static final String ELEMENT = "collection";
    public static final String oper = "report";

    public CollectionPacket() {
        super(ELEMENT,NAMESPACE);
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The oper attribute is always "report", which is the value CollectionProvider matches on
        // when it parses.
        xml.attribute("oper",oper);
        xml.rightAngleBracket();
        xml.append(getChildXml());
        return xml;
    }

    /**
     * 获取子节点的内容
     */
    public abstract String getChildXml();
}
