/*
 * Carries one contact data list, a header h naming the columns and rows rs of values, and writes
 * it as <item><h>..</h><r>..</r>...</item>.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Item implements Serializable{

    String h ;// 数据列表 列头

    List<String> rs ;//多行数据

    public Item()
    {
        rs = new ArrayList<>();
    }

    public Item(String h, List<String> rs) {
        this.h = h;
        this.rs = rs;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    public List<String> getR() {
        return rs;
    }

    public void setR(List<String> rs) {
        this.rs = rs;
    }
    /**
     * Header and rows are inserted without escaping, in list order. A null h omits the h element
     * and a null rs omits every r, so h "id,name" with one row gives
     * <item><h>id,name</h><r>..</r></item>.
     */
    public String toXml(){
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.openElement("item");
        if (h != null)
            buf.append("<h>" + h + "</h>");
        if(rs != null)
        {
            for (String row :rs )
            {
                buf.append("<r>" + row + "</r>");
            }
        }
        buf.closeElement("item");
        return buf.toString();
    }
}
