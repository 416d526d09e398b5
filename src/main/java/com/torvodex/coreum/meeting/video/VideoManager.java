package com.torvodex.coreum.meeting.video;

import java.util.HashMap;
import java.util.Vector;

/**
 * 视频管理类，上层应用对视频模块的控制操作通过该类来实现
 *
 */
public class VideoManager {
	 /**
     * 检测是否启用降噪功能
     *
     * @return   启用降噪功能为true，否则相反
     */
    public native static boolean isDenoise();
    
    /**
     * 设置是否启用降噪功能
     *
     * @param[in] bEnable    入参。启动降噪功能为true，否则相反
     *
     * @return   无
     */
    public native static void setDenoise(boolean bEnable);
    

    /**
     * 检测是否启用视频去隔行技术
     *
     * @return 启用去隔行为true，否则相反
     */
    public native static  boolean isDeinterlace();

    /**
     * 设置是否启用视频去隔行技术
     * 除特殊情况外，普通情况建议启用此功能
     *
     * @param[in] bEnable    入参。启动去隔行为true，否则相反
     *
     * @return   无
     */
    public native static  void setDeinterlace(boolean bEnable);

    /**
     * 检测多摄像头同开同显功能是否启动
     *
     * @return  启动为true，否则相反
     */
    public native static boolean isMultiCamera();

    /**
     * 手动开启多摄像头同开同显
     *
     * @param[in] bEnable   启用多摄像头同开同显为true，否则相反
     * @param[in] vecjid    成员jid列表
     *
     * @return   无
     */
    public native static void setMultiCamera(boolean bEnable, final Vector<String> vecjid);
    
    /**
     * 主动开启视频
     *
     * @return  [ true ] 表示视频启动成功
     *          [false] 表示视频启动失败
     */
    public native static boolean openVideo();

    /**
     * 主动关闭视频
     *
     */
    public native static void closeVideo();

    /**
     * 主动开启某个成员所有的摄像头
     *
     * @param[in] 成员对象的id
     */
    public native static void openMemberVideo(String jid);

    /**
     * 主动关闭某个成员所有的摄像头
     *
     * @param[in] 成员对象的id
     */
    public native static void closeMemberVideo(String jid);

    /**
     * 设置预览图片分辨率标识,引用视频分辨率VSIZE_*
     *
     * @return   [true]          表示设置成功
     * @return    [false]         表示设置失败
     */
    public native static boolean setDefinition(int nDefinition);
    
    /**
     * 获取预览图片分辨率，引用视频分辨率VSIZE_*
     *
     * @return   获取的规定分辨率
     */
    public native static int getDefinition();

    /**
     * 获取主视频显示模式
     *
     * @return   获取结果
     */
    public native static int getMainVideoShowMode();

    /**
     * 设置主视频显示模式
     *
	 * @param[in] nShowMode  入参。目标模式
     */
    public native static void setMainVideoShowMode(int nShowMode);

    /**
     * 获取主视频模式
     *
     * @return   主视频模式
     */
    public native static int getMainVideoMode();

    /**
     * 获取主视频摄像头信息
     *
     * @param[in] userCamera 回传被设置的主视频信息
     */
    public native static void getMainCamera(UserCameraID userCamera);

    /**
     * 设置视频主视频
     *
     * @param[in] nSlotID 主视频id
     * @param[in] jid nSlotID指定对应的成员jid；
     *
     * @return   无
     */
    public native static void setMainVideo(int nSlotID, String jid);

    /**
     * 重置订阅视频
     *
     * @param[in] vecUserCamera           待订阅的摄像头以及分辨率
     * @param[in] bReset                  是否先清空之前的订阅
     *
     * @return   无
     */
	public static void resetSubscribeVideo(final HashMap<UserCameraID, Integer> vecUserCamera) {
		// The one-argument form always passes bReset true, so earlier subscriptions are cleared
		// before the map is applied. Keys are cameras and values their requested definition.
		resetSubscribeVideo(vecUserCamera, true);
	}
    
