/*
 * Holds a code with a sign string and an expiry date as a plain bean; nothing here checks the date
 * against the clock.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "VALID_CODE_ENTITY".
 */
public class ValidCodeEntity implements java.io.Serializable {

    private Long id;
    private String sign;
    private String validCode;
    /**
     * The Date is shared by reference through getExpireTime and setExpireTime, so changing the
     * returned object moves this entity's expiry.
     */
    private java.util.Date expireTime;

    public ValidCodeEntity() {
    }

    public ValidCodeEntity(Long id) {
        this.id = id;
    }

    public ValidCodeEntity(Long id, String sign, String validCode, java.util.Date expireTime) {
        this.id = id;
        this.sign = sign;
        this.validCode = validCode;
        this.expireTime = expireTime;
    }

    /**
     * Sets only validCode and expireTime, leaving id and sign null.
     */
    public ValidCodeEntity(String validCode, java.util.Date expireTime) {
        this.validCode = validCode;
        this.expireTime = expireTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public java.util.Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(java.util.Date expireTime) {
        this.expireTime = expireTime;
    }

}
