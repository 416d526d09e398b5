/*
 * Plain holder for the share-session details handed to IScreenShareListener.onStart. It carries a
 * proxy address, a key, sharer and controller ids, a state byte and two permission flags. The
 * getters and setters do no validation, so null strings and any byte value for state are stored as
 * given. Nothing here ties state to named constants; its meaning comes from whoever fills the
 * object.
 */
package com.torvodex.coreum.meeting.screenshare;

/**
 * 内部封装了共享基本信息、权限信息
 *
 */
public class ScreenShareInfo {
	private String scrSviceProxy;                         //代理地址
	private String authKey;                               //授权key
	private boolean allowCtrlReq;                         //默认用户可否申请控制权
	private byte state;
	private String sharer;                                //共享会话发起人id
	private String controller;                            //共享控制人id
	private boolean allowOtherMark;                       //默认用户可否使用文字标注
	
	/**
	 * Fields begin at Java defaults: null strings, false flags, state 0. Until they are set,
	 * toString prints "null" for the strings.
	 */
	public ScreenShareInfo() {
		super();
	}
	public String getScrSviceProxy() {
		return scrSviceProxy;
	}
	public void setScrSviceProxy(String scrSviceProxy) {
		this.scrSviceProxy = scrSviceProxy;
	}
	public String getAuthKey() {
		return authKey;
	}
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
	public boolean isAllowCtrlReq() {
		return allowCtrlReq;
	}
	public void setAllowCtrlReq(boolean allowCtrlReq) {
		this.allowCtrlReq = allowCtrlReq;
	}
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public String getSharer() {
		return sharer;
	}
	public void setSharer(String sharer) {
		this.sharer = sharer;
	}
	public String getController() {
		return controller;
	}
	public void setController(String controller) {
		this.controller = controller;
	}
	public boolean isAllowOtherMark() {
		return allowOtherMark;
	}
	public void setAllowOtherMark(boolean allowOtherMark) {
		this.allowOtherMark = allowOtherMark;
	}
	@Override
	public String toString() {
		return "ScreenShareInfo{" +
				"scrSviceProxy='" + scrSviceProxy + '\'' +
				", authKey='" + authKey + '\'' +
				", allowCtrlReq=" + allowCtrlReq +
				", state=" + state +
				", sharer='" + sharer + '\'' +
				", controller='" + controller + '\'' +
				", allowOtherMark=" + allowOtherMark +
				'}';
	}
}
