package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ORG_INFO".
 */
public class OrgInfo implements java.io.Serializable {

    private Long id;
    private String orgId;
    private String name;
    private String abbrName;
    private String contact;
    private String email;
    private String industry;
    private int type;
    private String logo;
    private String scale;
    private String auth;
    private String agreeType;

    // not persisted
    private boolean showCodeEdit;

    public OrgInfo() {
    }

    public OrgInfo(Long id) {
        this.id = id;
    }

    public OrgInfo(Long id, String orgId, String name, String abbrName, String contact, String email, String industry, int type, String logo, String scale, String auth, String agreeType) {
        this.id = id;
        this.orgId = orgId;
        this.name = name;
        this.abbrName = abbrName;
        this.contact = contact;
        this.email = email;
        this.industry = industry;
        this.type = type;
        this.logo = logo;
        this.scale = scale;
        this.auth = auth;
        this.agreeType = agreeType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbrName() {
        return abbrName;
    }

    public void setAbbrName(String abbrName) {
        this.abbrName = abbrName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAgreeType() {
        return agreeType;
    }

    public void setAgreeType(String agreeType) {
        this.agreeType = agreeType;
    }

    public boolean getShowCodeEdit() {
        return showCodeEdit;
    }

    public void setShowCodeEdit(boolean showCodeEdit) {
        this.showCodeEdit = showCodeEdit;
    }

    public boolean isShowCodeEdit() {
        return showCodeEdit;
    }

}
