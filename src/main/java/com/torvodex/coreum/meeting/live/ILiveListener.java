package com.torvodex.coreum.meeting.live;

/**
 * 直播状态回调接口
 */
public interface ILiveListener {
    /**
     * 本地直播已开始
     *
     * @param liveId 直播号
     * @param type   1直播2录播
     */
    public void onLiveStart(String liveId, int type);

    /**
     * 本地直播已结束
     *
     * @param liveId 直播号
     * @param hint   原因 1成功2复座直播3人员不足直播
     */
    public void onLiveEnd(String liveId, int hint);

    /**
     * 收到开始直播通知
     * @param liveId 直播号
     */
    public void onRemoteLiveStart(String liveId);

    /**
     * 收到停止直播通知
     * @param liveId 直播号
     */
    public void onRemoteLiveEnd(String liveId);

    /**
     * Only the live id is passed. Any changed details have to be read separately.
     */
    public void onUpdateLiveInfo(String liveId);
}
