/*
 * Builds one organisation-tree node from either a department or a member record. The constructor
 * fixes the type code and takes the id from the record. The parent, name, avatar, expanded state
 * and person are filled in afterwards through setters.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.io.Serializable;

/**
 * A node of the organisation tree in the call picker: a department (type 1, expandable) or a
 * member (type 0), at a depth level, under the department parentId.
 */
public class TreeNodeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	private int type;
	private String id;
	private String parentId;
	private String name;
	private String avatar;
	private boolean expanded;
	private PersonInfo personInfo;

	/**
	 * Only the department's id is copied, as text: a department id of 12 gives id "12". parentId,
	 * name and avatar stay null until they are set, and a null departmentInfo throws when its id
	 * is read.
	 */
	public TreeNodeData(int level, DepartmentInfo departmentInfo) {
		this.level = level;
		this.type = 1;
		this.id = String.valueOf(departmentInfo.getDepartmentId());
	}

	/**
	 * The member's id is copied as text in the same way. personInfo is not set here, so it stays
	 * null until setPersonInfo is called.
	 */
	public TreeNodeData(int level, OrgMembDept orgMembDept) {
		this.level = level;
		this.type = 0;
		this.id = String.valueOf(orgMembDept.getMemberId());
	}

	/**
	 * level and type have no setters, so a node keeps the depth and kind it was built with.
	 */
	public int getLevel() {
		return level;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public PersonInfo getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		this.personInfo = personInfo;
	}
}
