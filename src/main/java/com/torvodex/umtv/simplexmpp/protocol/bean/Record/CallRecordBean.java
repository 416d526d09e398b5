/*
 * Holds one call-record row for display: the other party's name, number, sex and avatar, the time
 * and duration, a state code, an etag, a fold count and two name sort keys. All of them are set
 * and read through plain accessors, with no checks.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.Record;

/**
 * One call record row; alike counts the equal rows folded into it.
 */
public class CallRecordBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String headUrl;
	private int sex;
	/**
	 * time is kept as a String, so comparing two records by it compares text, not instants.
	 */
	private String time;
	private int duration;
	private int state;
	private String etag;
	/**
	 * alike is 0 in a bean that never had setAlike called, the same as a row with nothing folded
	 * into it.
	 */
	private int alike;
	/**
	 * Neither sort key is derived from name here. They stay as the last setter left them, even
	 * after setName changes the name.
	 */
	private String nameSortKey1;
	private String nameSortKey2;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public int getAlike() {
		return alike;
	}

	public void setAlike(int alike) {
		this.alike = alike;
	}

	public String getNameSortKey1() {
		return nameSortKey1;
	}

	public void setNameSortKey1(String nameSortKey1) {
		this.nameSortKey1 = nameSortKey1;
	}

	public String getNameSortKey2() {
		return nameSortKey2;
	}

	public void setNameSortKey2(String nameSortKey2) {
		this.nameSortKey2 = nameSortKey2;
	}
}
