/*
 * Groups one call-search hit, which may carry a call record, a phone contact, a person's profile
 * or any mix of them, with an int type, all through plain accessors; Java serialization succeeds
 * only if each non-null field's class is serializable too.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.Record;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

import java.io.Serializable;

public class CallSearchBean implements Serializable{
    private CallRecordBean callRecordBean;
    private PhoneContact phoneContact;
    private PersonInfo personInfo;
    /**
     * Starts at 0 and changes only through setType; nothing in this class gives its values a
     * meaning.
     */
    private int type = 0;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public CallRecordBean getCallRecordBean() {
        return callRecordBean;
    }

    public void setCallRecordBean(CallRecordBean callRecordBean) {
        this.callRecordBean = callRecordBean;
    }

    public PhoneContact getPhoneContact() {
        return phoneContact;
    }

    public void setPhoneContact(PhoneContact phoneContact) {
        this.phoneContact = phoneContact;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }
}
