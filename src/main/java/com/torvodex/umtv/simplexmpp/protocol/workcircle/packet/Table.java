/*
 * Writes a table element with an optional h header, followed by one r element per row string. For
 * example, header "a" and rows ["1","2"] give <table><h>a</h><r>1</r><r>2</r></table>.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Table {
    String header;
    //每一行的集合
    List<String> rows;

    public Table() {
        rows = new ArrayList<String>();
    }

    /**
     * Keeps the given list as it is. A null list makes toXml skip the rows.
     */
    public Table(String header, List<String> rows) {
        this.header = header;
        this.rows = rows;
    }

    public String getH() {
        return header;
    }

    public void setH(String h) {
        this.header = h;
    }

    public List<String> getR() {
        return rows;
    }

    public void setR(List<String> rs) {
        this.rows = rs;
    }

    public String toXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.openElement("table");
        if (header != null) {
            // Header and row text go into the output as they are, without escaping.
            xml.append("<h>" + header + "</h>");
        }
        if (rows != null) {
            for (String r : rows) {
                xml.append("<r");
                xml.append(">");
                xml.append(r);
                xml.append("</r>");
            }
        }
        xml.closeElement("table");
        return xml.toString();
    }
}
