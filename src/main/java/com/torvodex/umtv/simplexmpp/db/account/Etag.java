/*
 * Stores one string key and its string value as an ETAG row, with a boxed id that may be null.
 * Nothing enforces that a key appears only once.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ETAG".
 */
public class Etag implements java.io.Serializable {

    private Long id;
    private String key;
    private String value;

    public Etag() {
    }

    public Etag(Long id) {
        this.id = id;
    }

    /**
     * Either string may be null; no check is made.
     */
    public Etag(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
