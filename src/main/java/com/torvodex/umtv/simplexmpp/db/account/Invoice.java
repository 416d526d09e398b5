/*
 * Carries one INVOICE row of thirteen stored values plus a list the constructors do not take.
 * Money, dates and contact details are all Strings, stored and returned unchanged; the only
 * numeric field besides id is status.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "INVOICE".
 */
public class Invoice implements java.io.Serializable {

    private Long id;
    private String invoiceId;
    private String invoiceTitle;
    private String invoiceTypeId;
    /**
     * Kept as text, so sums or comparisons need parsing first; nothing here checks the format.
     */
    private String invoiceMoney;
    private String recipients;
    private String phone;
    private String area;
    private String address;
    /**
     * Also text; nothing here parses or orders it.
     */
    private String createDate;
    /**
     * A primitive int, 0 until set; no range is enforced.
     */
    private int status;
    /**
     * logCompany and trackingNo may stay null, and nothing here ties them to status.
     */
    private String logCompany;
    private String trackingNo;

    // not persisted
    private java.util.List<OrderItems> orderBeans;

    public Invoice() {
    }

    public Invoice(Long id) {
        this.id = id;
    }

    /**
     * Fills the thirteen stored values. orderBeans is not a parameter and stays null, so
     * getOrderBeans returns null until a setter runs.
     */
    public Invoice(Long id, String invoiceId, String invoiceTitle, String invoiceTypeId, String invoiceMoney, String recipients, String phone, String area, String address, String createDate, int status, String logCompany, String trackingNo) {
        this.id = id;
        this.invoiceId = invoiceId;
        this.invoiceTitle = invoiceTitle;
        this.invoiceTypeId = invoiceTypeId;
        this.invoiceMoney = invoiceMoney;
        this.recipients = recipients;
        this.phone = phone;
        this.area = area;
        this.address = address;
        this.createDate = createDate;
        this.status = status;
        this.logCompany = logCompany;
        this.trackingNo = trackingNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceTypeId() {
        return invoiceTypeId;
    }

    public void setInvoiceTypeId(String invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public String getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(String invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogCompany() {
        return logCompany;
    }

    public void setLogCompany(String logCompany) {
        this.logCompany = logCompany;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so edits made through it change
     * this entity.
     */
    public java.util.List<OrderItems> getOrderBeans() {
        return orderBeans;
    }

    public void setOrderBeans(java.util.List<OrderItems> orderBeans) {
        this.orderBeans = orderBeans;
    }

    /**
     * A second name for setOrderBeans: both write the same field, so either call replaces the list
     * the other one set.
     */
    public void setOrderBeens(java.util.List<OrderItems> orderBeans) {
        this.orderBeans = orderBeans;
    }

}
