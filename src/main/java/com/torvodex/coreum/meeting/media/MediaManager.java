package com.torvodex.coreum.meeting.media;

import com.torvodex.coreum.util.YImage;
import com.torvodex.coreum.util.YSize;

/**
 * 点播功能：
 * 1、成员右击音频视频控制菜单后，顺序如下：PlayStream()->cbMediaStart()->cbMediaStop()->StopPlayStream()；
 *    代码调用顺序需注意。
 * <p/>
 * 播放过程：
 * 1、本地摄像头-〉编码-〉SDK->点播服务器-〉SDK->解码->本地显示
 * <p/>
 * 2、记录流状态
 * <p/>
 * 3、获取存储的“看新扳”、“播放窗口”对象可能在UI线程或LIVEROOM线程等等，点播窗口由UI线程创建。所有SDK登分发均在setSDKCallback指定的线程，而登录/退出又在独立的线程（线程名称统一为"Exit Live Room Responder"）。
 * <p/>
 * 视频显示支持自适应，何时、怎样自适应没有必要做得太复杂，只需要看作与正常视频一样即可。
 */

public class MediaManager {

    /**
     * Callbacks for startPlay. Only after onSuccess is the stream fed and getMediaInfo meaningful.
     */
    public interface OnStartPlayResult {
        /**
         * 播放开始
         *
         * @param definition 视频清晰度
         * @param size       视频分辨率
         */
        void onSuccess(int definition, YSize size);

        /**
         * 播放失败
         *
         * @param errCode 错误码
         */
        void onFailure(int errCode, String jid);
    }

    /**
     * These are the values MediaInfo.state takes.
     */
    public static final int MEDIA_STATE_START   = 0;
    public static final int MEDIA_STATE_PAUSE   = 1;
    public static final int MEDIA_STATE_STOP    = 2;

    /**
     * Definitions 0 to 2 are the values used by getDefinition, setDefinition and
     * getDefinitionBySize.
     */
    public static final int MEDIA_VIDEO_SD      = 0;
    public static final int MEDIA_VIDEO_HD      = 1;
    public static final int MEDIA_VIDEO_UD      = 2;

    /**
     * method name: startPlay(String jid, YImage ref, OnStartPlayResult result)
     * describe 点播流“开始”接口，收到点播“开始”回调后才能调用getMediaInfo()获取媒体信息。onSuccess回调中才会向流通道adapter填入流。
     *
     * @param jid    播放用户的jid
     * @param ref    显示图像
     * @param result 结果回调
     */
    public static native void startPlay(String jid, YImage ref, OnStartPlayResult result);

    /**
     * method name: stopPlay()
     * describe 停止点播流
     */
    public static native void stopPlay();

    /**
     * 暂停点播
     */
    public static native void pausePlay(boolean bPause);

    /**
     * 设置点播视频播放位置
     */
    public static native void setPlayPosition(final int nPosition);

    /**
     * 点播流监听接口。应用层可通过该回调回知点播开始、结束、暂停、点播通道速率(实时)、点播码流品质切换事件。
     *
     * @param listener 监听接口
     */
    public static native void setListener(final IMediaListener listener);

    /**
     * 返回点播状态
     */
    public static native void getMediaInfo(MediaInfo mediaInfo);

    /**
     * Fills mediaFrame for the given member. The boolean reports whether a frame was written.
     */
    public static native boolean getMediaFrame(String jidMember, MediaFrame mediaFrame);

    /**
     * 获取当前点播流清晰度
     *
     * @return 0标清1高清2超清
     */
    public static native int getDefinition();


    /**
     * 设置当前点播流码流品质
     *
     * @param nDefinition 0标清1高清2超清
     */
    public static native void setDefinition(final int nDefinition);

    /**
     * 获取当前分辨率对应的清晰度
     *
     * @param size 分辨率
     */
    public static native int getDefinitionBySize(YSize size);

}
