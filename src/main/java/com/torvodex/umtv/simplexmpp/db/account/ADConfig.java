/*
 * Plain serializable entity holding one advertisement row: a nullable Long id, an integer sort
 * position, an integer picture id, and two nullable strings for an ad URL and a forward URL.
 * ADConfigDao maps each field to a column of the ADCONFIG table. It builds instances from rows
 * through the five-argument constructor and writes them back through the getters.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import java.io.Serializable;

public class ADConfig implements Serializable{
    private static final long serialVersionUID = -2587923156938447638L;
    /**
     * Null until the row is stored: ADConfigDao leaves a null id unbound so the AUTOINCREMENT
     * column chooses one, then copies the new row id back in through setId.
     */
    private Long id;
    private int sortIndex;
    private int adPicId;
    private String adUrl;
    private String forwardUrl;

    public ADConfig() {
    }

    public ADConfig(Long id) {
        this.id = id;
    }

    public ADConfig(Long id, int sortIndex, int adPicId, String adUrl, String forwardUrl) {
        this.id = id;
        this.sortIndex = sortIndex;
        this.adPicId = adPicId;
        this.adUrl = adUrl;
        this.forwardUrl = forwardUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getAdPicId() {
        return adPicId;
    }

    public void setAdPicId(int adPicId) {
        this.adPicId = adPicId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

}
