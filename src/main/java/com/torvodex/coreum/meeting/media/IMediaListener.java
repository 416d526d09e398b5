package com.torvodex.coreum.meeting.media;

import com.torvodex.coreum.meeting.video.VideoRate;

/**
 * Playback callbacks. The szID in each call identifies the stream.
 */
public interface IMediaListener {
    /**
     * 播放开始
     * @param szID 媒体流ID
     */
    public void onMediaStart(String szID);

    /**
     * 播放结束
     * @param szID 媒体流ID
     * @param nReason 停止原因，见STOP_REASON
     */
    public void onMediaStop(final String szID, final int nReason);

    /**
     * 播放暂停
     * @param szID 媒体流ID
     */
    public void onMediaPause(final String szID, final boolean bPause);

    /**
     * 设置播放位置
     * @param nPosition 播放位置
     */
    public void onSetPlayPosition(int nPosition);

    /**
     * Reports the live rate of the on-demand channel.
     */
    public void onSpeedStatic(final VideoRate kbps);

    public void onMemberMediaData(final String szJid);
}
