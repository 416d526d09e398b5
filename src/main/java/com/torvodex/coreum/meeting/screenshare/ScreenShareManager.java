package com.torvodex.coreum.meeting.screenshare;

import com.torvodex.coreum.util.YImage;

import java.util.Vector;

/**
 * Static native entry points for screen sharing and marking. Most actions return void, and their
 * outcome arrives through the IScreenShareListener given to setScreenShareListener, e.g. onStart
 * after start() and onStop after stop(). getConfig, getDecodeImage and getSupportMaxScreenSize
 * write into the objects passed in, because a Java int argument cannot carry a value back.
 */
public class ScreenShareManager {
    
    /**
     * 屏幕共享的反馈通道类型
     *
     * SC_START，开始共享
     * SC_STOP，停止共享
     * SC_SETCTRLREQ_STATE，设置用户是否允许控制请求状态的通知
     * SC_REQCTL，请求控制
     * SC_CANCEL_CTLREQ，取消控制请求，ScreenShareManager::cancelCtrlRequest
     * SC_REJECT_CTLREQ，拒绝控制请求，ScreenShareManager::rejectCtrlRequest
     * SC_GIVECTL，赋予控制权，ScreenShareManager::giveCtrlRight
     * SC_RELEASECTL，释放控制权，ScreenShareManager::releaseCtrlRight
     * SC_CTLMSG，控制操作信息
     * SC_TMP_CTRLRIGHT，主持人设置内部单个成员的远程控制权限是否暂时禁用
     */
    public static int SC_START               = 1;
    /**
     * None of these codes is final. They are not compile-time constants, so they cannot be switch
     * case labels, and an assignment anywhere changes them for every caller.
     */
    public static int SC_STOP                = 2;
    public static int SC_SETCTRLREQ_STATE    = 3;
    public static int SC_REQCTL              = 4;
    public static int SC_CANCEL_CTLREQ       = 5;
    public static int SC_REJECT_CTLREQ       = 6;
    public static int SC_GIVECTL             = 7;
    public static int SC_RELEASECTL          = 8;
    public static int SC_CTLMSG              = 9;
    public static int SC_TMP_CTRLRIGHT       = 10;
    
    /**
     *标注反馈通道类型，用于发送标注相关消息反馈的回调
     */
    public static int SC_STARTMARK           = 13;
    public static int SC_STOPMARK            = 14;
    public static int SC_ENABLEMARK          = 15;
    /**
     * SC_REQMARK and SC_CANCEL_MARKREQ are listed last but hold 11 and 12, continuing after
     * SC_TMP_CTRLRIGHT (10). The mark codes span 11 to 15, so they never share a value with the
     * control codes 1 to 10.
     */
    public static int SC_REQMARK             = 11;
    public static int SC_CANCEL_MARKREQ      = 12;
    
    /**
     * 设置本地共享时的鼠标模式
     */
    public static int CURS_POS    = 0;
    /**
     * CURS_POS (0) is the SSCFG default for m_cursorType.
     */
    public static int CURS_SHARP  = 1;
   
    
    /**
     * 设置编码器类型
     *
     * ENC_CRCM_16BIT: 默认位图编码
     *
     * ENC_H264:h264编码
     */
    public static int ENC_CRCM_16BIT   = 0;
    /**
     * ENC_CRCM_16BIT (0) is the SSCFG default for m_encodeType; SSCFG keeps m_h264crf (default 29)
     * and m_h264Profile for the H.264 case.
     */
    public static int ENC_H264         = 1;
    
    /**
     * 设置鼠标事件类型
     *
     * MOUSE_DOWN:鼠标按下
     *
     * MOUSE_UP:鼠标抬起
     *
     * MOUSE_DBCLICK:双击
     *
     * MOUSE_MOVE:鼠标移动
     */
    public static int MOUSE_DOWN    = 1;
    public static int MOUSE_UP      = 2;
    public static int MOUSE_DBCLICK = 3;
    /**
     * MOUSE_MOVE is 0 although it is listed last; down, up and double-click take 1 to 3. These go
     * in nType for sendMouseMessage and getMouseMessageName.
     */
    public static int MOUSE_MOVE    = 0;
    
