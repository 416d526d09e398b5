/*
 * Meeting and client error codes, numbered in declaration order: each constant takes the current
 * offset and then increments it. So NoError is 0, UnkownError 1, SDKLoginFailure 7 and
 * InitialMeetingSDKError 35. Moving or inserting a line renumbers every constant after it, which
 * changes the numbers any caller compares against.
 */
package com.torvodex.coreum;

public class CUMError {
	/**
	 * Counter shared by all the initializers below. Static initializers run top to bottom, so once
	 * the class is loaded it holds 36, one past the last code.
	 */
	static int offset = 0;

	/**
	 * These values are computed when the class loads, so the fields are not compile-time
	 * constants. They cannot be switch case labels, and other classes read them at run time
	 * instead of inlining them.
	 */
	public static final int NoError = offset++;

	public static final int UnkownError = offset++;
	public static final int SendTimeoutError = offset++;               //消息发送超时

	public static final int ResponseTimeout = offset++;              //收不到应答
	public static final int UnkownResponse = offset++;

    public static final int GetMeetingInfoError = offset++;         //查询会议信息失败
    public static final int MeetingOver = offset++;                  //会议已经结束
	public static final int SDKLoginFailure = offset++;             //请求会议SDK登陆失败
	public static final int SDKCallError = offset++;                //调用SDK操作失败
	public static final int SendIQFailure = offset++;               //请求发送失败
	public static final int ChangeStatusFailure = offset++;         //请求状态变更失败
	public static final int CreateMeetingFailure = offset++;        //创建新会议失败
	public static final int ServerAtMeeting = offset++;             //服务器在会议中
	public static final int CreateWhiteDataFailure = offset++;      //创建会中正常失败

	public static final int WaitRemoteUserTimeout = offset++;      //等待被叫超时
	public static final int RemoteUserReject = offset++;      //被叫拒绝
	public static final int SignError = offset++;      //签名失败
	public static final int CompressError = offset++;      //压缩失败
	public static final int UncompressError = offset++;      //解压失败
	public static final int TransmitError = offset++;      //文件传输错误
	public static final int TransmitTimeout = offset++;      //文件传输超时
	public static final int TaskIsRunning = offset++;      //任务已经在运行
	public static final int TaskIsCanceled = offset++;      //任务已取消
	public static final int IsDemonstrating = offset++;      //有人正在共享
	public static final int ApplyDemoFailure = offset++; //!< 申请权限失败，其他人在共享
	public static final int RejectApply = offset++;      //!< 拒绝了权限申请
	public static final int OtherTerminalAtMeeting = offset++;      //!< 其他终端在会议中
	public static final int PhoneAtMeeting = offset++;      //!< 电话在会议中
    public static final int NoPermission = offset++;      //!< 操作权限受限
    public static final int GetRoleError = offset++;      //!< 获取Role参数错误
    public static final int CreateDirectoryError = offset++;      //!< 创建文件夹失败
    public static final int CreateFileError = offset++;      //!< 创建文件失败
    public static final int OpenFileError = offset++;         //!< 打开文件失败
	public static final int ForbidHostSwitchToTelephone = offset++;         //!< 主持人不能主动切向话机
	public static final int TelephoneNumberError = offset++;         //< 话机号码错误
    /**
     * Last code, 35; a constant appended after it would get 36.
     */
    public static final int InitialMeetingSDKError = offset++;
}
