package com.torvodex.coreum.meeting.screenshare;

import android.graphics.Rect;

import com.torvodex.coreum.util.YSize;

import java.util.Vector;

/**
 * Callbacks from the screen-share module, registered through
 * ScreenShareManager.setScreenShareListener. They also fire for local actions: onStart follows a
 * local start() and onStop follows a local stop().
 */
public interface IScreenShareListener {
    
    /**
     * 获取发送缓冲区空间大小回调
     *
     * @param[in] size                  缓冲区空间大小
     */
	void onSendBuffer(int size);
    
    /**
     * 开始共享回调
     *
     * 本地在调用ScreenShareManager::start()开始共享时的回调
     *
     * @param[in] scrInfo               共享相关的详细信息
     */
	void onStart(final ScreenShareInfo scrInfo);
    
    /**
     * 结束共享回调
     *
     * 本地在调用ScreenShareManager::stop()结束共享时的回调
     *
     * @param[in] lastSharer            上次结束共享的共享人id
     */
	void onStop(final String lastSharer);
    
    /**
     * 光标位置变化回调
     *
     * @param[in] jidMember             成员jid
     * @param[in] x                     光标X坐标
     * @param[in] y                     光标Y坐标
     */
	void onMousePosition(final String jidMember, int x, int y);
    
    /**
     * 控制权变化回调
     *
     * @param[in] newController         新的控制人id
     * @param[in] oldController         之前的控制人id
     */
	void onGiveCtrlRight(final String newController, final String oldController);
    
    /**
     * 收到截屏回调
     */
	void onCatchScreen();
    
    /**
     * 成员的标注禁用状态变化回调
     *
     * @param[in] jidMember             成员jid
     * @param[in] state                 标注状态是否禁止,true表示允许其他人标注
     */
	void onEnableOtherMark(final String jidMember, boolean state);
    
    /**
     * 成员的控制申请状态变化回调
     *
     * @param[in] state                 用户的控制申请状态,true表示允许控制请求,false表示禁止控制请求
     */
	void onCtrlAllowState(boolean state);

    /**
     * 控制权申请回调
     *
     * @param[in] jidMember             请求控制的成员jid
     */
	void onRequestCtrlRight(final String jidMember);
    
    /**
     * 控制请求取消回调
     *
     * @param[in] jidMember             请求控制的成员jid
     */
	void onCancelCtrlRequest(final String jidMember);
    
    /**
     * 控制权申请拒绝回调
     *
     * 当有用户请求控制权时,但是控制者已经有控制权了,那么,这时候用户请求会被拒绝
     * 通过该接口回调给用户请求被拒绝的消息
     *
     * @param[in] jidMaster         拒绝申请的执行者jid
     * @param[in] jidMember         请求控制的成员jid
     * @param[in] reason            拒绝申请的原因
     */
	void onRejctCtrlRequest(final String jidMaster, final String jidMember, int reason);
	
    /**
     * 成员控制权释放回调
     *
     * @param[in] strCurController      被释放的控制者jid
     * @param[in] strLastController     释放前的控制者jid
     */
	void onReleaseCtrlRight(final String strCurController, final String strLastController);

    void onStartMark(final String strMember);
    
    void onStopMark(final String strMember);
    
    void onClearAllMark();
    
    void onSendMarkData(final MarkData markData);
    
    /**
     * Gives the address and port for a point-to-point boxmate link; onBoxmateClientOffline reports
     * when that link is dropped.
     */
    void onBoxmateConnectRequest(final String strBoxmateAddr, int port);
    
    /**
     * Reports removal of only the marks listed in vecMarkID; onClearAllMark covers clearing every
     * mark.
     */
    void onRemoveMark(final String strMember, final Vector<MarkID> vecMarkID);
    
    void onGetAllMarkDataResponse(final Vector<MarkData> vecMarkData);
    
    void onRequestMark(final String strMarkMember);
    
    void onCancelMarkRequest(final String strMarkMember);

    void onUpdateFameData(final String jidMember, final Rect r);

    void onUpdateFrameRate(float fsend, float frcv);
    
    void onTempSetRemoteCtrlState(final String strMember, boolean bEnable);
    
    /**
     * 成员共享画面获取回调，仅您设置ScreenShareManager::setCustomizeCatchScreen为true的情况下，会接收到该回调，
     * 否则会由内部直接获取共享图像而无需依赖外界负责获取图像
     *
     * @param[in] strMember         共享成员id
     * @param[in] sz                请求的图像缩放大小
     */
	void getSrcPictureResponse(final String strMember, YSize sz);
    
    /**
     * 成员断开当前点对点boxmate连接回调
     */
	void onBoxmateClientOffline();
    
    // **caller UI impl
    
    /**
     * 获取建立、释放连接的回调结果
     *
     * @param[in] v             可以是：手动释放连接对应的会话id，或者传入-1,-1表示有用户请求建立连接
     */
	void onCallSuccess(int v);
    
    /**
     * 获取建立、释放连接的回调失败结果
     *
     * @param[in] v             可以是：手动释放连接对应的会话id
     * @param[in] code          失败返回的错误码
     */
	void onCallFailure(int v, int code);
}