    /**
     * 设置鼠标按下时所执行的操作
     *
     * MOUSEKEY_NULL: 默认不进行按键动作
     *
     * MOUSEKEY_L:鼠标左键按下,确认
     *
     * MOUSEKEY_R:鼠标右键按下
     */
    public static int MOUSEKEY_NULL   = 0;
    public static int MOUSEKEY_L      = 1;
    /**
     * MOUSEKEY_M, MOUSEKEY_WHEEL and MOUSEKEY_X are not in the note above; they take 2, 4 and 5,
     * between and after MOUSEKEY_L (1) and MOUSEKEY_R (3).
     */
    public static int MOUSEKEY_M      = 2;
    public static int MOUSEKEY_R      = 3;
    public static int MOUSEKEY_WHEEL  = 4;
    public static int MOUSEKEY_X      = 5;
    
    /**
     * 按键事件类型
     *
     * KEYT_DWON:键盘按下
     *
     * KEYT_UP:键盘抬起
     *         
     */
    public static int KEYT_DWON    = 0;
    public static int KEYT_UP      = 1;
    
    /**
     * 设置本地共享屏幕编号
     *
     * ALL_SCREEN : 该值表示共享所有屏幕
     */
    public static int ALL_SCREEN = 0;
    

    /**
     * 设置共享类型
     *
     * SHARE_RECT : 该值表示共享屏幕上的一块矩形区域
     *
	 * SHARE_WND : 该值表示共享某一个具体的窗口
     */
    public static int SHARE_RECT = 1;
    /**
     * The share types start at 1. ALL_SCREEN is 0, while SSCFG starts m_monitorID at -1.
     */
    public static int SHARE_WND= 2;


    public static native boolean isPauseControl();

    /**
     * 获取控制人Jid
     *
     * @return          返回的控制人Jid
     */

    public static native String getController();

    /**
     * 获取共享人Jid
     *
     * @return          返回的共享人Jid
     */
    public static native String getSharer();

    /**
     * 获取共享图像
     *
     * @param[in] image  用于接收解码图像
     * @return [ true ] 表示获取成功
     * @return [false] 表示获取失败
     */
    public static native boolean getDecodeImage(YImage image);
    
    /**
     * 获取SSCFG配置参数
     *
     * @param[in] cfg   用于接收SSCFG配置参数
     */

    public static native void getConfig(SSCFG cfg);

    /**
     * 开始共享，必须先通过MeetingManager::join成功加入会议，方可以共享自己屏幕
     */
    public static native void start();
    
    /**
     * 结束共享，必须是已经开始了共享或者正在共享或者是共享发起者
     */

    public static native void stop();
    
    /**
     * 暂停屏幕共享
     *
     * @return None
     */
    public static native void pause();
    
    /**
     * 恢复屏幕共享
     *
     * @return None
     */
    public static native void resume();
    
    /**
     * 申请控制权
     *
     * @return[in]      None
     */
    public static native void requestCtrlRight();
    
    /**
     * 赋予某个成员控制权
     *
     * @param[in] jidMember 表示操作的目标成员jid
     * @return          None
     */
    public static native void giveCtrlRight(final String jidMember);
    
    /**
     * 取消自己的远程控制权请求
     *
     * @return          None
     */
    public static native void cancelCtrlRequest();
    
    /**
     * 拒绝某个成员的远程控制权请求,如果jid为自己则代表在拒绝自己的远程控制权请求
     *
     * @param[in] jidMember 表示操作的目标成员jid
     * @return          None
     */
    public static native void rejectCtrlRequest(final String jidMember,byte yCmd);


    /**
     * 释放某个成员的远程控制权,如果jid为自己则代表在释放自己的远程控制权
     *
     * @param[in] jidMember 表示操作的目标成员jid
     * @return          None
     */
    public static native void releaseCtrlRight(final String jidMember);
    
    /**
     * 发送鼠标事件到对端
     *
     * @param[in] nX          鼠标当前点X坐标
     * @param[in] nY          鼠标当前点Y坐标
     * @param[in] nType       鼠标点击类型
     * @param[in] nXButton    对应X按钮window平台有效
     * @return            None
     */
    public static native void sendMouseMessage(int nX,int nY,int nType,int nXButton);
    