    /**
     * Keys are hashed through UserCameraID.hashCode, so a key's jidMember or idCamera must not
     * change while it is in the map, or lookups miss it.
     */
    public native static void resetSubscribeVideo(final HashMap<UserCameraID, Integer> vecUserCamera, boolean bReset);

    /**
     * 订阅视频接口（同一面板对应同一个视频）
     *
     * @param[in] userCamera           指定面板对应的摄像头id
     * @param[in] nVideoDefinition     视频分辨率
	 * @param[in] bOnlySubCam          是否只订阅摄像头
     *
     * @return   无
     */
    public native static void subscribeVideo(final UserCameraID userCamera, int nVideoDefinition, boolean bOnlySubCam);
	/**
	 * Defaults bOnlySubCam to true.
	 */
	public static void subscribeVideo(final UserCameraID userCamera, int nVideoDefinition) {
		subscribeVideo(userCamera, nVideoDefinition, true);
	}

    /**
     * 取消订阅视频接口
     *
     * @param[in] userCamera           指定面板对应的摄像头id
	 * @param[in] bOnlySubCam          是否只订阅摄像头
     *
     * @return   无
     */
    public native static void unsubscribeVideo(final UserCameraID userCamera,boolean bOnlySubCam);
    /**
     * Defaults bOnlySubCam to true, the same as the two-argument subscribeVideo, so the short
     * forms of subscribe and unsubscribe match.
     */
    public static void unsubscribeVideo(final UserCameraID userCamera) {
		unsubscribeVideo(userCamera, true);
	}

    /**
     * 获取视频回调的帧率
     *
     */
    public native static int getFPS();

    /**
     * 设置视频回调的帧率
     *
     * @param[in] nFPS   入参。帧率值
     *
     * @return   无
     */
    public native static void setFPS(int nFPS);

    /**
     * 获取视频回调的当前帧率类型级别
     *
     * @return 当前帧率级别，参照FPS_LOW、FPS_NORMAL、FPS_HIGH
     */
    public native static int getFPSType();

    /**
     * 设置视频回调的帧率类型级别
     *
     * @param[in] nType   入参。帧率级别类型，参照FPS_LOW、FPS_NORMAL、FPS_HIGH
     *
     * @return   无
     */
    public native static void setFPSType(int nType);

    /**
     * 设置视频会议功能是否启用自动轮询
     *
     * @param[in] bSet           入参，为是否启用自动轮询
     * @param[in] seconds        入参，为轮询时间间隔
     *
     * @return   无
     */
    public native static void setVideoPolling(boolean bSet, int seconds);

    /**
     * 检测指定摄像头是否已打开
     *
     * @return   已打开为true，否则相反
     */
    public native static boolean isOpenedCamera(final UserCameraID id);

    /**
     * 获取成员的默认摄像头id
     *
     * @param[in] jid           成员jid
     * @param[in] camera        用来储存默认摄像头信息
     *
     * @return   无
     */
    public native static void getDefaultCamera(String jid, UserCameraID camera);

    /**
     * 设置默认摄像机
     *
     * @param[in] cumCamera      入参。默认摄像机信息
     *
     * @return   无
     */
    public native static void setDefaultCamera(final UserCameraID cumCamera);

	/**
	 * 获取视频帧数据,用于绘制本地视频和解码显示其他人视频
	 *
	 * @param[in] userCamera          指定获取某人的图像数据
	 * @param[in] videoFrame          图像参数信息
	 *
	 * @return 获取的结果
	 */
    public native static boolean getVideoFrame(final UserCameraID userCamera, VideoFrame videoFrame);

    /**
     * 请求对方打开视频
     */
    public native static void requestOpenVideo(String pidp);

    /**
     * 拒绝打开视频的请求
     */
    public native static void refuseOpenVideo();

    /**
     * 获取成员所有能使用的摄像头
     *
     * @param[in] vecCam           入参，用来储存系统可以使用的摄像头
     *
     * @return   无
     */
    public native static void getAllCamera(String jid, Vector<CameraInfo> vecCam);

