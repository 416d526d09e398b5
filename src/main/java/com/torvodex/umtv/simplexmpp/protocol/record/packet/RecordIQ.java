/*
 * Base IQ for record-service requests, serialised as <ecommerce xmlns="account.star">. Subclasses
 * pass their action to the constructor, set the page size and load type, and override getChildXml.
 * getIQChildElementBuilder writes the shared attributes, closes the opening tag and appends
 * whatever getChildXml returns. getElementName and getNamespace return the same values passed to
 * the IQ constructor.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class RecordIQ extends IQ implements ExtensionElement {

    public static final String ELEMENT = "ecommerce";
    public static final String NAME_SPACE = "account.star";

    public static final String VOICE = "voice";
    public static final String SMS = "sms";

    public String action;

    public RecordIQ(String action) {
        super(ELEMENT, NAME_SPACE);
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    private String loadType = "";

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private int page = 0;

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Each attribute is optional. action and loadType are left out when empty, and page is
        // left out when 0. For example, action "query-account", loadType "" and page 20 give
        // <ecommerce xmlns="account.star" action="query-account" pageSize="20">.
        if (!TextUtils.isEmpty(action)) {
            xml.attribute("action", action);
        }
        if (!TextUtils.isEmpty(loadType)) {
            xml.attribute("type", loadType);
        }
        if (page != 0) {
            xml.attribute("pageSize", page);
        }
        xml.rightAngleBracket();
        // 拼接xml
        xml.append(this.getChildXml());
        return xml;
    }

    // 构造xml
    public String getChildXml() {
        // The base implementation adds no children, so a plain RecordIQ carries only its
        // attributes.
        return "";
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

}
