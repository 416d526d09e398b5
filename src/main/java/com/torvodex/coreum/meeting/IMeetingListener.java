/*
 * Callbacks the meeting layer uses to report login progress, meeting exit, reconnection,
 * replacement, kick-out, full member list updates, the auto-end countdown and meeting close.
 * Status and reason codes are the int constants declared beside each callback: login status values
 * 0 to 4 and exit reasons 0 to 2. The listener is registered through MeetingManager.setListener.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.meeting.member.MeetingMember;

import java.util.Vector;

public interface IMeetingListener {
	//注意此处状态与服务器真实状态异步，因此仅供参考
	//当登陆状态为idle时，耗时操作应该停止
	//当正在登陆时，应当显示登陆界面
	//当系统登陆成功时，应该先检查会议室状态。
	//当系统在登陆过程中停止时，应该恢复到初始状态。
	//CUM_LOGIN_STATUS_EMPTY属于空闲状态。
	final public static int CUM_LOGIN_STATUS_EMPTY = 0;   //!< 登陆:会议数据准备阶段
	final public static int CUM_LOGIN_STATUS_ING  = 1;   //!< 登陆:SDK登陆中
	final public static int CUM_LOGIN_STATUS_SUCCESS = 2;   //!< 登陆:客户端登陆成功
	final public static int CUM_LOGIN_STATUS_LOGOUING = 3;   //!< 停止:正从服务器中退出
	final public static int CUM_LOGIN_STATUS_STOPING = 4;   //!< 停止:正从SDK服务器中退出
	/**
	 * status is one of the CUM_LOGIN_STATUS values 0 to 4, reported for the meeting named by
	 * idMeeting.
	 */
	void onLoginStatus(String idMeeting,int status);
	
	//此处注意顺序，对于重入会议成功的场合，是先返回本地写者，再返回原会议。
	//用户在收到退出会议消息后，应该回到E_TERM_LOGIN_STATUS_EMPTY状态，等待主动登陆新会议的操作
	public final static int CUM_EXIT_REASON_OK = 0;   
	public final static int CUM_EXIT_REASON_OFFLINE = 1;   //!< 由于断网退出会议
	public final static int CUM_EXIT_REASON_REENTER_ERROR = 2;   //!< 由于重新入会异常退出会议
	/**
	 * reason takes a CUM_EXIT_REASON value: 0 normal, 1 network loss, 2 failed re-entry.
	 */
	void onExitMeeting(String meetingID, int reason);
	
	
	//机要断网重连成功时，重新入会。
	// 0 - 所有单独的会议中的操作。
	// 1 - 重新入直播房间
	void onReloginSuccess();
	
	
	//被手机强制切成互动终端
	//用户不在直播房间时
	void onBeenPhoneReplace(String phone);
	
	void onBeenReplace(String something);
	
	
	//拉人离会回调处理
	//当收到拉人离开会议消息时，将自辞去会议，并触发此回调
	//本回调将被调用多次，每次一个新成员被拉离，直到所有成员被拉离，将触发CTermMeetingSession::endMeeting
	void onBeenKickout(String meetingID);
	
	//通知客户端会中列表全量更新
	void onMemberUpdate(String idMeeting, Vector<MeetingMember> vecMember); 
	
	//会议超时关闭通知
	//wating有以下两个状态：
	//1--提示剩余时间已少于60分钟，询问用户是否不允许自动结束会议。本状态每20分钟更新一次。
	//2--最后倒计时30秒提示。(此处可以参考手机闹钟交互)
	void onConfirmAutoEnd(int waiting);
	
	//会议关闭通知（参会成员调用）
	//入口：该消息由服务器发送，配合事件通知/MeetingClosed出来；session调用
	//设计：
	//1.客户端界面会议结束提示功能暂不实现；
	//2.但可根据业务需要发起重连等操作。
	//3.SDK会保证session结束背景流程：磁盘数据清理，sql数据库操作，sdk关闭；
	void onMeetingClose(String idMeeting, String idTerminal, int reason);
	
	
}