    /**
     * 附带摄像头ID获取成员所有已开启的摄像头
     *
     * @param[in] vecUserCamera           入参，用来储存已开启的摄像头
     *
     * @return   无
     */
    public native static void getAllOpenedCamera(String jid, Vector<UserCameraID> vecUserCamera);    

    /**
     * 获所有已开启的摄像头
     *
     * @param[in] vec           入参，用来储存已开启的摄像头
     *
     * @return   无
     */
    public native static void getAllOpenedCameraEx(Vector<UserCameraID> vec);

    /**
     * 获取当前使用的设备
     */
    public native static String getCurrentDevice();

    /**
     * 设置当前使用的设备
     */
    public native static void setCurrentDevice(final String currentDevice);

    /**
     * 获取扩展摄像头设备SID
     *
     * @return   无
     */
    public native static void getExtensionDeviceSID(Vector<String> vecDevice);

    /**
     * 获取所有能获取的设备SID值
     *
     * @return   无
     */
    public native static void getAllDeviceSID(Vector<String> vecDevice);

    /**
     * 设置视频监听器
     *
     * @return   无
     */
    public native static void setVideoListener(IVideoListener listener);

    /**
     * 获取对应设备名称
     *
     * @return   设备名称
     */
    public native static String getDeviceNameBySID(final String sid);

    /**
     * 更新视频墙
     *
     * @param[in] vecUserCamera           视频墙摄像头列表
     *
     * @return   无
     */
    public native static void updateVideoWall(final Vector<UserCameraID> vecUserCamera);

    /**
     * 获取最新的视频墙
     *
     * @param[in] vecUserCamera           入参，用来储存最新的视频墙信息
     *
     * @return   无
     */
    public native static void getVideoWall(Vector<UserCameraID> vecUserCamera);
    
    /**
     * 设置视频分屏
     *
     * @param[in] videoLayout           视频分屏类型
     *
     * @return   无
     */
    public native static void setVideoLayout(int videoLayout);

    /**
     * 获取当前视频分屏类型
     *
     * @return   视频分屏类型
     */
    public native static int getVideoLayout();

    /**
     * 获取视频状态
     *
     * @return   视频状态，参照VIDEO_STATUS_*
     */
    public native static int getVideoStatus(String jid);

    /**
     * 获取摄像头视频订阅信息
     *
     * @param[in] mapUserCamera           用来储存订阅的摄像头以及分辨率
     *
     * @return   无
     */
    public native static void getSubscribeVideoList(final HashMap<UserCameraID, Integer> mapUserCamera);
    
    /**
     * 视频分屏类型
     */
    public static int CUM_VIDEOLAYOUT_1V1     = 0x00000000;   //1v1
    /**
     * These layout codes, like the VSIZE, VMANAGER, MVM and VIDEO_SS values below, are not final.
     * They cannot be switch labels, and an assignment anywhere changes them for all callers.
     */
    public static int CUM_VIDEOLAYOUT_1       = 0x00000001;   //1
    public static int CUM_VIDEOLAYOUT_2       = 0x00000002;   //2
    public static int CUM_VIDEOLAYOUT_3       = 0x00000003;   //3
    public static int CUM_VIDEOLAYOUT_4       = 0x00000004;   //4
    public static int CUM_VIDEOLAYOUT_5       = 0x00000005;   //5
    public static int CUM_VIDEOLAYOUT_6       = 0x00000006;   //6
    public static int CUM_VIDEOLAYOUT_7       = 0x00000007;   //7
    public static int CUM_VIDEOLAYOUT_8       = 0x00000008;   //8
    public static int CUM_VIDEOLAYOUT_9       = 0x00000009;   //9
    public static int CUM_VIDEOLAYOUT_10      = 0x0000000A;   //10
    public static int CUM_VIDEOLAYOUT_11      = 0x0000000B;   //11
    public static int CUM_VIDEOLAYOUT_12      = 0x0000000C;   //12
    public static int CUM_VIDEOLAYOUT_13      = 0x0000000D;   //13
    public static int CUM_VIDEOLAYOUT_14      = 0x0000000E;   //14
    public static int CUM_VIDEOLAYOUT_15      = 0x0000000F;   //15
    public static int CUM_VIDEOLAYOUT_16      = 0x00000010;   //16
    /**
     * The value is 0x11 (17), not 25. Codes run 0 to 0x10 for the layouts up to 16, and 25 takes
     * the next code, so a code cannot be derived from the tile count.
     */
    public static int CUM_VIDEOLAYOUT_25      = 0x00000011;   //25
    
