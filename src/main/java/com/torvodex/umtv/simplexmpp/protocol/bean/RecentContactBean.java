/*
 * Wraps one recent-contact entry: a type code with one slot for a person and one for a group, each
 * set separately.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

/**
 * A recent conversation partner: type 0 is a person (personInfo), 1 a group (groupInfo).
 */
public class RecentContactBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type is 0 when it is never set. Nothing here ties it to the slot that is filled, so the two
	 * match only if the caller sets both.
	 */
	private int type;
	private PersonInfo personInfo;
	private GroupInfo groupInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}
}
