package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

import java.io.Serializable;

/**
 * A contact in a selection list. curId and orgId default to "" and checkType defaults to 0.
 */
public class SelectContactBean implements Serializable {

	private static final long serialVersionUID = 2633304148277736561L;
	/**
	 * 是否选中
	 */
	private boolean isChecked = false;
	/**
	 * 属于那个机构
	 */
	private String curId = "";
	/**
	 * 当前机构
	 */
	private String orgId = "";
	/**
	 * 联系人
	 */
	private PersonInfo personInfo;
	/**
	 * 选中的状态
	 */
	private int checkType = 0;
	/**
	 * 手机联系人（checkType 3、5）
	 */
	private PhoneContact phoneContact;
	/**
	 * 是否可选（已在会议中的成员不可选）
	 */
	private boolean enabled = true;

	public PhoneContact getPhoneContact() {
		return phoneContact;
	}

	public void setPhoneContact(PhoneContact phoneContact) {
		this.phoneContact = phoneContact;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public String getCurId() {
		return curId;
	}

	public void setCurId(String curId) {
		this.curId = curId;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * The pickers build probes from a jid alone (a meeting's members, a ticked tree node), a profile id alone
	 * (NodeListView) or a number alone (a meeting's phone members, check type 5): a person is told by the jid
	 * where both have one, else by the profile id; a phone-book entry by the phone book's contact where both
	 * have one, else by the number. A person and a phone-book entry differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof SelectContactBean) {
			SelectContactBean ret = (SelectContactBean) o;
			if (this.phoneContact != null || ret.phoneContact != null) {
				if (this.phoneContact == null || ret.phoneContact == null) {
					return false;
				}
				if (this.phoneContact.getContactId() != null && ret.phoneContact.getContactId() != null) {
					return this.phoneContact.equals(ret.phoneContact);
				}
				return this.phoneContact.getMobile() != null && this.phoneContact.getMobile().equals(ret.phoneContact.getMobile());
			}
			if (this.personInfo == null || ret.personInfo == null) {
				return false;
			}
			if (this.personInfo.getJid() != null && ret.personInfo.getJid() != null) {
				return this.personInfo.getJid().equals(ret.personInfo.getJid());
			}
			return this.personInfo.getProfileId() == ret.personInfo.getProfileId();
		}
		return false;
	}

	/** Equal beans may know a person by jid or by profile id only, so only the kind goes into the hash. */
	@Override
	public int hashCode() {
		return phoneContact != null ? 1 : personInfo != null ? 2 : System.identityHashCode(this);
	}

}
