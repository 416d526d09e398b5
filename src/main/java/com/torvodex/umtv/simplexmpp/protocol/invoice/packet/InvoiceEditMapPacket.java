/*
 * Builds the set IQ that saves an invoice title and mailing address, holding the five text fields
 * plus the two ids; the invoice provider later writes the ids from the reply back through the
 * setters.
 */
package com.torvodex.umtv.simplexmpp.protocol.invoice.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 保存发票抬头和邮寄地址:
 * <ecommerce xmlns="invoice.star" action="editinvoicemap">
 * <item invoicesetid=".." addressid=".."><title/><recipients/><phone/><area/><address/></item>
 * </ecommerce>
 * The reply's item carries the ids the server keeps them under.
 */
public class InvoiceEditMapPacket extends InvoiceIQ {

    public static final String ACTION = "editinvoicemap";

    /**
     * Either id may be null; optAttribute then leaves that attribute out of the item tag.
     */
    private String invoiceSetId;
    private String addressId;
    private String title;
    private String recipients;
    private String phone;
    private String address;
    private String area;

    /**
     * Takes address before area, but getChildXml writes area before address, so the argument order
     * and the element order differ.
     */
    public InvoiceEditMapPacket(String invoiceSetId, String addressId, String title, String recipients, String phone,
                                String address, String area) {
        super(ACTION);
        setType(IQ.Type.set);
        this.invoiceSetId = invoiceSetId;
        this.addressId = addressId;
        this.title = title;
        this.recipients = recipients;
        this.phone = phone;
        this.address = address;
        this.area = area;
    }

    @Override
    protected String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement("item");
        xml.optAttribute("invoicesetid", invoiceSetId);
        xml.optAttribute("addressid", addressId);
        xml.rightAngleBracket();
        // Each optElement leaves out a null field, so passing only a title sends an item holding
        // just a title element.
        xml.optElement("title", title);
        xml.optElement("recipients", recipients);
        xml.optElement("phone", phone);
        xml.optElement("area", area);
        xml.optElement("address", address);
        xml.closeElement("item");
        return xml.toString();
    }

    public String getInvoiceSetId() {
        return invoiceSetId;
    }

    public void setInvoiceSetId(String invoiceSetId) {
        this.invoiceSetId = invoiceSetId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
