package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * Base for the invoice, order, pay and product IQs: an ecommerce element in the namespace a subclass gives,
 * whose action attribute selects the operation and whose children come from getChildXml.
 */
public class EcommerceIQ extends IQ implements ExtensionElement {

    // ecommerce
    public static final String ELEMENT = "ecommerce";

    public String code;
    public String text;
    public String action;

    public EcommerceIQ(String action, String namespace) {
        super(ELEMENT, namespace);
        this.action = action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getNamespace() {
        return getChildElementNamespace();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Each attribute is written only when non-empty, in the order action, text, code.
        if (!TextUtils.isEmpty(action)) {
            xml.attribute("action", action);
        }
        if (!TextUtils.isEmpty(text)) {
            xml.attribute("text", text);
        }
        if (!TextUtils.isEmpty(code)) {
            xml.attribute("code", code);
        }
        // Closes the ecommerce start tag; the child XML must come after it.
        xml.rightAngleBracket();
        xml.append(getChildXml());
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Subclasses override this to supply child XML; the default sends no children.
     */
    protected String getChildXml() {
        return "";
    }

}
