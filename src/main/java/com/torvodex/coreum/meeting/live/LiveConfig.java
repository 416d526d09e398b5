package com.torvodex.coreum.meeting.live;

import com.torvodex.coreum.meeting.video.VideoManager;

/**
 * 直播配置
 */
public class LiveConfig {

    /**
     * 分辨率（LiveType为1（直播）时才有效）
     */
    public int videoSize = VideoManager.VSIZE_480;

    /**
     * true=采用采集到的音频进行编码(直播使用，音质高）。false=使用声卡输出的音频(桌面直播使用，效率高）
     */
    public boolean bHiFi = true;
}
