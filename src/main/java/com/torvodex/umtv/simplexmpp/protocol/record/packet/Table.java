/*
 * Writes one table as XML: a &lt;table&gt; element, an &lt;h&gt; when the heading is set, then one
 * &lt;r&gt; per row string in list order.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class Table {

  /**
   * Starts with an empty row list, so rows can be added through getR.
   */
  public Table(){
      r = new ArrayList<>();
  }
  public Table( String h, List<String> r ){
      this.h = h;
      this.r = r;
  }
  public String getH() {
    return h;
  }

  public void setH(String h) {
    this.h = h;
  }

  public List<String> getR() {
    return r;
  }

  public void setR(List<String> r) {
    this.r = r;
  }

  String h;

  List<String> r;

  public String toXml(){
      XmlStringBuilder xml = new XmlStringBuilder();
      xml.openElement("table");
      if(null != h)
       xml.append("<h>"+h+"</h>" );

      // With a null row list, heading "x" gives &lt;table&gt;&lt;h&gt;x&lt;/h&gt;&lt;/table&gt;.
      if(null != r){
          for(String s : r){
              xml.append("<r");
                  xml.append(">");
                  xml.append(s);
                  xml.append("</r>");
          }
      }
      xml.closeElement("table");
      return xml.toString();
  }

}
