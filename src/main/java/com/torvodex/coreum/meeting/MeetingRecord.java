package com.torvodex.coreum.meeting;

/**
 * A meeting as the SDK records it. status is 0 ended, 1 running, 2 not started; relevance is the
 * own member's state in it (0 entering, 1 in, 2 leaving); role the own role; flag the change
 * (ModifyFlag "0" added, "1" changed, "2" deleted); resource the device it was held from.
 */
public class MeetingRecord {
	public String idMeeting; //!< 会议ID
	public String subject; //!< 主题
	public String creater; //!< 创建者
	public int startTime; //!< 开始时间（秒）
	public int endTime; //!< 结束时间（秒）
	public int status; //!< 会议状态
	public String tag; //!< 分组标签
	public String flag; //!< 增量标记
	public int memberCount; //!< 成员数
	public int relevance; //!< 自己在会议中的状态
	public String resource; //!< 设备资源
	public int role; //!< 自己的角色

	public String getIdMeeting() {
		return idMeeting;
	}

	public String getSubject() {
		return subject;
	}

	public String getCreater() {
		return creater;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getStatus() {
		return status;
	}

	public String getTag() {
		return tag;
	}
}
