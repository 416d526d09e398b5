/*
 * Meeting record extended with a URL, passwords and extension parameters. toString prints only the
 * ID, URL and parameters and leaves both passwords out.
 */
package com.torvodex.coreum.meeting;

import java.util.HashMap;

public class MeetingInfo extends MeetingRecord {
	public String meetingURL; //!< 会议地址
	public String password; //!< 密码
	public String hostPassword; //!< 主持人密码
	public HashMap<String,String> extParams; //!< 扩展参数


    @Override
	public String toString() {
		return "{"+idMeeting+","+meetingURL+","+extParams+"}";
	}

}
