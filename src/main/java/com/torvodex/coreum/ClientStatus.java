/*
 * Holds one client's meeting and live-link state. The package-private constructor sets role to 0,
 * and toString prints all five fields in braces.
 */
package com.torvodex.coreum;

public class ClientStatus {
	
	ClientStatus(){
		role = 0;
	}
	
	public String idMeeting; //!< 会议ID
	public byte role;        //!< 等待连麦
	public String resource;  //!< 绑定的资源ID
	public String idLive;    //!< 正在连麦的ID
	public int liveType;     //!< 正在连麦类型
	
	public String toString() {
		return "{"+idMeeting+","+role+","+resource+","+idLive+","+liveType+"}";
	}
}
