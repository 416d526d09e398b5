package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import com.torvodex.umtv.simplexmpp.protocol.invoice.response.InvoiceListResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询发票列表, one page, narrowed by conditions as the order list is:
 * <ecommerce xmlns="invoice.star" action="qryinvoicelist">
 * <item opt="refresh|load" page="1" pagecount="20"><qrycondition><createdate oper="lte">..</createdate></qrycondition></item>
 * </ecommerce>
 * The reply: <item etag=".." maxid=".."><invoice id=".." title=".." typeid=".." money=".."
 * recipients=".." phone=".." area=".." address=".." createdate=".." status="n" logcompany=".."
 * trackingno=".."/>...</item>
 */
public class InvoiceListPacket extends InvoiceIQ {

    public static final String ACTION = "qryinvoicelist";

    private int page;
    private int pageCount;
    private String opt;
    private List<Item> items = new ArrayList<>();
    private InvoiceListResponse response;

    public InvoiceListPacket(int page, int pageCount, String opt, List<Item> items) {
        super(ACTION);
        setType(IQ.Type.get);
        this.page = page;
        this.pageCount = pageCount;
        this.opt = opt;
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    protected String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("item");
        xml.optAttribute("opt", opt);
        xml.attribute("page", page);
        xml.attribute("pagecount", pageCount);
        xml.rightAngleBracket();
        xml.openElement("qrycondition");
        for (Item item : items) {
            xml.halfOpenElement(item.key).attribute("oper", item.oper).rightAngleBracket();
            xml.escape(item.value);
            xml.closeElement(item.key);
        }
        xml.closeElement("qrycondition");
        xml.closeElement("item");
        return xml.toString();
    }

    public InvoiceListResponse getResponse() {
        return response;
    }

    public void setResponse(InvoiceListResponse response) {
        this.response = response;
    }

    /**
     * One condition: the field (etag, createdate), its comparison (gte, lte) and the value.
     */
    public static class Item {

        private final String key;
        private final String oper;
        private final String value;

        public Item(String key, String oper, String value) {
            this.key = key;
            this.oper = oper;
            this.value = value;
        }
    }
}
