/*
 * Queries bills with action "query-bill-terminal" as an IQ get sent to
 * ServiceDomain.getServiceRecord(). The packet holds the p attribute string and a list of Filter
 * objects. After RecordIQ writes the action, type and page-size attributes, getChildXml appends
 * one table element that holds one item per filter. The constant strings give comma-separated
 * field lists and record-type names alongside the packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.alverio.torvodex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QueryRecordPacket extends RecordIQ {

    public static final String action = "query-bill-terminal";

    public static String P_SMS = "accountType,accountId,time,count,receiverName,calledAvatar,calledSex,categoryType,tag";
    public static String P_VOCIE = "accountType,accountId,time,duration,caller,called,calledName,calledAvatar,calledSex,tag";

    public static String TYPE_VOICE = "voice";
    public static String TYPE_SMS = "sms";
    public static String TYPE_ORG = "org";
    public static String TYPE_PRIVATE = "private";

    /**
     * Starts as an empty ArrayList, and getTables returns that same list instance.
     */
    private List<Table> tables = new ArrayList<Table>();

    String p = "";

    private List<Filter> filters;

    public QueryRecordPacket(String _p, String loadType, int page, List<Filter> filters) {
        super(action);

        this.setPage(page);
        this.setLoadType(loadType);
        this.setType(IQ.Type.get);
        p = _p;
        this.filters = filters;
        this.setTo(ServiceDomain.getServiceRecord());
    }

    @Override
    public String getChildXml() {

        XmlStringBuilder xml = new XmlStringBuilder();

        xml.halfOpenElement("table");
        // p is always written: as "" when CommonUtils.isBlank(p) holds, otherwise unchanged.
        xml.attribute("p", CommonUtils.isBlank(p) ? "" : p);
        xml.rightAngleBracket();

        // Each filter gets its own item wrapper. For example, two filters give <table
        // p="..."><item>first</item><item>second</item></table>. A null list leaves the table with
        // no items.
        if (filters != null) {
            for (Filter f : filters) {
                xml.halfOpenElement("item");
                xml.rightAngleBracket();
                xml.append(f.toXml());
                xml.closeElement("item");
            }
        }

        xml.closeElement("table");
        return xml.toString();
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(Table table) {
        this.tables = tables;
    }

}
