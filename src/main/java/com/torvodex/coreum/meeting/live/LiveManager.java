package com.torvodex.coreum.meeting.live;

import com.torvodex.coreum.meeting.OnResult;

import java.util.Vector;

/**
 * 功能说明：
 * 1.直播。对于主讲人，“直播”是把自己当前的屏幕分享给直播服务器。对于一般人员，“直播”只是从直播服务器取流，并无上传。主讲人在讲座期间可以停止直播而进行其它活动（如调整文档位置，给其它人录像等）。
 * 2.桌面直播。把自己桌面上的内容分享给会议中的其它成员。此操作无需调用“直播”即可实现双流分享。
 * <p/>
 * LiveManager::configure主要配置：
 * 1、配置直播方（Flash/Windows Media）
 * 2、配置直播号。用于设置t3默认的直播号，以利于记忆
 * 3、配置直播音画品质
 * <p/>
 * 左/右按钮实现的功能：
 * 1.左键。当自己不是直播方时，显示“解除直播屏幕保护”；当自己已直播时，显示“停止直播”
 * 2.右键。当存在直播方时，显示“跟随视频”；当没有直播方时，显示“主席申请直播权”
 * <p/>
 * 新的直播逻辑一下子有点复杂，其中有行政设置和登录后被赋予直播权两种途径获得直播权。并且存在“在线是否有影响”、“是否持有直播权”、“离线时的直播到底是否真正停止”等等。
 * 应用程序的处理策略如下：
 * 1.直播状态的二级状态机：“本地接收流状态”和“发送视频状态”。
 * 2.主讲按钮有“在线清空直播权”（如我们不是离线再登录）、“开始/停止直播”两个按钮，所能操作的按钮对应它们的状态：受自己登录的影响（为一级状态；因为没有登录，不可能开始/停止直播），受直播方的影响（为二级状态）。
 * 2.1 因为“在线清空直播权”的操作是广播给所有客户端的，所以所有客户端都会因为“当前直播权”的状态变化而变化。
 * 2.2 “开始/停止直播”的操作是通知服务器只收到自己的码流，所以只有在当前直播方时才可能需要执行“停止直播”操作。
 * 3.显示“禁止鼠标操作”：1)主席已申请他人直播；2)自己申请并获得直播权，且还没有放弃直播权
 * <p/>
 * 上述分析存在明显的冗余（任务）状态，如开始/停止按钮与是否自己申请并获得直播权，是否主席已申请他人直播具备冗余性、进度条状态与实际状态的变化等等。但在状态变化场合会一致。
 *
 */
public class LiveManager {

    /**
     * Callbacks for queryLiveStatus.
     */
    public interface OnQueryLiveStatusResult {
        /**
         * The failure also carries liveId, so a caller can tell which query failed.
         */
        void onFailure(int errCode, String liveId);

        /**
         * @param liveId 直播ID
         * @param jid    主讲方
         * @param status 直播状态
         */
        void onSuccess(String liveId, String jid, int status);
    }

    // 录像、直播状态。0直播中1已结束2暂停
    public static final int LIVE_STATUS_END     = 1;
    /**
     * Status codes: 0 live, 1 ended, 2 paused.
     */
    public static final int LIVE_STATUS_PAUSE   = 2;
    public static final int LIVE_STATUS_START   = 0;
    /**
     * Types 1 and 2 match the type values given to ILiveListener.onLiveStart.
     */
    public static final int LIVE_TYPE_LIVE = 1;
    public static final int LIVE_TYPE_RECORD = 2;
    public static final int LIVE_TYPE_LIVERECORD = 3;


    /**
     * 查询会议的直播状态是否发生变化
     * @param liveId 直播号
     * @param liveType 直播类型
     * @param conf_jid 会议id
     * @param lister 回调接口
     */
    public static native void queryLiveStatus(String liveId, int liveType, String conf_jid, OnQueryLiveStatusResult lister);

    /**
     * Callbacks for getLivingList.
     */
    public interface OnGetLivingListResult {
        /**
         * 获取直播地址成功
         *
         * @param vList @_direct_address = 864h
         *              @_node_address = ipbytes1.ipbytes2.ipbytes3.ipbytes4
         *              @_port_address = sprintf("%d", port ntohs);
         *              @_direct_jid = wd0
         */
        void onSuccess(Vector<String> vList);

        /**
         * 操作失败
         *
         * @param errCode 错误码
         * @param reason  失败原因
         */
        void onFailure(int errCode, String reason);
    }

    /**
     * 显示直播地址
     */
    public static native void getLivingList(OnGetLivingListResult lister);

    /**
     * State is global on the native side, not per instance.
     */
    public static native boolean isLiving();

    public static native int getLiveStatus();

    public static native String getLiveID();

    /**
     * 录像（点播）
     * 当live_id为空时，请求系统分配live_id。
     * 当live_id不为空时，再次点播录像。
     *
     * @param liveId 直播号
     * @param number 点播编号
     */
    public static native void requestVideoRecord(String liveId, String number, OnResult onResult);

    /**
     * 停止点播
     */
    public static native void stopVideoRecord(OnResult onResult);

    /**
     * 暂停直播、录像，仅暂停发送视频流
     */
    public static native void suspendLive(OnResult onResult);

    /**
     * 继续直播、录像。需要使用上次直播的直播ID
     * 继续直播需要将LiveConfig相关配置保持一致。
     *
     * @param config 如果为空，表示暂停前的参数
     */
    public static native void resumeLive(LiveConfig config, OnResult onResult);

    /**
     * A null config tells native code to reuse the parameters from before the pause.
     */
    public static void resumeLive(OnResult onresult) {
        resumeLive(null, onresult);
    }

    /**
     * 开始直播，返回直播ID
     * @param liveId 直播号
     * @param config 直播配置
     * @param onResult 结果回调（直播号）
     */
    public static native void startLive(String liveId, LiveConfig config, OnResult onResult);

    /**
     * Defaults to a 480 video size and captured-audio encoding (bHiFi true).
     */
    public static void startLive(String liveId, OnResult onresult) {
        startLive(liveId, new LiveConfig(), onresult);
    }

    /**
     * 终止直播，需要提供直播ID
     */
    public static native void endLive(String liveId, OnResult onresult);

    /**
     * Targets the status kept on the server for this live id and jid.
     */
    public static native void clearServerStatus(String liveId, String jid, OnResult onresult);

    /**
     * 开始桌面直播
     */
    public static native void startBroadcast(LiveConfig conf, OnResult onresult);

    /**
     * The default config keeps bHiFi true. Pass a config with false to encode sound-card output
     * instead.
     */
    public static void startBroadcast(OnResult onresult) {
        startBroadcast(new LiveConfig(), onresult);
    }

    /**
     * 停止桌面直播
     */
    public static native void stopBroadcast(OnResult onresult);

    /**
     * Receives local and remote live start/end events.
     */
    public static native void setListener(ILiveListener listener);

}
