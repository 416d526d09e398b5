/*
 * Reads an invoice reply in one pass. The action attribute chooses the packet, and at most one
 * typed local is set, which routes each later item tag to the right setters. A list reply adds one
 * Invoice per invoice tag, and a qryinvoicemap reply sends its child texts into a fresh Invoice.
 * The code and text attributes go on every packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.invoice.provider;

import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceEditMapPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceIQ;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceListPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceQryMapPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.response.InvoiceListResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an invoice reply into the packet of its action (the shapes are in each packet's
 * comment). The list reply's response goes to the InvoiceListPacket's item; reads up to the
 * closing ecommerce tag.
 */
public class InvoiceProvider extends IQProvider<InvoiceIQ> {

    @Override
    public InvoiceIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        String action = parser.getAttributeValue("", "action");
        // At most one of these four is non-null after the action check, and only that one is used
        // in the item branch.
        InvoiceQryMapPacket qryMap = null;
        InvoiceEditMapPacket editMap = null;
        InvoiceCreatePacket create = null;
        InvoiceListResponse list = null;
        InvoiceIQ iq;
        if (InvoiceQryMapPacket.ACTION.equals(action)) {
            iq = qryMap = new InvoiceQryMapPacket();
        } else if (InvoiceEditMapPacket.ACTION.equals(action)) {
            // Built with nulls as an empty holder; the ids are filled from the reply's item
            // attributes.
            iq = editMap = new InvoiceEditMapPacket(null, null, null, null, null, null, null);
        } else if (InvoiceCreatePacket.ACTION.equals(action)) {
            iq = create = new InvoiceCreatePacket(null, null, null);
        } else if (InvoiceListPacket.ACTION.equals(action)) {
            iq = new InvoiceListPacket(0, 0, null, null);
            list = new InvoiceListResponse();
            ((InvoiceListPacket) iq).setResponse(list);
        } else {
            iq = new InvoiceIQ(action);
        }
        // Read from the ecommerce tag itself before the loop, because next() moves the parser past
        // its attributes.
        iq.code = parser.getAttributeValue("", "code");
        iq.text = parser.getAttributeValue("", "text");
        // Non-null only after a qryinvoicemap item tag, so for other actions the fallback branch
        // below never reads text.
        Invoice invoice = null;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    if (qryMap != null) {
                        qryMap.setInvoicesetid(parser.getAttributeValue("", "invoicesetid"));
                        qryMap.setAddressid(parser.getAttributeValue("", "addressid"));
                        invoice = new Invoice();
                        qryMap.setInvoice(invoice);
                    } else if (editMap != null) {
                        editMap.setInvoiceSetId(parser.getAttributeValue("", "invoicesetid"));
                        editMap.setAddressId(parser.getAttributeValue("", "addressid"));
                    } else if (create != null) {
                        create.setInvoiceId(parser.getAttributeValue("", "invoiceid"));
                    } else if (list != null) {
                        list.setEtag(parser.getAttributeValue("", "etag"));
                        list.setMaxId(parser.getAttributeValue("", "maxid"));
                    }
                } else if ("invoice".equals(name) && list != null) {
                    // Each invoice tag becomes a new Invoice in the response list, in document
                    // order; any attribute missing from the tag is stored as null.
                    Invoice shown = new Invoice();
                    shown.setInvoiceId(parser.getAttributeValue("", "id"));
                    shown.setInvoiceTitle(parser.getAttributeValue("", "title"));
                    shown.setInvoiceTypeId(parser.getAttributeValue("", "typeid"));
                    shown.setInvoiceMoney(parser.getAttributeValue("", "money"));
                    shown.setRecipients(parser.getAttributeValue("", "recipients"));
                    shown.setPhone(parser.getAttributeValue("", "phone"));
                    shown.setArea(parser.getAttributeValue("", "area"));
                    shown.setAddress(parser.getAttributeValue("", "address"));
                    shown.setCreateDate(parser.getAttributeValue("", "createdate"));
                    // status is the only attribute converted to a number, through
                    // DataParseUtil.parseInt.
                    shown.setStatus(DataParseUtil.parseInt(parser.getAttributeValue("", "status")));
                    shown.setLogCompany(parser.getAttributeValue("", "logcompany"));
                    shown.setTrackingNo(parser.getAttributeValue("", "trackingno"));
                    list.getShowInvoices().add(shown);
                } else if (invoice != null) {
                    // Any other child under a qryinvoicemap item has its text consumed, and names
                    // other than the five below are read and dropped; for a title element holding
                    // ABC, the invoice title becomes ABC.
                    String value = parser.nextText();
                    if ("title".equals(name)) {
                        invoice.setInvoiceTitle(value);
                    } else if ("recipients".equals(name)) {
                        invoice.setRecipients(value);
                    } else if ("phone".equals(name)) {
                        invoice.setPhone(value);
                    } else if ("area".equals(name)) {
                        invoice.setArea(value);
                    } else if ("address".equals(name)) {
                        invoice.setAddress(value);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && InvoiceIQ.ELEMENT.equals(parser.getName())) {
                done = true;
            }
        }
        // Set only after the closing ecommerce tag is reached, so a list response with respState
        // set was read to the end.
        if (list != null) {
            list.setRespState(true);
        }
        return iq;
    }
}
