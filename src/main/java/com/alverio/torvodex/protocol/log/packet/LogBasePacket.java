/*
 * Base for IQ stanzas in the "log.star" namespace. Each subclass supplies an operation name and
 * the inner XML, and getIQChildElementBuilder writes the operation as the oper attribute, closes
 * the opening tag and appends that XML. The protected constructor accepts another element and
 * namespace, but getElementName and getNamespace still return the log values.
 */
package com.alverio.torvodex.protocol.log.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public abstract class LogBasePacket extends IQ implements ExtensionElement {
    public static final String ELEMENT = "log";
    public static final String NAMESPACE = "log.star";
    //操作类型
    private String oper = "";

    public LogBasePacket()
    {
        super(LogBasePacket.ELEMENT,LogBasePacket.NAMESPACE);
    }

    protected LogBasePacket(String element, String nameSpase)
    {
        super(element,nameSpase);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder iqBuilder) {
        iqBuilder.attribute("oper", getChildOperation());
        // The attribute has to be written before the tag is closed, because after this call only
        // child content can follow.
        iqBuilder.rightAngleBracket();
        iqBuilder.append(getChildXml());
        return iqBuilder;
    }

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

    public abstract String getChildOperation();

    public abstract String getChildXml();
}
