/*
 * A BaseResponse for a phone contact sync reply, holding the contacts it returns along with the
 * sync type and the lastAnchor.
 */
package com.torvodex.umtv.simplexmpp.protocol.contact.response;

import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class SynPhoneContactResponse extends BaseResponse{

	/**
	 * Unlike SynFriendBeanResponse, this class defines no fullScale constant.
	 */
	public static final String ALERT = "synAlert";
	public static final String PART = "partScale";
	
	/**
	 * Starts empty, and the getter returns this same list for filling in place.
	 */
	private List<PhoneContact> synNewUpDatas = new ArrayList<PhoneContact>();
	private String synType;
	private String lastAnchor;
	
	
	public List<PhoneContact> getSynNewUpDatas() {
		return synNewUpDatas;
	}
	public void setSynNewUpDatas(List<PhoneContact> synNewUpDatas) {
		this.synNewUpDatas = synNewUpDatas;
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
