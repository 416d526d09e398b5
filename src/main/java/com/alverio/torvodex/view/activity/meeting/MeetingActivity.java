/*
 * Base Android screen for a meeting: it connects the meeting library's session, audio, video and
 * screen-share modules to one MeetingListener through forwarder objects, and reacts to meeting
 * events by quitting or closing the meeting, closing video, showing toasts and finishing. Callers
 * must run initMeetingModlue before addListener or removeListener, because those use the module
 * and forwarder fields it fills. onCreate registers two broadcast receivers and claims the static
 * MediaManager listener slot, and onDestroy releases both. Shared camera, board and host-title
 * state lives in the VideoSubscribeManager singleton held in mdm. UI work from library callbacks
 * goes through mBaseHandler, and many callbacks only log so that subclasses can override them.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.MeetingCloseNoticeReceiver;
import com.alverio.torvodex.receiver.NetStatusNoticeReceiver;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.meeting.AudioEventForwarder;
import com.alverio.torvodex.util.meeting.MeetingEventForwarder;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MeetingListener;
import com.alverio.torvodex.util.meeting.ScreenShareForwarder;
import com.alverio.torvodex.util.meeting.VideoEventForwarder;
import com.alverio.torvodex.util.meeting.VideoSubscribeManager;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.media.IMediaListener;
import com.torvodex.coreum.meeting.media.MediaManager;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.meeting.video.VideoRate;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.audio.AudioModuleDefault;
import com.torvodex.meetinglib.board.Board;
import com.torvodex.meetinglib.screenshare.ScreenShareModuleDefault;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.CameraChangeListener;
import com.torvodex.meetinglib.utils.CameraChangeNotifier;
import com.torvodex.meetinglib.video.VideoModuleDefault;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

/**
 * Acts as the meeting event sink, the media listener and the camera-change listener at once, so
 * one instance receives session, video, board, screen-share and media callbacks.
 */