    /**
     * Resolution identifiers used by setDefinition, CameraInfo.maxDefinition and
     * VideoFrame.definition. VSIZE_NULL (0) is also the default of both fields.
     */
    public static int VSIZE_NULL  = 0;
    public static int VSIZE_80   = 1;
    public static int VSIZE_128  = 2;
    public static int VSIZE_160  = 3;
    public static int VSIZE_192  = 4;
    public static int VSIZE_256  = 5;
    public static int VSIZE_288  = 6;
    public static int VSIZE_320  = 7;
    public static int VSIZE_360  = 8;
    public static int VSIZE_400  = 9;
    public static int VSIZE_480  = 10;
    public static int VSIZE_576  = 11;
    public static int VSIZE_720  = 12;
    public static int VSIZE_1080 = 13;
    /**
     * VSIZE_BUTT (14) is one past VSIZE_1080 (13), so an identifier in range is below VSIZE_BUTT.
     */
    public static int VSIZE_BUTT = 14;
    
    public static int VMANAGER_LOCK     = 0;
    public static int VSPEAKER_TRACK    = 1;
    public static int VPRESENTER_LOCK   = 2;
    
    /**
     * MAIN_VIDEO_SHOW_MODE_BUTT below ends this range.
     */
    public static int MVM_1MAIN                  = 0; // 指定主画面
    public static int MVM_1v1                    = 1; // 1v1 模式
    public static int MVM_2VIDEO                 = 2; // 1v2模式
    public static int MVM_4VIDEO                 = 3; // 1v4 模式
    public static int MVM_6VIDEO                 = 4; //1v6模式
    /**
     * One past MVM_6VIDEO (4); valid modes are 0 to 4.
     */
    public static int MAIN_VIDEO_SHOW_MODE_BUTT  = 5;

    public static int VIDEO_SS_1M   = 0;
    public static int VIDEO_SS_5M   = 1;
    public static int VIDEO_SS_13M  = 2;
    public static int VIDEO_SS_2    = 3;
    public static int VIDEO_SS_4    = 4;
    public static int VIDEO_SS_9    = 5;
    public static int VIDEO_SS_16   = 6;
    public static int VIDEO_SS_25   = 7;
    /**
     * VIDEO_SS_BUTT (8) ends the 0 to 7 range. VIDEO_SS_NULL (255) marks an invalid panel position
     * and lies outside it.
     */
    public static int VIDEO_SS_BUTT  = 8;
    public static int VIDEO_SS_NULL  = 255;  //非法视频面板位置

    /**
     * Unlike the constants above, these are final and can be switch labels. FPS_LOW is -1, so the
     * level below FPS_NORMAL is negative.
     */
    public static final int FPS_LOW = -1;
    public static final int FPS_NORMAL = 0;
    public static final int FPS_HIGH = 1;

    /**
     * Values for getVideoStatus and IVideoListener.onVideoStatus; UNKNOWN (0) is distinct from
     * NULL (1).
     */
    public static final int VIDEO_STATUS_UNKNOWN = 0;//unknown
    public static final int VIDEO_STATUS_NULL = 1;//null
    public static final int VIDEO_STATUS_CLOSE = 2;//close
    public static final int VIDEO_STATUS_OPEN = 3;//open
    public static final int VIDEO_STATUS_OPENING = 4;//opening

}
