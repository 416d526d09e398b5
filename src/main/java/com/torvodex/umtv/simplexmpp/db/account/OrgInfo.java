/*
 * Models one organization record: a nullable Long key, many String descriptors, int codes and
 * switches, and a java.util.Date creation time. Values go in through the 33-argument constructor
 * or through individual setters and come out through getters, with nothing checked or computed.
 * One more flag, showCodeEdit, sits outside that constructor and is the only field with two
 * readers.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "ORG_INFO".
 */
public class OrgInfo implements java.io.Serializable {

    private Long id;
    private String orgId;
    private String name;
    private String abbrName;
    private String pyName;
    private String pyjcName;
    private String contact;
    private String email;
    private String industry;
    /**
     * type, scale, auth, agreeType and review are primitive ints with no range checks, so each
     * reads 0 after the no-arg or id-only constructor and otherwise returns whatever int was
     * stored.
     */
    private int type;
    private String logo;
    private int scale;
    private int auth;
    private int agreeType;
    private String description;
    private String webAddress;
    private String address;
    private int review;
    private String reason;
    private String nameTemplate;
    /**
     * enableCall, enableConf and enableNotice are ints, not booleans; nothing limits them to 0 or
     * 1, so any int set here comes back unchanged.
     */
    private int enableCall;
    private int enableConf;
    private int enableNotice;
    private String callOrgid;
    private String callOrgpwd;
    private String confOrgid;
    private String qrCode;
    private String keyCode;
    /**
     * vLegal, vName, vCode and vLicense have accessors with a capital V, such as getVLegal and
     * setVLegal, so anything that finds accessors by name must match that spelling.
     */
    private String vLegal;
    private String vName;
    private String vCode;
    private String vLicense;
    /**
     * Nullable; the no-arg and id-only constructors leave it null, and setCreateTime accepts null
     * too.
     */
    private java.util.Date createTime;

    // not persisted
    private boolean showCodeEdit;

    /**
     * Leaves every reference field null, every int at 0 and showCodeEdit false.
     */
    public OrgInfo() {
    }

    public OrgInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes all 33 persisted fields in declaration order but not showCodeEdit, so that flag starts
     * false on every construction path and changes only through setShowCodeEdit. Many neighbouring
     * parameters share a type, for example enableCall, enableConf and enableNotice are three ints
     * in a row, so a swapped argument compiles without notice.
     */
    public OrgInfo(Long id, String orgId, String name, String abbrName, String pyName, String pyjcName, String contact, String email, String industry, int type, String logo, int scale, int auth, int agreeType, String description, String webAddress, String address, int review, String reason, String nameTemplate, int enableCall, int enableConf, int enableNotice, String callOrgid, String callOrgpwd, String confOrgid, String qrCode, String keyCode, String vLegal, String vName, String vCode, String vLicense, java.util.Date createTime) {
        this.id = id;
        this.orgId = orgId;
        this.name = name;
        this.abbrName = abbrName;
        this.pyName = pyName;
        this.pyjcName = pyjcName;
        this.contact = contact;
        this.email = email;
        this.industry = industry;
        this.type = type;
        this.logo = logo;
        this.scale = scale;
        this.auth = auth;
        this.agreeType = agreeType;
        this.description = description;
        this.webAddress = webAddress;
        this.address = address;
        this.review = review;
        this.reason = reason;
        this.nameTemplate = nameTemplate;
        this.enableCall = enableCall;
        this.enableConf = enableConf;
        this.enableNotice = enableNotice;
        this.callOrgid = callOrgid;
        this.callOrgpwd = callOrgpwd;
        this.confOrgid = confOrgid;
        this.qrCode = qrCode;
        this.keyCode = keyCode;
        this.vLegal = vLegal;
        this.vName = vName;
        this.vCode = vCode;
        this.vLicense = vLicense;
        this.createTime = createTime;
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

    public String getPyName() {
        return pyName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public String getPyjcName() {
        return pyjcName;
    }

    public void setPyjcName(String pyjcName) {
        this.pyjcName = pyjcName;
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

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getAgreeType() {
        return agreeType;
    }

    public void setAgreeType(int agreeType) {
        this.agreeType = agreeType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNameTemplate() {
        return nameTemplate;
    }

    public void setNameTemplate(String nameTemplate) {
        this.nameTemplate = nameTemplate;
    }

    public int getEnableCall() {
        return enableCall;
    }

    public void setEnableCall(int enableCall) {
        this.enableCall = enableCall;
    }

    public int getEnableConf() {
        return enableConf;
    }

    public void setEnableConf(int enableConf) {
        this.enableConf = enableConf;
    }

    public int getEnableNotice() {
        return enableNotice;
    }

    public void setEnableNotice(int enableNotice) {
        this.enableNotice = enableNotice;
    }

    public String getCallOrgid() {
        return callOrgid;
    }

    public void setCallOrgid(String callOrgid) {
        this.callOrgid = callOrgid;
    }

    public String getCallOrgpwd() {
        return callOrgpwd;
    }

    public void setCallOrgpwd(String callOrgpwd) {
        this.callOrgpwd = callOrgpwd;
    }

    public String getConfOrgid() {
        return confOrgid;
    }

    public void setConfOrgid(String confOrgid) {
        this.confOrgid = confOrgid;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public String getVLegal() {
        return vLegal;
    }

    public void setVLegal(String vLegal) {
        this.vLegal = vLegal;
    }

    public String getVName() {
        return vName;
    }

    public void setVName(String vName) {
        this.vName = vName;
    }

    public String getVCode() {
        return vCode;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    public String getVLicense() {
        return vLicense;
    }

    public void setVLicense(String vLicense) {
        this.vLicense = vLicense;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Reads the same field as isShowCodeEdit; neither keeps a copy, so the two always agree.
     */
    public boolean getShowCodeEdit() {
        return showCodeEdit;
    }

    /**
     * The only way to change showCodeEdit once the object exists.
     */
    public void setShowCodeEdit(boolean showCodeEdit) {
        this.showCodeEdit = showCodeEdit;
    }

    /**
     * Boolean-style reader for showCodeEdit, returning exactly what getShowCodeEdit returns.
     */
    public boolean isShowCodeEdit() {
        return showCodeEdit;
    }

}
