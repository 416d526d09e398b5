/*
 * Holds the data of one order, its fees, pay status, ids, dates, product, amount and timeout,
 * behind plain getters and setters, and defines identity by order id alone. Since equals and
 * hashCode read only orderId, two beans with different fees or status but the same id count as one
 * order in a set or as a map key.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * removing a field changes that value, and streams written with the old shape no longer read back.
 */
public class OrderBean implements Serializable {

    /**
     * 总金额
     */
    private float totalFee;
    /**
     * 订单当前支付状态
     */
    private int payStatus;
    /**
     * 订单ID
     */
    private String orderId;
    /**
     * 订单名称
     */
    private String orderName;
    /**
     * 订单详情
     */
    private String orderDetail;
    /**
     * 订单的HTML内容
     */
    private String orderContent;
    /**
     * 支付时金额
     */
    private float generalFee;
    /**
     * 创建订单的日期时间
     */
    private String createDate;
    /**
     * 机构etag
     */
    private String etag;
    /**
     * 产品信息
     */
    private ProductBean product;
    /**
     * 产品数量
     */
    private int amount;
    /**
     * 支付方式id
     */
    private String payTypeId;
    /**
     * 订单类型
     */
    private String orderType;
    /**
     * 开通日期
     */
    private String payDate;
    /**
     * 当前时间
     */
    private String currentDate;

    /**
     * 订单超时时间
     */
    private int orderTimeout;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(String orderDetail) {
        this.orderDetail = orderDetail;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public float getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(float totalFee) {
        this.totalFee = totalFee;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public float getGeneralFee() {
        return generalFee;
    }

    public void setGeneralFee(float generalFee) {
        this.generalFee = generalFee;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public ProductBean getProduct() {
        return product;
    }

    /**
     * Stores the given ProductBean reference itself, so changes made to that product later show
     * through getProduct.
     */
    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public int getOrderTimeout() {
        return orderTimeout;
    }

    public void setOrderTimeout(int orderTimeout) {
        this.orderTimeout = orderTimeout;
    }

    /**
     * Two OrderBeans are equal when their order ids match by String.equals, and every other field
     * is ignored. A null argument or one of another type falls to Object.equals, which for any
     * object other than this gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof OrderBean) {
            OrderBean ret = (OrderBean) o;
            // The receiver's orderId is the one dereferenced, so it must be set before this bean
            // is compared; if only the other bean's id is null, the result is false.
            return this.getOrderId().equals(ret.getOrderId());
        }
        return super.equals(o);
    }

    /**
     * Based on the order id only, matching equals.
     */
    @Override
    public int hashCode() {
        // A null id maps to 0; for example, two orders with id "A1" both hash to "A1".hashCode()
        // whatever their fees or status.
        return orderId != null ? orderId.hashCode() : 0;
    }

}
