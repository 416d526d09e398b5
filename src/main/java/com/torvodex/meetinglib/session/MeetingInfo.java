/*
 * Carries one meeting's details to the app as a plain bean: each setter stores its argument
 * unchanged and each getter returns it, with no checks or defaults, so a field never set stays
 * null or 0. Status, own state and role are held as MeetingSets types rather than the SDK's
 * integer codes. Being Serializable, an instance can be passed wherever Java serialization is
 * used.
 */
package com.torvodex.meetinglib.session;

import com.torvodex.meetinglib.MeetingSets;

/**
 * A meeting as the meeting layer hands it to the app, converted from the SDK's MeetingRecord
 * (MeetingHelper2.convertRecord). Times are in seconds.
 */
public class MeetingInfo implements java.io.Serializable {
	private String idMeeting; //!< 会议ID
	private String subject; //!< 主题
	private String creater; //!< 创建者jid
	private int startTime; //!< 开始时间（秒）
	private int endTime; //!< 结束时间（秒）
	private MeetingSets.Status status; //!< 会议状态
	private String tag; //!< 分组标签
	/**
	 * Both this and flag describe the change since the last query: this one is the typed form,
	 * flag the SDK's string as received; setting one does not update the other.
	 */
	private MeetingSets.IncrementTag incrementTag; //!< 相对上次查询的增量
	private int memberCount; //!< 成员数
	private MeetingSets.MStatus mstatus; //!< 自己在会议中的状态
	/**
	 * Unlike the other fields this one is public, so it can be read or written directly as well as
	 * through getResource and setResource.
	 */
	public String resource; //!< 发起的设备资源
	private String flag; //!< SDK增量标记
	private MeetingSets.Role role; //!< 自己的角色

	public String getIdMeeting() {
		return idMeeting;
	}

	public void setIdMeeting(String idMeeting) {
		this.idMeeting = idMeeting;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public MeetingSets.Status getStatus() {
		return status;
	}

	public void setStatus(MeetingSets.Status status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public MeetingSets.IncrementTag getIncrementTag() {
		return incrementTag;
	}

	public void setIncrementTag(MeetingSets.IncrementTag incrementTag) {
		this.incrementTag = incrementTag;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public MeetingSets.MStatus getMstatus() {
		return mstatus;
	}

	public void setMstatus(MeetingSets.MStatus mstatus) {
		this.mstatus = mstatus;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public MeetingSets.Role getRole() {
		return role;
	}

	public void setRole(MeetingSets.Role role) {
		this.role = role;
	}

	@Override
	public String toString() {
		// Leaves out tag, start and end time, flag and role; the MeetingSets fields print through
		// their own toString, and any null field prints as "null".
		return "{" + idMeeting + "," + subject + "," + creater + "," + status + "," + mstatus + "," + memberCount + "," + resource + "," + incrementTag + "}";
	}
}
