/*
 * Represents a sys extension element that carries a system message. It holds an organisation id
 * attribute plus operator, date, id, status and an optional MessageBody. SysMsgExtensionProvider
 * fills it from incoming XML and cuts the operator down to the text before the first slash. toXML
 * writes the values back out as child elements under the namespaced sys element.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageBody;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class SysMsgExtensionPacket implements ExtensionElement {

    public static final String ELEMENT = "sys";
    public static final String NAME_SPACE = "sys.star";

    private String orgid;
    private String date;
    private String id;
    private long sequence;
    private String operator;
    private int status;
    private MessageBody body;


    @Override
    public CharSequence toXML() {
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.append("<" + ELEMENT);
        buf.xmlnsAttribute(NAME_SPACE);
        if (orgid != null) {
            buf.attribute("orgid", orgid);
        }
        buf.rightAngleBracket();

        if (!TextUtils.isEmpty(operator)) {
            buf.element("operator", operator);
        }
        if (!TextUtils.isEmpty(date)) {
            buf.element("date", date);
        }
        if (!TextUtils.isEmpty(id)) {
            buf.element("id", id);
        }
        if (body != null) {
            // The body's own toXML output is placed between literal body tags, which matches the
            // body element the provider watches for.
            buf.append("<body>" + body.toXML() + "</body>");
        }
        // status is always written, so an unset status appears as <status>0</status>.
        buf.append("<status>" + status + "</status>");

        buf.closeElement(ELEMENT);

        return buf.toString();
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setBody(MessageBody body) {
        this.body = body;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }
}
