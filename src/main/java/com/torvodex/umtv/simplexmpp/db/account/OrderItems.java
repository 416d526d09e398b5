/*
 * Stores one order line as a nullable Long key plus four Strings, each read and written through a
 * plain accessor.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ORDER_ITEMS".
 */
public class OrderItems implements java.io.Serializable {

    private Long id;
    private String orderid;
    private String ordername;
    /**
     * Held as a String, so no arithmetic or format check happens here, and any numeric use needs
     * parsing by the reader.
     */
    private String generalfee;
    /**
     * Also a String, kept exactly as passed in, with no date parsing.
     */
    private String cdate;

    public OrderItems() {
    }

    public OrderItems(Long id) {
        this.id = id;
    }

    public OrderItems(Long id, String orderid, String ordername, String generalfee, String cdate) {
        this.id = id;
        this.orderid = orderid;
        this.ordername = ordername;
        this.generalfee = generalfee;
        this.cdate = cdate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrdername() {
        return ordername;
    }

    public void setOrdername(String ordername) {
        this.ordername = ordername;
    }

    public String getGeneralfee() {
        return generalfee;
    }

    public void setGeneralfee(String generalfee) {
        this.generalfee = generalfee;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

}
