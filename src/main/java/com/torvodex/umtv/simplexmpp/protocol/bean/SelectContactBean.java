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

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof SelectContactBean) {
			SelectContactBean ret = (SelectContactBean) o;
			if (this.phoneContact != null && ret.phoneContact != null) {
				// phone-book entries have no profile: their contacts tell them apart
				return this.phoneContact.equals(ret.phoneContact);
			}
			// Otherwise equality uses only the profile id. Both beans need personInfo set, or this throws
			// NullPointerException. Check state and org ids are ignored.
			if (this.getPersonInfo().getProfileId() != ret.getPersonInfo().getProfileId()) {
				return false;
			} else {
				return true;
			}
		}
		return super.equals(o);
	}

}
