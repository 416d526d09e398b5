/*
 * Carries the get request for the saved title and address and, once a reply is read, the invoice
 * and the two ids the provider sets on it.
 */
package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import com.torvodex.umtv.simplexmpp.db.account.Invoice;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询发票抬头和邮寄地址 (the user's last title and mailing address):
 * <ecommerce xmlns="invoice.star" action="qryinvoicemap"/>
 * The reply: <item invoicesetid=".." addressid=".."><title/><recipients/><phone/><area/><address/></item>
 */
public class InvoiceQryMapPacket extends InvoiceIQ {

    public static final String ACTION = "qryinvoicemap";

    /**
     * Null until the provider sees the reply's item element; it then holds only the title,
     * recipients, phone, area and address read from that item's children.
     */
    private Invoice invoice;
    private String invoicesetid;
    private String addressid;

    public InvoiceQryMapPacket() {
        super(ACTION);
        setType(IQ.Type.get);
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getInvoicesetid() {
        return invoicesetid;
    }

    public void setInvoicesetid(String invoicesetid) {
        this.invoicesetid = invoicesetid;
    }

    public String getAddressid() {
        return addressid;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }
}
