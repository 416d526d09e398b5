/*
 * Defines a Smack IQ in the contact.star namespace whose element x carries the contact-sync
 * attributes action, dataid and synType, a list of Item children and a lastAnchor child.
 * getIQChildElementBuilder writes the non-empty attributes and closes the opening tag. It then
 * appends whatever getChildXml returns and ends with the lastAnchor element. The base getChildXml
 * adds nothing, so subclasses override it to write their items between the attributes and
 * lastAnchor.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.packet;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

public class ContactIQ extends IQ implements ExtensionElement {

    public final static String NAME_SPACE = "contact.star";
    public final static String ELEMENT = "x";
    public final static String FULL = "fullScale";
    public final static String PART = "partScale";

    public final static String DATAID1 = "0001";
    public final static String DATAID2 = "0002";
    public final static String DATAID3 = "0003";

    /**
     * Starts as an empty list that subclasses append to; setItems may replace it, including with
     * null, which the subclasses' getChildXml checks before iterating.
     */
    public List<Item> items = new ArrayList<>();

    public String action;//操作类型
    public String dataid;//同步类型
    public String synType;//同步模式 全量或增量
    public String lastAnchor;//断点同步 上次同步时间效验字ID


    public ContactIQ(String action, String dataid, String synType, String lastAnchor) {
        super(ELEMENT, NAME_SPACE);
        this.action = action;
        this.dataid = dataid;
        this.synType = synType;
        this.lastAnchor = lastAnchor;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public String getLastAnchor() {
        return lastAnchor;
    }

    public void setLastAnchor(String lastAnchor) {
        this.lastAnchor = lastAnchor;
    }

    public String getSynType() {
        return synType;
    }

    public void setSynType(String synType) {
        this.synType = synType;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // TextUtils.isEmpty is true for both null and empty strings, so an unset attribute is left
        // out of the tag entirely rather than written blank.
        if (!TextUtils.isEmpty(action))
            buf.attribute("action", action);
        if (!TextUtils.isEmpty(dataid))
            buf.attribute("dataid", dataid);
        if (!TextUtils.isEmpty(synType))
            buf.attribute("synType", synType);

        // Closes the opening tag; attributes can only be added before this call, and the item XML
        // and lastAnchor element become its children.
        buf.rightAngleBracket();
        buf.append(getChildXml());
        // lastAnchor is written on every packet and concatenated as is, so a null value appears as
        // the text null.
        buf.append("<lastAnchor>" + lastAnchor + "</lastAnchor>");
        return buf;
    }

    // 子类覆盖以输出 item 内容
    public String getChildXml() {
        return "";
    }
}