    /**
     * 发送键盘消息
     *
     * @param[in] nVirtKey      键位编号
     * @param[in] nScanCode     扫描码
     * @param[in] bExtended     扩展
     */
    public static native void sendKeyMessage(int nVirtKey,int nScanCode,boolean bExtended);
    
    /**
     * 获取某个鼠标事件的编码
     *
     * @param[in] nType         鼠标事件类型
     * @param[in] nXButton      对应X按钮
     *
     * @return  返回鼠标事件的编码
     */
    public static native String getMouseMessageName(int nType,int nXButton);
    
    /**
     * 获取内部的远程控制权消息，该消息是单独的仅单个的控制权消息，当收到该消息
     * 后执行控制即可
     *
     * @param[in] strCtrlInfo   源端传输的控制消息
     */
    public static native void ctrlMessage(final String strCtrlInfo);


    /**
     * 开始成员标注
     */
    public static native void startMark();
    
    /**
     * 结束成员标注
     */
    public static native void stopMark();
    
    /**
     * 设置是否允许参会成员通过标注工具进行标注
     */
    public static native void enableOtherMark(boolean bEnable);
    
    /**
     * 清除所有标注
     */
    public static native void clearAllMark();
    
    /**
     * 是否允许参会成员申请控制权
     *
     * @return None
     */
    public static native void setAllowCtrlRequest(boolean bAllow);
    
    /**
     * 对应于enableOtherMark
     *
     * @return 对应于enableOtherMark结果 true支持对外标注
     */
    public static native boolean isEnableOtherMark();
    
    /**
     *  对应于setAllowCtrlRequest
     * @return 对应于setAllowCtrlRequest结果 true允许申请控制权
     */
    public static native boolean isAllowCtrlRequest();
    
    /**
     * 发送标注数据
     */
    public static native void sendMarkData(final MarkData markData);
    
    /**
     * 删除一个或多个标注
     */
    public static native void removeMarks(final Vector<MarkID> vecMarkID);
    
    /**
     * 同步获取所有标注数据
     *
     * @return None
     */
    public static native void syncGetAllMarkData();
    
    /**
     * 请求标注
     *
     * @return None
     */
    public static native void requestMark();

    /**
     *  取消请求成员标注
     *
     * @return None
     */
    public static native void cancelMarkRequest();
    
    /**
     * 是否正在标注
     *
     * @return true表示正在标注
     */
    public static native boolean isMarking();
    
    /**
     * 获取最大共享分辨率
     *
     * @param[in] maxWidth                          获取最大共享分辨率的宽
     * @param[in] maxHigh                           获取最大共享分辨率的高
     *
     * @return None
     */
    public static native void getSupportMaxScreenSize(int[] maxWidth, int[] maxHigh);

    public static native void getSrcPicture();
    
    public static native boolean isStarted();
    
    /**
     * When true, getSrcPictureResponse reaches the listener and the image has to be supplied
     * through setCustomizeScreenImage. When false, capture is done internally and
     * setCustomizeScreenImage has no effect.
     */
    public static native boolean isCustomizeCatchScreen();
    
    /**
     * 设置共享时客户自定义截屏而不是ScreenShare内部自动截图共享
     *
     * @param[in] setCustomizeCatchScreen  设置共享时客户自定义截屏而不是ScreenShare内部自动截图共享。
					true标识自定义共享,false表示内部自动截图共享
     *
     * @return None
     */
    public static native void setCustomizeCatchScreen(boolean setCustomizeCatchScreen);
    
    /**
     * 自定义截图对像设置,只有isCustomizeCatchScreen为true时候此函数有效
     *
     * @param[in] img                          自定义截图对像
     *
     * @return None
     */
    public static native void setCustomizeScreenImage(final YImage img);
    
    public static native boolean isOfflineWhenScreenShare();
    
    public static native void setScreenShareListener(IScreenShareListener listener);
    
    /**
     * 设置共享配置参数
     *
     * @return None
     */
    public static native void setConfig(SSCFG cfg);

}
