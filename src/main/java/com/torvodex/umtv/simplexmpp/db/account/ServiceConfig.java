/*
 * Describes one configured service as a plain bean: its id and name, two URL strings, a remark, a
 * sort index and an update flag, each with a getter and setter and no logic.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "SERVICE_CONFIG".
 */
public class ServiceConfig implements java.io.Serializable {

    private Long id;
    private String serviceID;
    private String serviceName;
    private String iconUrl;
    private String forwardUrl;
    private String remark;
    /**
     * Primitive int that reads 0 when unset, so every instance built with the no-argument or
     * id-only constructor has sort index 0.
     */
    private int sortIndex;
    /**
     * Primitive boolean that defaults to false; it is read through getUpdate, not isUpdate.
     */
    private boolean update;

    public ServiceConfig() {
    }

    public ServiceConfig(Long id) {
        this.id = id;
    }

    /**
     * Each argument is copied into the field of the same name with no validation; the URLs are
     * kept as plain strings and are not parsed here.
     */
    public ServiceConfig(Long id, String serviceID, String serviceName, String iconUrl, String forwardUrl, String remark, int sortIndex, boolean update) {
        this.id = id;
        this.serviceID = serviceID;
        this.serviceName = serviceName;
        this.iconUrl = iconUrl;
        this.forwardUrl = forwardUrl;
        this.remark = remark;
        this.sortIndex = sortIndex;
        this.update = update;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

}
