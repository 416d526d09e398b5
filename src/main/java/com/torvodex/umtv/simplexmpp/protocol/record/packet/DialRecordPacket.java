/*
 * Requests dial records with action "query-record-terminal" as an IQ get sent to
 * ServiceDomain.getServiceRecord(). The constructor stores the page size, load type, p attribute
 * and one Filter. RecordIQ writes those attributes onto the ecommerce element, then appends
 * getChildXml, which wraps the filter's elements in a single item inside a table element.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.alverio.torvodex.util.CommonUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DialRecordPacket extends RecordIQ {

    public static final String action = "query-record-terminal";
    private Table table = new Table();

    String p = "";

    public Filter filter;

    public DialRecordPacket(String _p, String loadType, int page, Filter filter) {
        super(action);

        this.setPage(page);
        this.setLoadType(loadType);
        this.setType(IQ.Type.get);
        p = _p;
        // The filter is a public field, so it can be replaced after construction. getChildXml
        // reads it each time the packet is serialised.
        this.filter = filter;
        this.setTo(ServiceDomain.getServiceRecord());
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("table");
        // The p attribute is always written. It is empty whenever CommonUtils.isBlank(p) holds, and otherwise it
        // carries p unchanged.
        xml.attribute("p", CommonUtils.isBlank(p) ? "" : p);
        xml.rightAngleBracket();

        xml.halfOpenElement("item");
        xml.rightAngleBracket();
        // A null filter still yields an empty <item></item> inside the table, so the table always
        // contains exactly one item.
        if (null != filter) {
            xml.append(filter.toXml());
        }
        xml.closeElement("item");
        xml.closeElement("table");
        return xml.toString();
    }

    public Table getTable() {
        return table;
    }

}
