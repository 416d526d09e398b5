package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * Base for invoice IQs: an ecommerce element in the invoice.star namespace whose action attribute
 * selects the operation and whose children come from getChildXml.
 */
public class InvoiceIQ extends IQ implements ExtensionElement {

    // ecommerce
    public static final String ELEMENT = "ecommerce";
    public static final String NAME_SPACE = "invoice.star";

    public String code;
    public String text;
    public String action;

    public InvoiceIQ(String action) {
        super(ELEMENT, NAME_SPACE);
        this.action = action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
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
