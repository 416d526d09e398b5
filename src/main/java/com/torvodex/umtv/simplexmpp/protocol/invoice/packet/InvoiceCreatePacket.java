package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.db.account.OrderItems;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 申请发票 for the invoice's orders, with the saved title and address:
 * <ecommerce xmlns="invoice.star" action="createinvoice">
 * <item invoicesetid=".." addressid=".." invoicetypeid=".." money=".."><orderid/>...</item>
 * </ecommerce>
 * The reply's item names the new invoice (invoiceid); an order that already has one is refused
 * with error code 0180122.
 */
public class InvoiceCreatePacket extends InvoiceIQ {

    public static final String ACTION = "createinvoice";

    private Invoice invoice;
    private String invoiceSetId;
    private String addressId;
    private String invoiceId;

    public InvoiceCreatePacket(Invoice invoice, String invoiceSetId, String addressId) {
        super(ACTION);
        setType(IQ.Type.set);
        this.invoice = invoice;
        this.invoiceSetId = invoiceSetId;
        this.addressId = addressId;
    }

    @Override
    protected String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("item");
        xml.optAttribute("invoicesetid", invoiceSetId);
        xml.optAttribute("addressid", addressId);
        if (invoice != null) {
            xml.optAttribute("invoicetypeid", invoice.getInvoiceTypeId());
            xml.optAttribute("money", invoice.getInvoiceMoney());
        }
        xml.rightAngleBracket();
        if (invoice != null && invoice.getOrderBeans() != null) {
            for (OrderItems order : invoice.getOrderBeans()) {
                xml.element("orderid", order.getOrderid());
            }
        }
        xml.closeElement("item");
        return xml.toString();
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }
}
