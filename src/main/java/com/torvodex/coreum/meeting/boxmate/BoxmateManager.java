/*
 * Static native control of the boxmate server: start it on a port with a multicast address and
 * upload url, report whether a share started, set update info and live capture settings, request
 * screen frames and stop sharing. Events go to the IBoxmateListener passed to setListener. The
 * public static ints are stage codes and codes for why boxmate was left.
 */
package com.torvodex.coreum.meeting.boxmate;

public class BoxmateManager {

    /// @brief 模块
    public static int BMBSTAGE_MEETING = 0;                 ///< 会议
    public static int BMBSTAGE_MEETINGMGR = 1;              ///< 会议管理
    public static int BMBSTAGE_BUTT = 2;

    /// @brief 退出boxmate的原因
    public static int BMRSN_MEETING_OVER = 1;               ///< 会议结束
    public static int BMRSN_HEARTBEAT_FAIL = 2;             ///< 心跳超时
    public static int BMRSN_KICKOUT = 3;                    ///< 被踢出
    public static int BMRSN_CONNECTCODE_TIMEOUT = 0;        ///< 连接码超时
    /**
     * Demo-related reasons start at 0x10 (16), apart from the low meeting codes; BMRSN_BUTT, 0x12,
     * follows the last of them.
     */
    public static int BMRSN_ISNT_DEMO = 0x10;               ///< 没有正在演示
    public static int BMRSN_ALREADY_START = 0x11;           ///< 已经开始演示
    public static int BMRSN_BUTT = 0x12;


    public static native boolean startBoxmateServer(int port, String multicastAddress, String uploadUrl);

    public static native void stopBoxmateServer();

    public static native void startShareSuccess(String connectToken);

    public static native void startShareFail(int reason);

    public static native void setUpdateInfo(String remoteUrl, String version, String uploadUrl);

    public static native void liveConfig(boolean enable, int fps, int quality, int keyInterval);

    public static native void requestScreen(long handle, boolean immediately);

    public static native void requestLastFrame();

    public static native void stopScreenShare();

    public static native void setListener(IBoxmateListener roid);

}
