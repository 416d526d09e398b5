/*
 * Base for IQs in the conference.star namespace whose child is an x element.
 * getIQChildElementBuilder adds the action and orgid attributes, closes the start tag and appends
 * getChildXml, which subclasses override to supply the element's body.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * 会议相关IQ的基类
 * <x action="xxx" orgid='xxx'>
 * ...
 * </x>
 */
public class ConferenceIQ extends IQ implements ExtensionElement {
    public static final String ELEMENT_NAMESPACE = "conference.star";
    public static final String ELEMENT_NAME = "x";

    //可以是会议相关操作
    private String action;
    //组织id
    private String orgId;

    public ConferenceIQ(String action, String orgId) {
        super(ELEMENT_NAME, ELEMENT_NAMESPACE);
        this.action = action;
        this.orgId = orgId;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return ELEMENT_NAMESPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // An empty or null value drops its attribute: action "create" with orgId null gives an x
        // start tag with only xmlns and action.
        if (!TextUtils.isEmpty(action)) {
            xml.attribute("action", action);
        }
        if (!TextUtils.isEmpty(orgId)) {
            xml.attribute("orgid", orgId);
        }
        xml.rightAngleBracket();
        xml.append(getChildXml());
        return xml;
    }

    /**
     * The default body is empty, so an instance of this class alone sends just the attributes.
     */
    public String getChildXml() {
        return "";
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
