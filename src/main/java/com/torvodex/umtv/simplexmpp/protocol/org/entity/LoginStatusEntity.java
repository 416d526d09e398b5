/*
 * A serializable record of one user's organisation login: the profile id, which kind of login
 * succeeded, three counts (organisations administered, groups applied to, groups joined) and the
 * administered organisations as one string. Every member is a plain getter or setter, so nothing
 * here checks the values.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.entity;

import java.io.Serializable;

public class LoginStatusEntity implements Serializable{
	/**
	 * Fixed so a serialized copy stays readable while the fields keep their names and types.
	 */
	private static final long serialVersionUID = 1536370472558714701L;
	private String profileId;
	/**
	 * 1，为管理员登录成功。2、为普通用户登录成功
	 */
	private int loginStatus;
	/**
	 * 展示管理机构的个数
	 */
	private int adminCount;
	/**
	 * 是自己申请加入群的个数
	 */
	private int applyCount;
	/**
	 * 是已经加入的群个数
	 */
	private int joinCount;
	/**
	 * 管理机构j1=1&j2=2
	 */
	private String adminOrg;
	
	
	
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public int getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
	public int getAdminCount() {
		return adminCount;
	}
	public void setAdminCount(int adminCount) {
		this.adminCount = adminCount;
	}
	public int getApplyCount() {
		return applyCount;
	}
	public void setApplyCount(int applyCount) {
		this.applyCount = applyCount;
	}
	public int getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}
	public String getAdminOrg() {
		return adminOrg;
	}
	public void setAdminOrg(String adminOrg) {
		this.adminOrg = adminOrg;
	}
	
	
	
}