public class MeetingActivity extends BaseActivity implements MeetingListener
        , IMediaListener,CameraChangeListener {
    /**
     * These module references stay null until initMeetingModlue runs, which is why several
     * handlers check sessionModule or videoModule for null before use.
     */
    public MeetingManager meetingManager;
    public SessionModuleDefault sessionModule;
    public AudioModuleDefault audioModule;
    public VideoModuleDefault videoModule;
    public ScreenShareModuleDefault screenShareModule;

    /** The last meeting screen or floating-window service set as MediaManager's one listener. */
    public static IMediaListener mediaListener;
    private MeetingCloseNoticeReceiver meetingCloseNoticeReceiver;
    /**
     * Each forwarder wraps the listener given to initMeetingModlue. removeListener detaches these
     * exact instances, so they must not be replaced between addListener and removeListener.
     */
    private MeetingEventForwarder sessionEventListener;
    private AudioEventForwarder audioEventListener;
    private VideoEventForwarder videoEventListener;
    private ScreenShareForwarder screenShareEventListener;
    private NetStatusNoticeReceiver netStatusNoticeReceiver;
    public boolean isEnterMeeting = false;
    public boolean isCloseMeeting = false;
    /**
     * Singleton shared with every other meeting screen, so the main camera, board and title set
     * here are seen by all of them.
     */
    public VideoSubscribeManager mdm = VideoSubscribeManager.getInstance();
    
    public int enterStatus;
 
    /**
     * jid列表
     * mobiles_code着电话列表
     */
    public ArrayList<String> added_jids = new ArrayList<String>();
    public ArrayList<String> added_mobiles = new ArrayList<String>();

    /**
     * Builds one forwarder per module around the given listener and fetches the four modules from
     * the MeetingManager singleton. Each module is cast to its default class, so a different
     * implementation would throw ClassCastException here. The listener also becomes the board
     * listener on mdm, and onCreateBoard later attaches it to each new board. Calling this again
     * replaces the forwarders, and the ones registered before can then no longer be removed
     * through removeListener.
     */
    public void initMeetingModlue( MeetingListener listener) {
        sessionEventListener = new MeetingEventForwarder(listener);
        audioEventListener = new AudioEventForwarder(listener);
        videoEventListener = new VideoEventForwarder(listener);
        screenShareEventListener = new ScreenShareForwarder(listener);
        meetingManager = MeetingManager.getInstance();
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
         audioModule = (AudioModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.AUDIO);
        videoModule = (VideoModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.VIDEO);
        screenShareModule = (ScreenShareModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SCREENSHARE);
        mdm.setBoardListener(listener);
    }
    /**
     * Needs initMeetingModlue first: the log line dereferences videoEventListener and would throw
     * NullPointerException otherwise. The camera notifier gets this activity itself, not the
     * wrapped listener, so minCameraChange arrives here.
     */
    public void addListener() {
    	logger.info("meetinglog listenerstest   videoEventListener ==  ==" + videoEventListener.hashCode());
        sessionModule.addListener(sessionEventListener);
        audioModule.addListener(audioEventListener);
        videoModule.addListener(videoEventListener);
        screenShareModule.addListener(screenShareEventListener);
        logger.info("meetinglogborad 文档共享添加监听器 ");
        CameraChangeNotifier.getInstance().addListener(this);
    }
    
    /**
     * The main camera is read from and written to the shared manager, not stored in this activity.
     */
    public UserCameraID getMainCameraID() {
    	return mdm.getMainCameraId();
    }
    
    public void setMainCameraID(UserCameraID id) {
    	mdm.setMainCameraId(id);
    }
    
    /**
     * Redraws the video wall with a null first argument, 0, and the application context, so the
     * manager is not handed this activity as its context.
     */
    public void subscribeVideo() {
    	mdm.refreshVideoWall(null, 0, MainApplication.getAppContext());
    }
    /**
     * 释放资源
     */
    public void removeListener(MeetingListener listener) {
        // The listener parameter is not used; the forwarders created by initMeetingModlue are
        // detached instead. The camera notifier registration from addListener is dropped as well.
        sessionModule.removeListener(sessionEventListener);
        audioModule.removeListener(audioEventListener);
        videoModule.removeListener(videoEventListener);
        screenShareModule.removeListener(screenShareEventListener);
        CameraChangeNotifier.getInstance().removeListener(this);
    }
    /**
     * Session callbacks compare incoming ids against this field with TextUtils.equals, which
     * treats two nulls as equal. While the field is unset, only a null incoming id matches.
     */
    public String meetingId;
    /**
     * 操作人
     */
    public String operatorJid;
    /**
     * 主题
     */
    public String subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each receiver is created only if the field is null, and onDestroy sets both fields back
        // to null after unregistering them.
        super.onCreate(savedInstanceState);
        // 创建广播对象
        if (meetingCloseNoticeReceiver == null) {
            // Finishes only when the "msg" extra equals "meetingclose". The literal comes first,
            // so a missing extra yields false instead of a NullPointerException. finish is posted
            // to mBaseHandler, not called on the receiver's callback.
            meetingCloseNoticeReceiver = new MeetingCloseNoticeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String msg= intent.getStringExtra("msg");
                    if("meetingclose".equals(msg)){
                        logger.info("meetinglog  关闭会议广播");
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });



                    }
                }
            };
        }
        if (netStatusNoticeReceiver == null) {
            // Shows the streaming notice only while this screen is the top activity, posting the
            // check and toast to mBaseHandler.
            netStatusNoticeReceiver = new NetStatusNoticeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    /**
                     *此广播提示流量信息
                     */
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        logger.info("meetinglog 网络变换  netmode == " + MainApplication.screenFlag);
                        if (CommonUtils.isTopActivity(mContext)) {
                            // The toast appears for any screenFlag other than 0 and 1. For
                            // example, 2 shows it, while 0 and 1 stay silent.
                            if (MainApplication.screenFlag != 0&&MainApplication.screenFlag != 1) {
                                mToast.showToast(getResources().getString(R.string.meeting_streaming_is_being_used));
                            }
                        }
                        }
                    });
                }
            };
        }

        // 创建intentFilter对象
        IntentFilter meetingCloseNoticefilter = new IntentFilter("com.alverio.torvodex.meetingclose");
        IntentFilter netStatusNoticefilter = new IntentFilter(BroadcastSender.netStateChangeAction);
         // 注册广播
        registerReceiver(meetingCloseNoticeReceiver, meetingCloseNoticefilter);
        registerReceiver(netStatusNoticeReceiver, netStatusNoticefilter);
        // Sets the static field and the MediaManager listener in one step. Each screen created
        // later overwrites both, so this activity stops receiving media events until it claims the
        // slot again.
        MediaManager.setListener(mediaListener = this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        if (meetingCloseNoticeReceiver != null) {
            unregisterReceiver(meetingCloseNoticeReceiver);
            meetingCloseNoticeReceiver=null;
        }
        if (netStatusNoticeReceiver != null) {
            unregisterReceiver(netStatusNoticeReceiver);
            netStatusNoticeReceiver=null;
        }
        // A screen or service that took over the listener before this one closed keeps it.
        if (mediaListener == this) {
            MediaManager.setListener(mediaListener = null);
        }

    }

    @Override
    public void onCreateBoard(Board board) {
        logger.info("meetinglogborad onCreateBoard成功   文档共享添加监听器 ");
        mdm.setBoard(board);
        mdm.getBoard().addBoardLisenter(mdm.getBoardListener());
    }

    /**
     * The video and device callbacks from here to onOpenDeviceResult only log and carry no state.
     * Subclasses override the ones they need.
     */
    @Override
    public void onMainVideoChange(UserCameraID oldMainVideo, UserCameraID newMainVideo) {
        logger.info("meetinglog  onMainVideoChange oldMainVideo == " + oldMainVideo + ")(newMainVideo == " + newMainVideo);
    }

    @Override
    public void onUpdateVideoWall(Vector<UserCameraID> cameras) {
        logger.info("meetinglog  onUpdateVideoWall()  cameras == " + cameras);
    }

    @Override
    public void onWatchVideosPause() {
        logger.info("meetinglog  onWatchVideosPause ");
    }

    @Override
    public void onOpenMemberVideo(String jidMember) {
        logger.info("meetinglog  onOpenMemberVideo jidMember == " + jidMember);
    }

    @Override
    public void onCloseMemberVideo(String jidMember) {
        logger.info("meetinglog  onCloseMemberVideo jidMember == " + jidMember);
    }

    @Override
    public void onRequestOpenVideo(String jidOperator) {
    }

    @Override
    public void onRefuseOpenVideo(String jidOperator) {
        logger.info("meetinglog  onRefuseOpenVideo jidOperator == " + jidOperator);
    }

    @Override
    public void onCameraNumberChange(String jidMember) {
        logger.info("meetinglog  onCameraNumberChange jidMember == " + jidMember);
    }

    @Override
    public void onDefaultCameraChange(String jidMember, short cameraType) {
        logger.info("meetinglog  onDefaultCameraChange jidMember == " + jidMember);
    }

    @Override
    public void onOpenDeviceResult(String sid, boolean bSuccess) {
        logger.info("meetinglog  onOpenDeviceResult sid == " + sid + ")(bSuccess == " + bSuccess);
    }

    @Override
    public void onAudioStatus(MeetingMember member, MeetingSets.MicStatus oldStatus, MeetingSets.MicStatus newStatus) {

    }

    public void onClientOffline() {

    }

    /**
     * Ignores close events for any meeting other than this.meetingId. A host closes the meeting
     * for everyone, while any other member only quits. Video is closed in both cases before the
     * toast and finish are posted.
     */
    @Override
    public void onCloseMeeting(String operatorJid, String meetingId) {
        logger.info("meetinglog  onCloseMeeting operatorJid == " + operatorJid + ")(meetingId == " + meetingId);
        if (!TextUtils.equals(meetingId,this.meetingId)) {
            return;
        }
        if (sessionModule != null) {
                // isHost is read at the moment the event arrives, so a host transfer handled
                // earlier by onSetHost changes which branch runs.
                if (sessionModule.isHost()) {
                    sessionModule.closeMeeting(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            logger.info("meetinglog  quitMeeting onSuccess ");
                        }

                        @Override
                        public void onError(String code, String description) {

                        }
                    });
                } else {
                    sessionModule.quitMeeting(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            logger.info("meetinglog  quitMeeting onSuccess ");
                        }

                        @Override
                        public void onError(String code, String description) {

                        }
                    });
                }
        }
        if (videoModule != null) {
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String description) {

                }
            });
        }
        // The toast shows only if this screen is on top. finish and the name refresh run together
        // on the handler thread, with the refresh after finish.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {

            if (CommonUtils.isTopActivity(mContext)) {
                Toast.makeText(getApplicationContext(),"主持人结束会议",Toast.LENGTH_LONG).show();
            }

            finish();
            //刷新会议显示状态
            CommonUtils.refreshPersonNames(mContext);
            }
        });



    }

    @Override
    public void onEnterMeeting(MeetingMember member) {
        logger.info("meetinglog  onEnterMeeting member == " + member);
    }

    @Override
    public void onQuitMeeting(String operatorJid, MeetingMember member) {
        logger.info("meetinglog  onQuitMeeting operatorJid == " + operatorJid + ")(member ==" + member);
        if (!TextUtils.equals(meetingId,meetingId)) {
        	return;
        }
        // Acts only when the member who quit is the current user, compared with
        // MeetingHelper2.isSameJid against GeneralManager's jid. Another member's departure is
        // just logged.
        if (member != null && (MeetingHelper2.isSameJid(member.getAccount(), GeneralManager.getUserJid()))) {
            sessionModule.quitMeeting(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String description) {

                }
            });
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (CommonUtils.isTopActivity(mContext)) {
                        Toast.makeText(getApplicationContext(),"主持人结束会议",Toast.LENGTH_LONG).show();
                    }
                }
            });
            // finish and the name refresh run right away on the callback's thread, while the toast
            // is posted to mBaseHandler.
            finish();
        	CommonUtils.refreshPersonNames(mContext);
        }

    }

    @Override
    public void onKickOut(String operatorJid, String meetingId, MeetingMember member) {
        logger.info("meetinglog  onKickOut operatorJid == " + operatorJid + ")(member == " + member);
    }

    @Override
    public void onBeenKickout(String jidOperator) {
        // Closes local video when this user is removed, posts a top-screen toast and finishes. No
        // quit request is sent to the session module here.
        logger.info("meetinglog  onBeenKickout jidOperator == " + jidOperator);
        if (videoModule != null) {
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String description) {

                }
            });
        }
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {

                if (CommonUtils.isTopActivity(mContext)) {
                    Toast.makeText(getApplicationContext(),"被主持人移出会议",Toast.LENGTH_LONG).show();
                }
            }
        });
        finish();
    }

    /**
     * 会议成员列表更新
     * @param idMeeting
     * @param members
     */
    @Override
    public void onMemberUpdate(String idMeeting, Vector<MeetingMember> members) {
        logger.info("meetinglog  onMemberUpdate idMeeting == " + idMeeting + ")(members == " + members);
    }

    @Override
    public void onReplace(MeetingMember oldMember, MeetingMember newMember) {
        logger.info("meetinglog  onReplace oldMember == " + oldMember + ")(newMember == " + newMember);
    }

    /**
     * 退出会议结束会议
     * @param reason
     */
    @Override
    public void onExitMeeting(String idMeeting, MeetingSets.ExitReason reason) {
        // No meeting-id check is done here: any exit event closes video, posts a toast if the
        // screen is on top, and finishes.
        logger.info("meetinglog  onBeenKickout idMeeting == " + idMeeting + ")(reason == " + reason);
        if (videoModule != null) {
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String description) {

                }
            });
        }
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {

                if (CommonUtils.isTopActivity(mContext)) {
                    Toast.makeText(getApplicationContext(),"退出会议",Toast.LENGTH_LONG).show();
                }
            }
        });
        finish();
    }
    public void onMeetingCall(String operatorJid, final String meetingId, String subject) {
        logger.info("meetinglog  onMeetingCall operatorJid == " + operatorJid + ")(meetingId ==" + meetingId + ")(subject == " + subject);

    }

    public void onCancelMeetingCall(String operatorJid, String meetingId) {
        logger.info("meetinglog  onCancelMeetingCall operatorJid == " + operatorJid + ")(meetingId ==" + meetingId);
    }

    @Override
    public void onRejectMeetingCall(String operatorJid, String meetingId, MeetingSets.RejectType rType) {
        logger.info("meetinglog  onRejectMeetingCall operatorJid == " + operatorJid + ")(meetingId ==" + meetingId + ")(rType == " + rType);
    }

    public void onAcceptMeetingCall(String operatorJid, String meetingId) {
        logger.info("meetinglog  onAcceptMeetingCall operatorJid == " + operatorJid + ")(meetingId ==" + meetingId);
    }

    /**
     * Skips events for other meetings. The display name is resolved before posting, and the host
     * check and title update run on the handler thread.
     */
    @Override
    public void onSetHost(final String meetingId, final String hostJid) {
        if (!TextUtils.equals(meetingId,this.meetingId)) {
            return;
        }
        final String name = MeetingHelper2.getDisplayName(hostJid);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
        logger.info("meetinglog  onSetHost meetingId == " + meetingId + ")(hostJid ==" + hostJid + ")(hostJid_temp == " + mdm.getTitle()+")(thread== "+Thread.currentThread().getId()+")(mContext == "+mContext.getClass().getName()+")(Utils.isTopActivity(mContext) == "+CommonUtils.isTopActivity(mContext)+")(isHost == "+sessionModule.isHost());
        if (CommonUtils.isTopActivity(mContext)) {
            // 主持人变为他人，或自己已不是主持人时提示
            if (!CommonUtils.isBlank(mdm.getTitle())&&!(TextUtils.equals(hostJid,mdm.getTitle()))||!sessionModule.isHost()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_host_transfer) + name, Toast.LENGTH_SHORT).show();
                mdm.setTitle(hostJid);
            }
        }
          }
        });


    }

    public void onModeChange(String operatorJid, String meetingId, MeetingSets.MeetingMode mode) {
        logger.info("meetinglog  onModeChange operatorJid == " + operatorJid + ")(meetingId ==" + meetingId + ")(nMode == " + mode);
    }

    @Override
    public void onMeetingListChange(Set<MeetingInfo> meets) {
        logger.info("meetinglog  onMeetingListChange meets == " + meets);
    }

    @Override
    public void onMeetingSubjectChange(String meetingID, String subject) {
        // The subject is replaced for whatever meeting id arrives; meetingID is not compared with
        // this.meetingId.
        this.subject=subject;
        logger.info("meetinglog  onMeetingSubjectChange meetingID == " + meetingID + ")(subject == " + subject);
    }
    
    @Override
    public void onSetCurrentPage(int pageIndex, String boardID) {

    }

    @Override
    public void onImportePage(Page page, String boardID) {

    }

    @Override
    public void minCameraChange() {
    	logger.info("meetinglog minCameraChange   小窗口变化监听器  isCloseMeeting ==  "+isCloseMeeting);
    }

    @Override
    public void onAddLine(int mainCamera, LineElement line, String boardID) {
        // Board strokes are handed to the shared manager keyed by the main camera index. boardID
        // is not used, so lines from any board land on the same target.
        mdm.updateLine(mainCamera, line);
    }

    @Override
    public void onClearAllElement(int mainCamera, String boardID) {

    }

    @Override
    public void onDeleteElement(int mainCamera, ElementID elementID, String boardID) {
        
        // Removal is keyed by main camera and element id only; boardID is ignored as in onAddLine.
        mdm.removeElement(mainCamera, elementID);
        
    }

    @Override
    public void onSetHotspot(int selected, int mainCamera, int camera, String boardID) {

    }

    @Override
    public void onShowThumbnail(boolean show, String boardid) {

    }

    @Override
    public void onChangeName(String name, String boardID) {

    }

    @Override
    public void onChangeRotate(int rotate, String boardID) {

    }

    @Override
    public void onChangeScale(int scale, String boardID) {

    }

    public void onStartShareRequest() {

    }

    @Override
    public void onCloseBoard(String boardID) {
    }

    @Override
    public void onBeenReplace(final MeetingSets.MResource resource) {
        // Called when this account continues on another device. The toast names that device, and
        // finish runs right away while the toast is posted.
        logger.info("meetinglog  onBeenReplace )(resouce == " + resource);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {

        if (CommonUtils.isTopActivity(mContext)) {
            String resourceStr = resource.toString();
            // The resource goes through toString and back through getMResource. A PC_WIN resource
            // is shown as "PC", and any other type is shown by its toString text.
            if (MeetingSets.MResource.PC_WIN.equals(MeetingSets.MResource.getMResource(resourceStr))) {
                resourceStr="PC";
            }
            Toast.makeText(getApplicationContext(), "已经切换到"+ resourceStr + "端", Toast.LENGTH_LONG).show();
        }
            }
        });
        finish();

    }

    @Override
    public void onBeenPhoneReplace(String phone) {
        // Uses sessionModule without a null check, so initMeetingModlue must have run first. It
        // quits the session, closes video if the module is present, then finishes and refreshes
        // the names display.
        logger.info("meetinglog  onBeenPhoneReplace )(phone == " + phone);
        sessionModule.quitMeeting(new OperationCallback() {
            @Override
            public void onSuccess() {
                logger.info("meetinglog  quitMeeting onSuccess ");
            }

            @Override
            public void onError(String code, String description) {

            }
        });
        if (videoModule != null) {
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String description) {

                }
            });
        }
        finish();

        //刷新会议显示状态
        CommonUtils.refreshPersonNames(mContext);
    }

    public void onCommandComing(SessionCommand commands) {
        logger.info("meetinglog  onCommandComing )(commands == " + commands);
    }

    public void onNetStateChange(int level) {
        logger.info("meetinglog  onNetStateChange )(level) == " + level);
    }

    public void onLoginStatus(String idMeeting, MeetingSets.MLoginStatus status) {
        logger.info("meetinglog  onLoginStatus )(idMeeting) == " + idMeeting+")(status == "+status);
    }

    @Override
    public void onVideoCallHandled(String idMeeting, int result) {
        logger.info("meetinglog  onVideoCallHandled )(idMeeting) == " + idMeeting+")(result == "+result);
    }
    @Override
    public void onReloginSuccess() {
        logger.info("meetinglog  onReloginSuccess() ");
    }

    @Override
    public void onConfirmAutoEnd(int seconds) {
        // The countdown dialog is shown only while this screen is on top, otherwise the event just
        // logs. Only the cancel button acts, by asking the session module to cancel the automatic
        // end. The sure button does nothing.
        logger.info("meetiglog onConfirmAutoEnd seconds 后会议取消自动结束 ");
        //onConfirmAutoEnd 后会议取消自动结束
        if (CommonUtils.isTopActivity(mContext)) {
        DialogUtil.showCountdownDialog(0, seconds, "确定", this, new DialogUtil.ButtonCallback() {
            @Override
            public void sure() {
            }

            @Override
            public void cancel() {
                sessionModule.cancelAutoEnd(new OperationCallback(){

                    @Override
                    public void onSuccess() {
                        logger.info("meetiglog cancelAutoEnd onSuccess 会议取消自动结束 成功");
                    }

                    @Override
                    public void onError(String code, String desp) {
                        logger.info("meetiglog cancelAutoEnd onError 会议取消自动结束 失败 code == " + code+"desp == " + desp);

                    }
                });
            }
        });
        }
    }

    @Override
    public void onAudioDeviceChange() {
        logger.info("meetiglog onAudioDeviceChange 麦克风设备变更");
    }

    @Override
    public void displayLoadingVideo(UserCameraID camera, boolean isLoading) {

    }

    @Override
    public void onMemberCameraData(UserCameraID camera, VideoFrame frame) {

    }

    public void onUpdatOutputEnergye(int variance) {
    }

    public void onUpdateInputEnergy(String cameraId, int battery, int level) {
    }

    @Override
    public void onStart(String code, String desp) {
        // Screen-share start is turned into an empty message with what = SCREEN_START_SUCCESS on
        // mBaseHandler, so its handling runs on that handler's thread.
        logger.info("hmgss开启了屏幕共享"+"onStart"+code+"____"+desp);
        Message msg = new Message();
        msg.what= SCREEN_START_SUCCESS;
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onStop(String code) {
        // Same path as onStart, with SCREEN_STOP_SUCCESS as the what code and no payload.
        logger.info("hmgss结束屏幕共享"+"onStart"+code+"____");
        Message msg = new Message();
        msg.what= SCREEN_STOP_SUCCESS;
        mBaseHandler.sendMessage(msg);
        //停止共享屏幕
    }

    public void onError(String code, String desp) {
        // The message carries desp in obj and the numeric code in arg1. Integer.parseInt needs
        // code to be a decimal string: "1001" gives arg1 1001, and a non-numeric code throws
        // NumberFormatException before anything is sent.
        logger.info("hmgss屏幕共享错误"+code+"____"+desp);

     Message   msg = new Message();
        msg.obj=desp;
        msg.arg1=Integer.parseInt(code);
        msg.what= SCREEN_ERROR_SUCCESS;
        mBaseHandler.sendMessage(msg);

    }

    public void openMicFailure(String code, int nError) {
    }

    public void closeMicFailure(String code, int nError) {
    }

    public void onAllMicClose(String code) {
        //全体静音
    }

    @Override
    public void onScreenData(YImage osdYImage, boolean isOSDShow) {

    }

    public void onStopShareRequest() {
        
    }

    /**
     * Codes for Message.what on mBaseHandler. Of these, this class itself sends only 10007 to
     * 10009, from the screen-share callbacks.
     */
    public static final int GET_SERVICESYSTEM_TIME = 1000;//获取服务器时间
    public static final int GET_PAGE_IMAGE_SUCCESS = 10002;//获取白板图片成功
    
    public static final int CLOSE_BOARD_SUCCESS = 10003;//关闭白板成功
    public static final int ADD_LINE_SUCCESS = 10004;//添加线成功
    public static final int Delete_Element_SUCCESS = 10005;//删除图元
    public static final int SCREEN_IMAGE_SUCCESS = 10006;//屏幕图形成功
    public static final int SCREEN_START_SUCCESS = 10007;//屏幕开始共享
    public static final int SCREEN_STOP_SUCCESS = 10008;//屏幕结束共享
    public static final int SCREEN_ERROR_SUCCESS = 10009;//屏幕共享异常
    @Override
    public void onMediaStart(String idMedia) {
        // The IMediaListener callbacks from here to the end only log the media id or value, with
        // no state change.
        logger.info("Media---onMediaStart"+idMedia);
    }

    @Override
    public void onMediaStop(String idMedia, int type) {
        logger.info("Media---onMediaStop"+idMedia);

    }

    @Override
    public void onMediaPause(String idMedia, boolean isPause) {
        logger.info("Media---onMediaPause"+idMedia);
    }

    @Override
    public void onSetPlayPosition(int percent) {
        logger.info("Media---onSetPlayPosition"+percent);
    }

    @Override
    public void onMemberMediaData(String jid) {
        logger.info("Media---onMemberMediaData"+jid);
    }

    @Override
    public void onSpeedStatic(VideoRate rates) {
        logger.info("Media---onSpeedStatic"+rates);
    }
}
