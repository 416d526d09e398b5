package com.alverio.torvodex.protocol.workcircle.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Item {
    private List<com.alverio.torvodex.protocol.packet.Table> tables;
    private String opt;

    public Item() {
        tables = new ArrayList<com.alverio.torvodex.protocol.packet.Table>();
    }

    public List<com.alverio.torvodex.protocol.packet.Table> getTables() {
        return tables;
    }

    public void setTables(List<com.alverio.torvodex.protocol.packet.Table> tables) {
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
        xml.append("<item");
        if (opt != null) {
            xml.attribute("opt", opt);
        }
        xml.append(">");
        if (tables != null) {
            for (com.alverio.torvodex.protocol.packet.Table table : tables) {
                xml.append(table.toXml());
            }
        }
        xml.closeElement("item");
        return xml.toString();
    }

}
