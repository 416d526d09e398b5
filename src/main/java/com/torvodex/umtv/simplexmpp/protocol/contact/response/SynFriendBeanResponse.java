/*
 * A BaseResponse for a friend sync reply: friends to add, delete and modify, plus the sync type
 * and the lastAnchor.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.response;

import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class SynFriendBeanResponse extends BaseResponse{
	
	/**
	 * Possible synType values, though nothing here checks synType against them.
	 */
	public static final String ALERT = "synAlert";
	public static final String PART = "partScale";
	public static final String FULL = "fullScale";
	
	/**
	 * Each list starts empty rather than null, and the getters return the same list objects, so
	 * callers can fill them in place.
	 */
	private List<FriendBean> addDatas = new ArrayList<FriendBean>();
	private List<FriendBean> deleteDatas = new ArrayList<FriendBean>();
	private List<FriendBean> midifyDatas = new ArrayList<FriendBean>();
	private String synType;
	private String lastAnchor;
	
	
	public List<FriendBean> getAddDatas() {
		return addDatas;
	}
	public void setAddDatas(List<FriendBean> addDatas) {
		this.addDatas = addDatas;
	}
	public List<FriendBean> getDeleteDatas() {
		return deleteDatas;
	}
	public void setDeleteDatas(List<FriendBean> deleteDatas) {
		this.deleteDatas = deleteDatas;
	}
	public List<FriendBean> getMidifyDatas() {
		return midifyDatas;
	}
	public void setMidifyDatas(List<FriendBean> midifyDatas) {
		this.midifyDatas = midifyDatas;
	}
	public String getSynType() {
		return synType;
	}
	public void setSynType(String synType) {
		this.synType = synType;
	}
	public String getLastAnchor() {
		return lastAnchor;
	}
	public void setLastAnchor(String lastAnchor) {
		this.lastAnchor = lastAnchor;
	}
}
