/*
 * Pairs a nullable Long key with a String uid and an int uidType; the accessors only read and
 * write these three fields.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "OPERATION_RECORD".
 */
public class OperationRecord implements java.io.Serializable {

    private Long id;
    private String uid;
    /**
     * Primitive, so it is 0 after the no-arg or id-only constructor until setUidType or the full
     * constructor sets it.
     */
    private int uidType;

    public OperationRecord() {
    }

    public OperationRecord(Long id) {
        this.id = id;
    }

    public OperationRecord(Long id, String uid, int uidType) {
        this.id = id;
        this.uid = uid;
        this.uidType = uidType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUidType() {
        return uidType;
    }

    public void setUidType(int uidType) {
        this.uidType = uidType;
    }

}
