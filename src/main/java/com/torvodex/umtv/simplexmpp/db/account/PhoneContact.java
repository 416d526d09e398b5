/*
 * Holds one phone-book contact as a plain bean: every persisted column has a field with a getter
 * and setter, and the full constructor fills them in declaration order, while a list of
 * PhoneContactRelation objects rides along outside the table. Equality and hashing depend on
 * contactId alone, so the row id, the name and every other field play no part when contacts are
 * compared or kept in hash collections.
 */
package com.torvodex.umtv.simplexmpp.db.account;

/**
 * Entity mapped to table "PHONE_CONTACT".
 */
public class PhoneContact implements java.io.Serializable {

    /**
     * Boxed Long, so it can be null, unlike the primitive date, flag, relation and sex, which read
     * 0 when never set, for example after the one-argument constructor.
     */
    private Long id;
    private String contactId;
    private String profileID;
    private String appName;
    private String name;
    private String nameSortKey1;
    private String nameSortKey2;
    private String mobile;
    private String avator;
    private String localAvator;
    private String company;
    private String job;
    private String address;
    private String emails;
    private long date;
    private int flag;
    private int relation;
    private int sex;

    // not persisted
    private java.util.List<PhoneContactRelation> phoneContactRelations;

    public PhoneContact() {
    }

    public PhoneContact(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned one-to-one in field order with no checks; phoneContactRelations is
     * not a parameter and stays null until setPhoneContactRelations is called.
     */
    public PhoneContact(Long id, String contactId, String profileID, String appName, String name, String nameSortKey1, String nameSortKey2, String mobile, String avator, String localAvator, String company, String job, String address, String emails, long date, int flag, int relation, int sex) {
        this.id = id;
        this.contactId = contactId;
        this.profileID = profileID;
        this.appName = appName;
        this.name = name;
        this.nameSortKey1 = nameSortKey1;
        this.nameSortKey2 = nameSortKey2;
        this.mobile = mobile;
        this.avator = avator;
        this.localAvator = localAvator;
        this.company = company;
        this.job = job;
        this.address = address;
        this.emails = emails;
        this.date = date;
        this.flag = flag;
        this.relation = relation;
        this.sex = sex;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * This value is the object's whole identity for equals and hashCode, so changing it makes the
     * contact equal to a different set of objects.
     */
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSortKey1() {
        return nameSortKey1;
    }

    public void setNameSortKey1(String nameSortKey1) {
        this.nameSortKey1 = nameSortKey1;
    }

    public String getNameSortKey2() {
        return nameSortKey2;
    }

    public void setNameSortKey2(String nameSortKey2) {
        this.nameSortKey2 = nameSortKey2;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getLocalAvator() {
        return localAvator;
    }

    public void setLocalAvator(String localAvator) {
        this.localAvator = localAvator;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * contact; it is null unless a list was set.
     */
    public java.util.List<PhoneContactRelation> getPhoneContactRelations() {
        return phoneContactRelations;
    }

    public void setPhoneContactRelations(java.util.List<PhoneContactRelation> phoneContactRelations) {
        this.phoneContactRelations = phoneContactRelations;
    }

    /** The phone book's contact id tells contacts apart (ContactLoader finds stored contacts by a probe holding only it). */
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and non-PhoneContact objects. Two contacts whose contactId are
        // both null compare equal. Because id is ignored, two rows with the same contactId but
        // different ids are equal.
        return o instanceof PhoneContact && java.util.Objects.equals(contactId, ((PhoneContact) o).contactId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only contactId, giving 0 when it is null; changing contactId
        // while the contact is in a HashSet or is a HashMap key leaves it filed under the old
        // hash, and lookups then miss it.
        return java.util.Objects.hashCode(contactId);
    }

}
