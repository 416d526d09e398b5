package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

import java.io.Serializable;

/**
 * A friend or a phone contact offered in the call pickers, with its checked state. Members sort
 * by their name sort key (pinyin), as the contact lists do.
 */
public class SelectMember implements Serializable, Comparable<SelectMember> {

	private static final long serialVersionUID = 1L;

	private FriendBean friendBean;
	private PhoneContact phoneContact;
	private boolean checked;

	public SelectMember(FriendBean friendBean) {
		this.friendBean = friendBean;
	}

	public SelectMember(PhoneContact phoneContact) {
		this.phoneContact = phoneContact;
	}

	public FriendBean getFriendBean() {
		return friendBean;
	}

	public PhoneContact getPhoneContact() {
		return phoneContact;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private String getSortKey() {
		String key = null;
		if (friendBean != null) {
			key = friendBean.getNameSortKey1();
		} else if (phoneContact != null) {
			key = phoneContact.getNameSortKey1();
		}
		return key == null ? "" : key;
	}

	@Override
	public int compareTo(SelectMember another) {
		return getSortKey().compareTo(another.getSortKey());
	}
}
