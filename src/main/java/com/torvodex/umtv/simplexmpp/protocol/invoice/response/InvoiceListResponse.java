package com.torvodex.umtv.simplexmpp.protocol.invoice.response;

import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the invoice list, its etag and the newest creation date (the next refresh asks from
 * it).
 */
public class InvoiceListResponse extends BaseResponse {

    private String etag;
    private String maxId;
    private List<Invoice> showInvoices = new ArrayList<>();

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public List<Invoice> getShowInvoices() {
        return showInvoices;
    }
}
