/*
 * Writes an item element with an optional opt attribute, followed by each of its tables in list
 * order. The tables produce their own markup through their toXml, and this code joins those
 * strings.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Item {
    /**
     * The fully qualified name picks the common package's Table, not the Table class in this
     * package.
     */
    private List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Table> tables;
    private String opt;

    public Item() {
        tables = new ArrayList<com.torvodex.umtv.simplexmpp.protocol.common.packet.Table>();
    }

    public List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Table> getTables() {
        return tables;
    }

    public void setTables(List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Table> tables) {
        this.tables = tables;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String toXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // The start tag is written by hand so the opt attribute can go in before the bracket.
        // Without opt the output begins with a bare "<item>".
        xml.append("<item");
        if (opt != null) {
            xml.attribute("opt", opt);
        }
        xml.append(">");
        // A list cleared with setTables(null) still gives a closed, empty item.
        if (tables != null) {
            for (com.torvodex.umtv.simplexmpp.protocol.common.packet.Table table : tables) {
                xml.append(table.toXml());
            }
        }
        xml.closeElement("item");
        return xml.toString();
    }

}
