/*
 * Runs the video-mode screen of a meeting. It starts, joins, accepts or resumes a meeting
 * according to meetingId and enterStatus, draws the main camera full-screen through a
 * YuvFrameRender, and shows the other cameras either in one horizontal grid strip or in a paged
 * ViewPager of grids. On a fresh start the steps run in order: a camera-permission check, a
 * microphone check, then initCreateMeeting, with each step passed on through mBaseHandler
 * messages; enterStatus 1, 2 and 4, and a recreated screen still in a meeting, skip the checks.
 * handler carries create/join outcomes, mic and name refreshes for tiles, and the meeting clock,
 * while mBaseHandler carries wall-paging results, permission results and most UI posts from SDK
 * callbacks. Session, audio, video, whiteboard, screen-share and media callbacks update the tiles,
 * the member counts, the main video (for a host) and the shared content, and the screen can hand
 * the meeting to TopVedioService as a floating window.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.entity.PictureLineEntity;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.TopVedioService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.MyGridView;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.AudioRouteManager;
import com.alverio.torvodex.util.meeting.CameraTimerManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.util.meeting.VideoEventDispatcher;
import com.alverio.torvodex.util.meeting.VideoItem;
import com.alverio.torvodex.util.meeting.VideoSubscribeManager;
import com.alverio.torvodex.util.meeting.VideoWallPage;
import com.alverio.torvodex.util.meeting.YuvFrameRender;
import com.alverio.torvodex.util.permission.PermissionManager;
import com.alverio.torvodex.util.permissioncheck.PermissionHelper;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.adapter.MeetingVideoPagerAdapter;
import com.alverio.torvodex.view.adapter.VideoWallAdapter;
import com.alverio.torvodex.view.view.PelView;
import com.alverio.torvodex.view.view.ShareImageView;
import com.alverio.torvodex.view.view.ViewShowViewPager;
import com.torvodex.coreum.CUMError;
import com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler;
import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.media.MediaFrame;
import com.torvodex.coreum.meeting.media.MediaManager;
import com.torvodex.coreum.meeting.video.CameraInfo;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.meeting.video.VideoRate;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.board.BoardManager;
import com.torvodex.meetinglib.session.LoginListener;
import com.torvodex.meetinglib.session.MeetingIdCallback;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MeetingVideoModeActivity extends MeetingActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Width of one tile in the small-video strip: a quarter of what is left of
     * MainApplication.screenHeight after subtracting 66.01 dp. With screenHeight 1080 and
     * dpToPx(66.01f) returning 198, each tile is (1080 - 198) / 4 = 220 px. It is computed once
     * when the activity object is built, so a later change to screenHeight does not resize tiles
     * already laid out.
     */
    private int width = (MainApplication.screenHeight - DensityUtil
            .dpToPx(66.01f)) / 4;

    /**
     * Fixed height of the small-video strip; showMoreVideoView uses it as the grid's layout
     * height, so every tile in the single row gets this height whatever the camera count.
     */
    private int height = DensityUtil
            .dpToPx(82.33f);

    /**
     * Meeting role passed to enterMeeting when joining by id and saved across recreation. A bundle
     * without a role restores it as MEMBER, a successful start sets it to HOST, and the resume
     * paths (enterStatus 1 and 2) set it from sessionModule.isAtMeeting().
     */
    private MeetingSets.Role role;

    private RelativeLayout rl_top_funtion_view;
    private RelativeLayout rl_top_funtion;

    private TextView tv_vedio_theme;
    private TextView tv_vedio_time;
    private TextView tv_cut_camera;
    private TextView tv_off_no_microphone;
    private TextView tv_off_no_camera;
    private TextView tv_colsemeeting;
    private TextView tv_reduce;
    private TextView tv_meeting_create_again;

    /**
     * Cameras last laid out in the single-row grid_video_wall, copied from mdm.getVideoItems().
     * Position i here matches child i of the grid, which the mic, name, frame and error updates
     * rely on when they look tiles up by index.
     */
    private Vector<VideoItem> videoItems_show = new Vector<>();
    /**
     * Pages last shown in the ViewPager, copied from mdm.getWallPages(). Each page carries its own
     * items, grid and adapter, and callers reach the visible one with index mdm.getCurrentPage() -
     * 1, since the current page is kept 1-based.
     */
    private Vector<VideoWallPage> viewPagerItems_show = new Vector<>();

    private EditText ed_vedio_theme;
    private View mDecorView;
    private YuvFrameRender mYuvFrameRender;

    private RelativeLayout rl_left_layout;
    private RelativeLayout rl_right_layout;

    private RelativeLayout rl_show_members;
    private TextView tv_show_members_number;
    private TextView tv_phone_meeting;
    private TextView tv_add_members;
    private TextView tv_speech_mode;
    private TextView tv_mic_mode;
    private TextView tv_hide_screen;
    private RelativeLayout rl_meeting_screen;
    private RelativeLayout layout;

    public static final String MEETING_SUBJECT = "subject";
    public static final String MEETING_PERSONS = "persons";

    private ArrayList<PersonInfo> persons = new ArrayList<>();
    private ArrayList<PhoneContact> phones = new ArrayList<>();

    private ImageView img_loading;
    private RelativeLayout rl_img_loading;
    /**
     * Request code for SelectActivity; onActivityResult then invites only the picked contacts that
     * are not already in added_jids or added_mobiles.
     */
    public static final int ADD_MORE_MEMBER = 10001;// 添加成员
    /**
     * Request codes for returning from overlay-permission screens. Both recheck the permission
     * before moving the meeting to TopVedioService; openSetting uses _1, and _2 is acted on only
     * from Android M upward.
     */
    public static final int GET_FLOAT_WINDOW_OPALLOWED_1 = 100011;
    public static final int GET_FLOAT_WINDOW_OPALLOWED_2 = 100012;

    /**
     * True while the global-layout listener in initView judges the soft keyboard to be open. Taps
     * that would toggle the control bars are ignored then, and the auto-hide timer is cancelled so
     * the bar does not vanish while the subject is typed.
     */
    private boolean isInputOn = false;
    /**
     * Whether small videos may be shown at all. The tv_hide_screen button flips it, and
     * showMoreVideoView hides every tile while it is false, so it has to be set back to true
     * before that method can draw again.
     */
    private Boolean isShowMoreVideo = true;
    private ViewShowViewPager viewPager;
    private MyGridView grid_video_wall;
    private RelativeLayout rl_meeting_vedio;
    private RelativeLayout rl_layout;
    private RelativeLayout rl_file_share_screen;
    private RelativeLayout rl_share_screen;
    private PelView pel_view_screen;
    private ShareImageView img_share;
    private ShareImageView img_file_share;
    private LinearLayout ln_video_wall;
    private ScrollView sv_file_share;
    private ImageView img_one_split_screen;

    private MeetingVideoPagerAdapter viewPagerAdapter;
    private VideoWallAdapter adapter;
    private AnimationDrawable animationSendDrawable;
    private LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams params_ln;

    /**
     * Set by subscribeVideo and cleared in handleBaseMessage when GET_PAGINGINFO_SUCCESS arrives.
     * While it is set, disPlayView drops every camera frame and taps on grid tiles are ignored, so
     * a wall that is halfway through refreshing is neither drawn nor changed.
     */
    private boolean isSubing = false;
    /**
     * Guards screen-share decoding: set while one frame is decoded and waiting to be drawn, so
     * onScreenData drops frames that arrive before the previous one reaches the screen.
     * onStart(String, String) resets it to false; onStop(String) leaves it true when it hides the
     * share view.
     */
    public boolean isDisplaying = false;
    private TextView tv_create_status;
    private RelativeLayout.LayoutParams params_img;

    /**
     * What-codes for the two handlers. Codes 1 to 4, the two GET_MOREVIEW_SHOWSTATUS codes and
     * 1000 are handled by handler; GET_PAGINGINFO_SUCCESS, SHOW_QUIT_OR_ENTER_MEETING_NAME, the
     * two permission-check results and 10009 are handled by mBaseHandler in handleBaseMessage. A
     * code only takes effect on the handler whose switch lists it.
     */
    private static final int START_MEETING_SUCCESS = 1;
    private static final int START_MEETING_FAIL = 2;
    private static final int ENTER_MEETING_SUCCESS = 3;
    private static final int ENTER_MEETING_FAIL = 4;
    private static final int GET_MOREVIEW_SHOWSTATUS_LITTLE = 5;

    private static final int GET_MOREVIEW_SHOWSTATUS_MUCH = 6;
    private static final int GET_PAGINGINFO_SUCCESS = 7;
    private static final int SHOW_QUIT_OR_ENTER_MEETING_NAME = 8;
    private static final int CHECK_CAMERA_GET_RESULT = 9;

    private static final int CHECK_MICROPHONE_GET_RESULT = 10;
    /**
     * Set as soon as initData runs. The close dialog finishes the screen at once while it is still
     * false, that is, before any create, join or accept request has been sent.
     */
    private boolean initDataDoing = false;
    private TextView tv_meeting_name;
    private GLSurfaceView gl_surface_view;
    private RelativeLayout rl_meeting_loading;
    private RelativeLayout rl_enter_or_quit_name;
    private TextView tv_enter_or_quit_name;

    /**
     * Counts incoming member camera frames so that onMemberCameraData calls
     * VideoEventDispatcher.notifyCameraData only on every fifth frame.
     */
    int cout;
    /**
     * Threshold for keyboard detection in initView: a hidden window height greater than the
     * status-bar height counts as an open keyboard, which keeps the status bar alone from being
     * mistaken for one.
     */
    private int statusBarHeight;

    private static int index = 0;

    private Handler handler;
    private LoginListener loginLisenner;
    /**
     * Kept in step with the mic button background by initMicStatus and onAudioStatus;
     * onReloginSuccess reopens the mic only when it is true.
     */
    public boolean microphone_status = false;    // 默认麦克风状态为关闭状态
    /**
     * Kept in step with the camera button background by the open/close callbacks and
     * onOpenMemberVideo / onCloseMemberVideo; onReloginSuccess reopens the camera only when it is
     * true.
     */
    public boolean camera_status = false;        // 默认摄像头状态为关闭状态
    /**
     * FULL_WAKE_LOCK created in onCreate, acquired in onResume and released in onPause, so the
     * screen stays lit only while the meeting is in the foreground.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Pending 5-second timer from hideFuntionControl. It is unsubscribed when a new timer starts,
     * when the keyboard opens, when the host starts editing the subject and in onDestroy, so at
     * most one hide is pending.
     */
    private Subscription mAutoHide;
    /**
     * Background thread that logs the speaker volume every 10 seconds; onDestroy interrupts it,
     * which ends its loop.
     */
    private Thread logThread;
    /**
     * Generation number for the meeting clock. Each 1000 message increments it and captures the
     * new value, and the clock loop stops once its captured value no longer matches; onDestroy
     * increments it too. It is volatile because the loop reads it on a pool thread.
     */
    private volatile int timeTaskGen = 0;

    /**
     * Set in onPostCreate. Once true, setFileShare draws a fetched board page with no delay
     * instead of after 500 ms.
     */
    private boolean isLoading = false;
    /**
     * Set when screen data or a board page image arrives; the 15-second timer started in initBrd
     * then leaves the share views visible instead of hiding them.
     */
    private boolean isCancelDelay = false;
    /**
     * Result of the last microphone permission check. The create and join paths call openMic when
     * this is true or when a fresh check passes, so a refused microphone still lets the meeting
     * start without audio.
     */
    private boolean type_microphone = false;

    /**
     * One worker thread with a 12-slot queue for screen-share decoding and media rendering. When
     * the queue is full the oldest pending task is discarded, so with 12 frames waiting a 13th
     * pushes out the oldest instead of blocking the caller. onDestroy shuts it down.
     */
    private ExecutorService threadScreenData = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(12), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * The window is set to lay out under the system bars before the view is set, and the view is
     * inflated by hand so layout can be measured later by the keyboard listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout in screen and without limits lets the video draw under the status bar;
        // initStatusBarShow then pushes the top bar down by the status-bar height so it is not
        // covered.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mDecorView = this.getWindow().getDecorView();

        // Kept in the layout field because the keyboard listener in initView reads its visible
        // display frame and root height.
        layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_meeting_video_mode, null);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, " MeetingLock");

        setContentView(layout);

        MainApplication.addActivity(this);
        initMeetingModlue(this);
        // A non-null bundle means the system rebuilt the activity: saved fields replace the intent
        // extras, and enterStatus always comes back as 3 because onSaveInstanceState stores that
        // value.
        if (savedInstanceState != null) {
            initSaveData(savedInstanceState);
        } else {
            initIntent(getIntent());
        }

        // Views are bound before initStatusBarShow, hideFuntionControl and initHandler, since all
        // of them and every handler message touch view fields.
        initView();
        initStatusBarShow();
        hideFuntionControl();
        // handler has to exist before initData sends to it; initCreateMeeting posts initData
        // through mBaseHandler, so the meeting request starts only after onCreate has returned.
        initHandler();
        logger.info("meetinglog 会议广播 oncreate initData()  sessionModule.isAtMeeting() ==" + MeetingSessionHelper.isInMeeting());
        if (savedInstanceState != null) {
            /**
             * 界面被系统回收后重建：仍在会议中则重新进入界面，否则关闭界面。
             */
            if (sessionModule.isAtMeeting()) {
                initCreateMeeting();
            } else {
                finish();
            }
        } else {
            // enterStatus 1, 2 and 4 skip the permission checks and go straight to
            // initCreateMeeting. Any other value, including 3 and the 0 default of an intent
            // without the extra, first runs checkCamera, which leads to checkMicrophone and then
            // initCreateMeeting.
            if (enterStatus == 1 || enterStatus == 2 || enterStatus == 4) {
                initCreateMeeting();
            } else {
                checkCamera();
            }
        }

        // Logs the speaker volume every 10 seconds while audioModule is set. The interrupt from
        // onDestroy lands in sleep, and the return in the catch ends the thread.
        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10000);
                        if (audioModule != null) {
                            logger.info("meetinglog setMic audioModuleSpeaker== " + audioModule.getSpeakerVolume());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        logThread.start();
        // Applies the audio route that MeetingHelper2 picks for this context as soon as the screen
        // opens.
        AudioRouteManager.getInstance().routeAudio(MeetingHelper2.getAudioRouteType(mContext), mContext);
    }

    /**
     * Checks camera permission on a pool thread and reports the boolean to mBaseHandler as
     * CHECK_CAMERA_GET_RESULT; handleBaseMessage then either continues with checkMicrophone or
     * asks the system with request code 1000001.
     */
    private void checkCamera() {
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                boolean tyep_camera = PermissionHelper.getInstance().checkPermission(MeetingVideoModeActivity.this, Manifest.permission.CAMERA);
                Message msg = new Message();
                msg.what = CHECK_CAMERA_GET_RESULT;
                msg.obj = tyep_camera;
                mBaseHandler.sendMessage(msg);
                super.run();
            }
        };
        ThreadPools.executor.execute(backgroundTask);
    }

    /**
     * Checks microphone permission on a pool thread and reports it as CHECK_MICROPHONE_GET_RESULT;
     * handleBaseMessage then starts the meeting or asks the system with request code 1000002.
     */
    private void checkMicrophone() {
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                boolean tyep_mic = PermissionHelper.getInstance().checkPermission(MeetingVideoModeActivity.this, Manifest.permission.RECORD_AUDIO);
                Message msg = new Message();
                msg.what = CHECK_MICROPHONE_GET_RESULT;
                msg.obj = tyep_mic;
                mBaseHandler.sendMessage(msg);
                super.run();
            }
        };
        ThreadPools.executor.execute(backgroundTask);
    }

    /**
     * Posts meeting setup to mBaseHandler so it can be called alike from onCreate, from the
     * permission message handling and from onActivityResult. Inside, initData sends the create,
     * join or accept request, addListener registers the meeting listeners, and then the service is
     * told to refresh.
     */
    private void initCreateMeeting() {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();//建立会议（或进入会议）
                addListener();//增加各个Listener
                MeetingHelper2.notifyServiceRefresh();
            }
        });
    }

    /**
     * 缓存数据 恢复进行
     */
    private void initSaveData(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState, so enterStatus read here is always the
        // 3 stored there.
        subject = savedInstanceState.getString("subject");
        meetingId = savedInstanceState.getString("meetingId");
        operatorJid = savedInstanceState.getString("operatorJid");
        enterStatus = savedInstanceState.getInt("enterStatus");
        role = (MeetingSets.Role) savedInstanceState.getSerializable("role");
        // A bundle without a role falls back to MEMBER so that a later enterMeeting still receives
        // a role.
        if (role == null) {
            role = MeetingSets.Role.MEMBER;
        }
        logger.info("meetinglog initSaveData 得到上次异常退出的缓存数据 )(subject ==" + subject + "(meetingId ==" + meetingId + "(operatorJid ==" + operatorJid + "(enterStatus ==" + enterStatus + "(role ==" + role);
    }

    /**
     * 保存会议数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.info("meetinglog onSaveInstanceState 缓存数据 )(subject ==" + subject + "(meetingId ==" + meetingId + "(operatorJid ==" + operatorJid + "(enterStatus ==" + enterStatus + "(role ==" + role);
        super.onSaveInstanceState(outState);
        outState.putString("subject", subject);
        outState.putString("meetingId", meetingId);
        outState.putString("operatorJid", operatorJid);
        // enterStatus is stored as 3 whatever its real value. A recreated screen that is still in
        // a meeting therefore goes through enterMeeting with the saved meetingId and role instead
        // of starting or accepting again.
        outState.putInt("enterStatus", 3);
        outState.putSerializable("role", role);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.info("testtt  会议广播 onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * initBrd runs on every start, so the board and media listeners point at this instance again
     * and the share area matches the board's current page after returning from another screen.
     */
    @Override
    protected void onStart() {
        logger.info("meetinglog onStart ");
        super.onStart();
        initBrd();
    }

    private void initBrd() {
        logger.info("initBrd");
        // Registers this activity as the board listener and as MediaManager's listener, also
        // keeping it in mediaListener.
        mdm.setBoardListener(this);
        MediaManager.setListener(mediaListener = this);
        // With a board open and a page selected (page index not -1), the file-share view is
        // cleared and redrawn for that page; with no board it is cleared and both share views are
        // hidden.
        if (mdm.getBoard() != null) {
            if (mdm.getPageIndex() != -1) {
                rl_file_share_screen.setVisibility(View.VISIBLE);
                img_file_share.clearList();
                setFileShare(mdm.getPageIndex());
            }
        } else {
            img_file_share.clearList();
            rl_file_share_screen.setVisibility(View.GONE);
            img_file_share.setVisibility(View.GONE);
        }
        // Any share view visible now is hidden after 15 seconds, unless screen data or a page
        // image arrived in between and set isCancelDelay.
        if (rl_share_screen.isShown() || rl_file_share_screen.isShown()) {
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelDelay) {
                        if (rl_share_screen.isShown()) {
                            rl_share_screen.setVisibility(View.GONE);
                        }
                        if (rl_file_share_screen.isShown()) {
                            rl_file_share_screen.setVisibility(View.GONE);
                        }
                    }
                }
            }, 15000);
        }
    }

    /**
     * 【监听设置】，状态栏Activity透明状态显示
     */
    private void initStatusBarShow() {
        // Makes the status bar transparent and shows the system UI so the top bar can sit just
        // under it.
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        MeetingHelper2.showSystemUi(mDecorView);
        // The top bar is 41.33 dp tall and gets a top margin equal to the status-bar height; with
        // a 72 px status bar it starts 72 px down, below the bar the window now draws under.
        int height = CommonUtils.getStatusBarHeight(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(41.33f));
        params.setMargins(0, height, 0, 0);
        logger.info("meetinglog initStatusBarShow height == " + height);
        rl_top_funtion_view.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        logger.info("meetinglog onResume ");
        // Forces landscape each time the screen resumes, calling setRequestedOrientation only when
        // the current request differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onResume();

        // The camera timer registered under "camClock" is pointed back at this activity on every
        // resume; the cast expects that listener to be a CameraTimerManager.
        CameraTimerManager cameraTimerManager = (CameraTimerManager) VideoEventDispatcher
                .getInstance().getListener("camClock");
        cameraTimerManager.setListener(this);

        // 回到前台时，重新获取小窗口的麦克风状态
        reShowAudioStatus();

        // Paired with the release in onPause, so the wake lock is held only while the screen is in
        // the foreground.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /**
     * Reads the saved values into locals only for logging; the fields themselves were already
     * restored in onCreate by initSaveData.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.info("meetinglog onRestoreInstanceState savedInstanceState ==" + savedInstanceState);
        String name = savedInstanceState.getString("subject");
        String meetingId = savedInstanceState.getString("meetingId");
        String operatorJid = savedInstanceState.getString("operatorJid");
        int enterStatus = savedInstanceState.getInt("enterStatus");
        MeetingSets.Role role = (MeetingSets.Role) savedInstanceState.getSerializable("role");
        if (role == null) {
            role = MeetingSets.Role.MEMBER;
        }
        logger.info("meetinglog initSaveData 得到上次异常退出的缓存数据 )(subject ==" + name + "(meetingId ==" + meetingId + "(operatorJid ==" + operatorJid + "(enterStatus ==" + enterStatus + "(role ==" + role);
    }

    @Override
    protected void onPause() {
        logger.info("meetinglog onPause ");
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Builds handler with the looper of the calling thread, which is the main thread when called
     * from onCreate. It shows the outcome of starting or joining, refreshes mic icons and names of
     * visible tiles, and runs the meeting clock.
     */
    private void initHandler() {

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                if (msg == null) {
                    return true;
                }

                switch (msg.what) {
                    // Meeting ready: the loading panel goes away and the video area shows with a
                    // spinning placeholder; disPlayView stops that animation when the first
                    // main-camera frame arrives.
                    case START_MEETING_SUCCESS:
                        rl_meeting_loading.setVisibility(View.GONE);
                        tv_create_status.setVisibility(View.GONE);
                        tv_meeting_create_again.setVisibility(View.GONE);
                        rl_meeting_vedio.setVisibility(View.VISIBLE);
                        rl_img_loading.setVisibility(View.VISIBLE);
                        img_loading.setBackground(null);
                        img_loading.setImageResource(R.drawable.loadinggray);
                        animationSendDrawable = (AnimationDrawable) img_loading.getDrawable();
                        animationSendDrawable.start();
                        img_file_share.setVisibility(View.GONE);
                        break;
                    case START_MEETING_FAIL:
                        // A cancelled task closes the screen without a message; the close dialog
                        // relies on this after it cancels a pending start or join. Any other code
                        // shows its description in red.
                        if (msg.arg1 == CUMError.TaskIsCanceled) {
                            finish();
                        } else {
                            String desp = MeetingHelper2.getCumErrorDesc(msg.arg1);
                            tv_create_status.setText(desp);
                            tv_create_status.setTextColor(getResources().getColor(R.color.data_red));
                            // These three codes close the screen 2 seconds after showing the
                            // message, since they are not offered a retry; other failures show the
                            // retry button, whose click runs initData again.
                            if (msg.arg1 == CUMError.OtherTerminalAtMeeting || msg.arg1 == CUMError.MeetingOver || msg.arg1 == CUMError.PhoneAtMeeting) {
                                mBaseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        CommonUtils.refreshPersonNames(mContext);
                                    }
                                }, 2000);
                            } else {
                                tv_meeting_create_again.setText(getResources().getString(R.string.meeting_create_again));
                                tv_meeting_create_again.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    // Same views as START_MEETING_SUCCESS: loading hidden, video area and spinner
                    // shown.
                    case ENTER_MEETING_SUCCESS:
                        rl_meeting_loading.setVisibility(View.GONE);
                        tv_create_status.setVisibility(View.GONE);
                        tv_meeting_create_again.setVisibility(View.GONE);
                        rl_meeting_vedio.setVisibility(View.VISIBLE);
                        rl_img_loading.setVisibility(View.VISIBLE);
                        img_loading.setBackground(null);
                        img_loading.setImageResource(R.drawable.loadinggray);
                        animationSendDrawable = (AnimationDrawable) img_loading
                                .getDrawable();
                        animationSendDrawable.start();
                        img_file_share.setVisibility(View.GONE);
                        break;
                    // Shows the error in red and labels the retry button for joining again.
                    case ENTER_MEETING_FAIL:

                        String desp = MeetingHelper2.getCumErrorDesc(msg.arg1);
                        tv_create_status.setText(desp);
                        tv_create_status.setTextColor(getResources().getColor(R.color.data_red));
                        tv_meeting_create_again.setText(getResources().getString(R.string.meeting_join_again));
                        tv_meeting_create_again.setVisibility(View.VISIBLE);
                        break;
                    // Refreshes the single-row grid for the given jids: mic icons from
                    // getAudioStatus and names from getMeetingMembers. Both answers arrive
                    // asynchronously and each only touches tiles whose child view exists.
                    case GET_MOREVIEW_SHOWSTATUS_LITTLE:
                        final Set<String> jids1 = (Set<String>)msg.obj;
                        audioModule.getAudioStatus(jids1, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                logger.info("meetinglog   getAudioStatus result ==  " + result);
                                Map<String, MeetingSets.MicStatus> status_map = (Map<String, MeetingSets.MicStatus>) result;
                                for (String jid : jids1) {
                                    MeetingSets.MicStatus microphone_status_old = status_map.get(jid);
                                    int tileIndex = 0;
                                    // A jid missing from the status map counts as closed; only
                                    // AUDIO_STATUS_OPEN lights the mic icon.
                                    boolean falg = microphone_status_old != null && microphone_status_old.equals(MeetingSets.MicStatus.AUDIO_STATUS_OPEN);
                                    if (videoItems_show.size() > 0) {
                                        for (int i = 0; i < videoItems_show.size(); i++) {
                                            if (MeetingHelper2.isSameJid(videoItems_show.get(i).getCameraId().getJidMember(), jid)) {
                                                tileIndex = i;
                                                break;
                                            }
                                        }
                                        // getChildAt returns null for a position with no laid-out
                                        // child, and such tiles are skipped.
                                        if (grid_video_wall.getChildAt(tileIndex) != null) {
                                            adapter.updateItemByMicStatus(tileIndex, grid_video_wall.getChildAt(tileIndex), falg);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                            }
                        });
                        sessionModule.getMeetingMembers(jids1, new ResultCallback<Map<String, MeetingMember>>() {
                            @Override
                            public void onSuccess(Map<String, MeetingMember> memberMap) {
                                logger.info("meetinglog   getMeetingMembers result ==  " + memberMap);
                                if (videoItems_show.size() > 0) {
                                    for (int i = 0; i < videoItems_show.size(); i++) {
                                        // Each tile's jid is reduced to its bare form before the
                                        // member map is read.
                                        String nickName = memberMap.get(MeetingHelper2.getBareJid(videoItems_show.get(i).getJid())).getName();
                                        // A blank name leaves the tile's current label in place.
                                        if (grid_video_wall.getChildAt(i) != null && !CommonUtils.isBlank(nickName)) {
                                            adapter.updateItemByName(i, grid_video_wall.getChildAt(i), nickName);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                            }
                        });
                        break;

                    // Same refresh for the visible ViewPager page. A null jid set returns at once,
                    // and both callbacks check again that the pager is shown and the current page
                    // still exists when they finally run.
                    case GET_MOREVIEW_SHOWSTATUS_MUCH:
                        if (msg.obj == null) {
                            return false;
                        }
                        final Set<String> jids2 = (Set<String>)msg.obj;
                        audioModule.getAudioStatus(jids2, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // size() >= currentPage makes index currentPage - 1 valid: with 3
                                // pages and page 3 current, index 2 is read.
                                if (viewPager.getVisibility() != View.GONE && viewPagerItems_show.size() >= mdm.getCurrentPage()) {
                                    logger.info("meetinglog   getAudioStatus result ==  " + result);
                                    Map<String, MeetingSets.MicStatus> status_map = (Map<String, MeetingSets.MicStatus>) result;
                                    for (String jid : jids2) {
                                        MeetingSets.MicStatus microphone_status_old = status_map.get(jid);
                                        boolean falg = microphone_status_old != null && microphone_status_old.equals(MeetingSets.MicStatus.AUDIO_STATUS_OPEN);
                                        // This local shadows the field of the same name and holds
                                        // the current page's items for the loop below.
                                        Vector<VideoItem> videoItems_show = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems();
                                        MyGridView gridView = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getGridView();
                                        for (int i = 0; i < videoItems_show.size(); i++) {
                                            if (gridView.getChildAt(i) != null && MeetingHelper2.isSameJid(videoItems_show.get(i).getCameraId().getJidMember(), jid)) {
                                                viewPagerItems_show.get(mdm.getCurrentPage() - 1).getAdapter().updateItemByMicStatus(i, gridView.getChildAt(i), falg);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                            }
                        });
                        sessionModule.getMeetingMembers(jids2, new ResultCallback<Map<String, MeetingMember>>() {
                            @Override
                            public void onSuccess(Map<String, MeetingMember> memberMap) {
                                logger.info("meetinglog   getMeetingMembers result ==  " + memberMap);
                                if (viewPager.getVisibility() != View.GONE && viewPagerItems_show.size() >= mdm.getCurrentPage()) {
                                    Vector<VideoItem> videoItems_show = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems();
                                    MyGridView gridView = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getGridView();
                                    for (int i = 0; i < videoItems_show.size(); i++) {
                                        String nickName = memberMap.get(MeetingHelper2.getBareJid(videoItems_show.get(i).getJid())).getName();
                                        if (gridView.getChildAt(i) != null) {
                                            viewPagerItems_show.get(mdm.getCurrentPage() - 1).getAdapter().updateItemByName(i, gridView.getChildAt(i), nickName);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                            }
                        });

                        break;
                    // msg.obj, when a Long, is the start value passed to formatTime; any other
                    // non-null object starts the clock from the current time instead.
                    case 1000://更新时间
                        if (msg.obj == null) {
                            return true;
                        }
                        // A one-element array so the anonymous task can advance the value it
                        // captured.
                        final Long[] date = new Long[1];
                        logger.info("hhhh msg.obj  == " + msg.obj);
                        if (msg.obj instanceof Long) {
                            date[0] = (Long) msg.obj;
                        } else {
                            date[0] = System.currentTimeMillis();
                        }
                        final int gen = ++timeTaskGen;
                        BackgroundTask backgroundTask = new BackgroundTask() {
                            @Override
                            public void run() {
                                // Ticks once per second by adding 1000 ms instead of rereading the
                                // clock. A start of 65000 shows formatTime(65000), then 66000,
                                // then 67000, and so on. Each new message 1000 starts another such
                                // task and ends the one before it.
                                while (true) {
                                    final String str_date = MeetingHelper2.formatTime(date[0]);
                                    // The loop ends when handler is null, a newer task has started
                                    // or the activity is destroyed.
                                    if (handler == null || gen != timeTaskGen) {
                                        return;
                                    }
                                    // The loop runs on a pool thread, so each text update is
                                    // posted to handler, which runs on the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_vedio_time.setText(str_date);
                                        }
                                    });
                                    try {
                                        // An interrupt is only logged and the loop continues; just
                                        // the null handler and the generation check end it.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    date[0] = date[0] + 1000;
                                }

                            }
                        };
                        ThreadPools.executor.execute(backgroundTask);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void handleBaseMessage(Message message) {
        super.handleBaseMessage(message);
        switch (message.what) {
            // Answer to the wall refresh requested by getMoreVideo: the small videos are redrawn,
            // the cameras now listed are subscribed, and isSubing is cleared so frames are drawn
            // again.
            case GET_PAGINGINFO_SUCCESS:
                showMoreVideoView();
                subscribeVideoMore();
                isSubing = false;
                break;
            // Fires 5 seconds after a member joins or leaves and hides the name banner; each new
            // banner removes the pending message first, so the 5 seconds restart.
            case SHOW_QUIT_OR_ENTER_MEETING_NAME:
                tv_enter_or_quit_name.setText("");
                rl_enter_or_quit_name.setVisibility(View.GONE);
                break;
            case CHECK_CAMERA_GET_RESULT:
                if (message.obj == null) {
                    return;
                }
                boolean tyep_camera = (boolean) message.obj;
                logger.info("meetinglog 摄像机权限 type_camera ==  " + tyep_camera);
                // With camera permission granted, the chain moves on to the microphone check;
                // otherwise the system is asked, and onRequestPermissionsResult goes on.
                if (tyep_camera) {
                    checkMicrophone();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000001);
                }
                break;
            case CHECK_MICROPHONE_GET_RESULT:
                if (message.obj == null) {
                    return;
                }
                type_microphone = (boolean) message.obj;
                logger.info("meetinglog 麥克風權限 type_microphone ==  " + type_microphone);
                // With microphone permission granted, the meeting is created or joined; otherwise
                // the system is asked first.
                if (type_microphone) {
                    initCreateMeeting();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1000002);
                }
                break;
            case 10009://设置当前页面

                final String subject = (String) message.obj;
                img_file_share.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    /**
     * 数据更新
     */
    private void showMoreVideoView() {
        // Rebuilds the small-video area from mdm: wall pages take priority over the flat item
        // list, and neither is shown while isShowMoreVideo is false. When the new set matches what
        // is already shown, it returns without redrawing.
        logger.info("meetinglog  showMoreVideoView () thread== " + Thread.currentThread().getId());
        Set<String> jids = new HashSet<>();

        // Calls made off the main thread change nothing, because the views may only be touched on
        // the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isShowMoreVideo()) {
                if (mdm.getWallPages().size() > 0) {
                    // A stored page past the page count, for example page 4 when only 3 pages
                    // remain, is reset to page 1.
                    if (mdm.getWallPages().size() < mdm.getCurrentPage()) {
                        mdm.setCurrentPage(1);
                    }
                    if (viewPagerItems_show.size() > 0) {
                        // When the page now showing holds the same cameras as mdm's page, nothing
                        // is redrawn, so repeated wall refreshes do not rebuild the pager.
                        if (viewPagerItems_show.size() >= mdm.getCurrentPage() && MeetingHelper2.isSameCameraList(viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems(), ((VideoWallPage) mdm.getWallPages().get(mdm.getCurrentPage() - 1)).getVideoItems())) {
                            logger.info("meetinglog  现有的展示重复了  viewPagerItems_show");
                            return;
                        }
                        // The tiles shown so far are hidden before the new set replaces them.
                        hidleMoreVideoShow();
                    }
                    viewPagerItems_show.clear();
                    viewPagerItems_show.addAll(mdm.getWallPages());
                    for (VideoItem item :
                            viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems()) {
                        if (item.getJid() != null) {
                            jids.add(item.getJid());
                        }
                    }
                    ln_video_wall.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setAdapter(viewPagerAdapter);
                    // Every page gets a context before the adapter builds its grid.
                    for (VideoWallPage item : viewPagerItems_show) {
                        item.setContext(mContext);
                    }

                    viewPagerAdapter.setViews(viewPagerItems_show);
                    viewPagerAdapter.notifyDataSetChanged();
                    isShowMoreVideo = true;
                    if (viewPagerItems_show.size() > mdm.getCurrentPage() - 1) {
                        viewPager.setCurrentItem(mdm.getCurrentPage() - 1);
                    } else {
                        viewPager.setCurrentItem(0);
                        mdm.setCurrentPage(1);
                    }
                    // Mic and name state for the visible page are requested only after the pages
                    // are set, through handler as GET_MOREVIEW_SHOWSTATUS_MUCH.
                    Message msg = new Message();
                    msg.obj = jids;
                    msg.what = GET_MOREVIEW_SHOWSTATUS_MUCH;
                    handler.sendMessage(msg);

                } else if (mdm.getVideoItems().size() > 0) {
                    // Same no-change check for the flat list; a different list first hides
                    // everything shown.
                    if (MeetingHelper2.isSameCameraList(videoItems_show, mdm.getVideoItems())) {
                        logger.info("meetinglog  现有的展示重复了  videoItems_show == " + videoItems_show + ")(mdm.getVideoItems() == " + mdm.getVideoItems());
                        return;
                    } else {
                        hidleMoreVideoShow();
                    }
                    videoItems_show.clear();
                    videoItems_show.addAll(mdm.getVideoItems());
                    for (VideoItem item :
                            videoItems_show) {
                        jids.add(item.getJid());
                    }
                    // ln_video_wall 排列      和 adapter 设置数据
                    int gapCount = videoItems_show.size() - 1;
                    // Strip width is one tile per camera plus an 18.67 dp gap between neighbours.
                    // With 3 cameras, 430 px tiles and a 56 px gap it comes to 3 × 430 + 2 × 56 =
                    // 1402 px. A single camera gets no gap, since gapCount is 0.
                    int gap = DensityUtil.dpToPx(18.67f);
                    int gapsWidth = gapCount * gap;

                    params = new LinearLayout.LayoutParams(
                            width * videoItems_show.size() + gapsWidth, height);
                    grid_video_wall.setLayoutParams(params);
                    // A fixed column width, no stretching and one column per camera keep the grid
                    // a single row exactly as wide as computed above.
                    grid_video_wall.setColumnWidth(width);
                    grid_video_wall.setStretchMode(GridView.NO_STRETCH);
                    grid_video_wall.setNumColumns(videoItems_show.size());

                    viewPager.setVisibility(View.GONE);
                    ln_video_wall.setVisibility(View.VISIBLE);
                    // hidleMoreVideoShow hides the first child of ln_video_wall, so it is made
                    // visible again here.
                    ln_video_wall.getChildAt(0).setVisibility(View.VISIBLE);
                    adapter.setVideoItems(videoItems_show);
                    adapter.notifyDataSetChanged();

                    Message msg = new Message();
                    msg.obj = jids;
                    msg.what = GET_MOREVIEW_SHOWSTATUS_LITTLE;
                    handler.sendMessage(msg);

                } else {
                    // No pages and no items: whatever was shown is cleared.
                    hidleMoreVideoShow();
                }
            } else {
                hidleMoreVideoShow();
            }
        }

    }

    /**
     * Requests mic and name state again for the tiles on screen; onResume calls it. The current
     * pager page is used when viewPagerItems_show reaches it, otherwise the flat list; with
     * neither, or while small videos are hidden, no message is sent.
     */
    public void reShowAudioStatus() {
        Set<String> jids = new HashSet<>();
        if (isShowMoreVideo()) {

            if (viewPagerItems_show.size() > mdm.getCurrentPage() - 1) {
                for (VideoItem item :
                        viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems()) {
                    if (item.getJid() != null) {
                        jids.add(item.getJid());
                    }
                }
                Message msg = new Message();
                msg.obj = jids;
                msg.what = GET_MOREVIEW_SHOWSTATUS_MUCH;
                handler.sendMessage(msg);
            } else if (videoItems_show.size() > 0) {
                for (VideoItem item :
                        videoItems_show) {
                    jids.add(item.getJid());
                }
                Message msg = new Message();
                msg.obj = jids;
                msg.what = GET_MOREVIEW_SHOWSTATUS_LITTLE;
                handler.sendMessage(msg);

            }
            logger.info("meetinglog reShowAudioStatus jids == " + jids);
        }
    }

    /**
     * 页面初始化数据
     */
    private void initIntent(Intent intent) {

        // Reads the launch extras; the keys are the same ones onSaveInstanceState writes, apart
        // from the member selection.
        subject = intent.getStringExtra("subject");
        meetingId = intent.getStringExtra("meetingId");
        operatorJid = intent.getStringExtra("operatorJid");
        // enterStatus defaults to 0; with a blank meetingId initData starts a new meeting whatever
        // the status, and with an id an unlisted status accepts an invitation.
        enterStatus = intent.getIntExtra("enterStatus", 0);
        role = (MeetingSets.Role) intent.getSerializableExtra("role");

        List<SelectContactBean> selectMembers = (List<SelectContactBean>) intent
                .getSerializableExtra("selectMembers");
        if (selectMembers != null) {
            for (SelectContactBean c :
                    selectMembers) {
                // Check types 3 and 5 are treated as phone contacts and invited by mobile number;
                // every other type is a person invited by jid.
                if (c.getCheckType() == 3 || c.getCheckType() == 5) {
                    phones.add(c.getPhoneContact());
                } else {
                    persons.add(c.getPersonInfo());
                }
            }
        }
        logger.info("meetinglog entering initIntent()缓存数据  role == " + role);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Binds every view and listener. It must run before any handler message or SDK callback
        // touches these fields, which is why onCreate calls it before initHandler and
        // initCreateMeeting.
        rl_img_loading = (RelativeLayout) findViewById(R.id.rl_img_loading);
        img_loading = (ImageView) findViewById(R.id.img_loading);
        logger.info("meetinglog entering initView() ");
        rl_meeting_vedio = (RelativeLayout) findViewById(R.id.rl_meeting_vedio);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        rl_file_share_screen = (RelativeLayout) findViewById(R.id.rl_file_share_screen);
        rl_share_screen = (RelativeLayout) findViewById(R.id.rl_share_screen);
        pel_view_screen = (PelView) findViewById(R.id.pel_view_screen);
        img_file_share = (ShareImageView) findViewById(R.id.img_file_share);
        img_share = (ShareImageView) findViewById(R.id.img_shares);
        sv_file_share = (ScrollView) findViewById(R.id.sv_file_share);
        // The root layout, the video area, the file-share area and its image, and the loading
        // overlay all go to one case in onClick that toggles the control bars.
        rl_layout.setOnClickListener(this);
		rl_meeting_vedio.setOnClickListener(this);
		rl_file_share_screen.setOnClickListener(this);
		img_file_share.setOnClickListener(this);
        rl_meeting_loading = (RelativeLayout) findViewById(R.id.rl_meeting_loading);
        rl_top_funtion_view = (RelativeLayout) findViewById(R.id.rl_top_funtion_view);
        rl_top_funtion = (RelativeLayout) findViewById(R.id.rl_top_funtion);

        tv_vedio_theme = (TextView) findViewById(R.id.tv_vedio_theme);
        ed_vedio_theme = (EditText) findViewById(R.id.ed_vedio_theme);
        // Done on the keyboard commits the subject: the editor swaps back to the label, a blank
        // entry falls back to the video_meeting string, and the subject is sent with
        // changeSubject. Returning false lets the system run its own handling of the action as
        // well.
        ed_vedio_theme.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_vedio_theme
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  android.view.KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Restarts the auto-hide timer, which opening the keyboard had
                            // cancelled.
                            hideFuntionControl();
                            String subject = v.getText().toString();
                            tv_vedio_theme.setVisibility(View.VISIBLE);
                            ed_vedio_theme.setVisibility(View.GONE);
                            if (CommonUtils.isBlank(subject)) {
                                subject = mContext.getResources().getString(R.string.video_meeting);
                            }
                            tv_vedio_theme.setText(subject);
                            //【会议设置】设置主题
                            sessionModule.changeSubject(subject);
                        }
                        logger.info("test isInputOn == " + isInputOn + "actionId==" + actionId + ")(event == " + event);
                        return false;
                    }
                });
        tv_vedio_time = (TextView) findViewById(R.id.tv_vedio_time);
        tv_cut_camera = (TextView) findViewById(R.id.tv_cut_camera);
        tv_off_no_microphone = (TextView) findViewById(R.id.tv_off_no_microphone);
        tv_off_no_camera = (TextView) findViewById(R.id.tv_off_no_camera);
        tv_colsemeeting = (TextView) findViewById(R.id.tv_colsemeeting);
        tv_reduce = (TextView) findViewById(R.id.tv_reduce);
        rl_img_loading.setOnClickListener(this);
        rl_top_funtion.setOnClickListener(this);
        tv_vedio_theme.setOnClickListener(this);
        tv_vedio_time.setOnClickListener(this);
        tv_cut_camera.setOnClickListener(this);
        tv_off_no_microphone.setOnClickListener(this);
        tv_off_no_camera.setOnClickListener(this);
        tv_colsemeeting.setOnClickListener(this);
        tv_reduce.setOnClickListener(this);

        rl_left_layout = (RelativeLayout) findViewById(R.id.rl_left_layout);
        rl_right_layout = (RelativeLayout) findViewById(R.id.rl_right_layout);
        rl_show_members = (RelativeLayout) findViewById(R.id.rl_show_members);
        tv_show_members_number = (TextView) findViewById(R.id.tv_show_members_number);
        tv_phone_meeting = (TextView) findViewById(R.id.tv_phone_meeting);
        tv_add_members = (TextView) findViewById(R.id.tv_add_members);
        tv_speech_mode = (TextView) findViewById(R.id.tv_speech_mode);
        tv_mic_mode = (TextView) findViewById(R.id.tv_mic_mode);
        tv_hide_screen = (TextView) findViewById(R.id.tv_hide_screen);
        rl_show_members.setOnClickListener(this);
        tv_add_members.setOnClickListener(this);
        tv_speech_mode.setOnClickListener(this);
        tv_phone_meeting.setOnClickListener(this);
        tv_mic_mode.setOnClickListener(this);
        tv_hide_screen.setOnClickListener(this);

        tv_meeting_create_again = (TextView) findViewById(R.id.tv_meeting_create_again);
        img_one_split_screen = (ImageView) findViewById(R.id.img_one_split_screen);
        tv_create_status = (TextView) findViewById(R.id.tv_create_status);

        tv_meeting_create_again.setOnClickListener(this);
        grid_video_wall = (MyGridView) findViewById(R.id.grid_video_wall);
        ln_video_wall = (LinearLayout) findViewById(R.id.ln_video_wall);
        // Decoded without density scaling, and the same placeholder bitmap is handed to both the
        // grid adapter and the GL renderer.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inScaled = false;
        Bitmap bg_bitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.file_video, option);
        adapter = new VideoWallAdapter(mContext, bg_bitmap);
        grid_video_wall.setAdapter(adapter);
        // Tapping a small tile makes its camera the main video, for a host only. Taps are ignored
        // while a subscription round runs, when the list is empty, or when isRecentDuplicate
        // reports that camera as just chosen; the main-video mode is locked before the switch.
        grid_video_wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                logger.info("meetinglog " + logString());
                if (!sessionModule.isHost()) {
                    return;
                }
                if (isSubing) {
                    return;
                }
                if (videoItems_show.size() == 0) {
                    return;
                }
                VideoItem videoItem = videoItems_show.get(position);
                if (MeetingHelper2.isRecentDuplicate(videoItem.getCameraId())) {
                    return;
                }
                sessionModule.setMainVedioMode(MeetingSets.MainVideoMode.VMANAGER_LOCK);
                videoModule.setMainVideo(videoItem.getCameraId());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
            }
        });

        viewPager = (ViewShowViewPager) findViewById(R.id.vp_video_wall);
        viewPagerAdapter = new MeetingVideoPagerAdapter(mContext, viewPagerItems_show);
        viewPager.setAdapter(viewPagerAdapter);
        // Swiping to another page stores it as the 1-based current page, locks swiping and starts
        // a subscription round; subscribeVideoMore unlocks swiping 2 seconds after that page's
        // cameras are subscribed.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                logger.info("meetinglog addOnPageChangeListener onPageSelected position = " + position);
                // setCurrentItem in showMoreVideoView also fires this listener; a page that is
                // already current returns here, so it does not start another subscription.
                if (mdm.getCurrentPage() == position + 1) {
                    return;
                }
                mdm.setCurrentPage(position + 1);
                viewPager.setScroll(false);
                logger.info("meetinglog subscribeVideo   滑动 更新页面 （禁止滑动）  当前页面为 currentPage ==  " + mdm.getCurrentPage());
                subscribeVideo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        gl_surface_view = (GLSurfaceView) findViewById(R.id.gl_surface_view);
        rl_meeting_screen = (RelativeLayout) findViewById(R.id.rl_meeting_screen);
        // OpenGL ES 2 context for the YUV renderer that draws the main camera and shared media.
        gl_surface_view.setEGLContextClientVersion(2);
        mYuvFrameRender = new YuvFrameRender(gl_surface_view, bg_bitmap);
        tv_meeting_name = (TextView) findViewById(R.id.tv_meeting_name);
        rl_enter_or_quit_name = (RelativeLayout) findViewById(R.id.rl_enter_or_quit_name);
        tv_enter_or_quit_name = (TextView) findViewById(R.id.tv_enter_or_quit_name);

        statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());
        // listener to open&close input
        // keyboard.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();

                        // 获取当前界面可视部分
                        layout.getWindowVisibleDisplayFrame(rect);

                        // 获取屏幕的高度
                        int screenHeight = layout.getRootView().getHeight();

                        // 此处就是用来获取键盘高度的，
                        int keyboardHeight = screenHeight - (rect.bottom - rect.top);
                        // A hidden height above the status-bar height means the keyboard is open.
                        // On a 1080 px root whose visible frame spans 0 to 600, 480 px are hidden,
                        // so the keyboard counts as open; a frame spanning 0 to 1080 hides 0 px
                        // and counts as closed.
                        if (isInputOn) {// input keyboard is open.
                            if (keyboardHeight <= statusBarHeight) {// keyboard is not open
                                isInputOn = false;
                            }
                        } else {// input keyboard is close.
                            if (keyboardHeight > statusBarHeight) {// keyboard is open
                                isInputOn = true;
                            }
                        }
                        if (isInputOn) {//if the keyboard is open, cancel the listener.
                            if (mAutoHide != null) {
                                mAutoHide.unsubscribe();
                            }
                        }
                    }
                });

    }

    /**
     * 首次进入初始化数据
     */
    private void initData() {
        // Chooses the way in. A blank meetingId starts a new meeting as host; otherwise
        // enterStatus 1 and 2 resume without a join request, 3 joins by id, and any other value
        // accepts the invitation from operatorJid and then joins as MEMBER. Outcomes go to handler
        // as START_MEETING_SUCCESS or START_MEETING_FAIL.
        initDataDoing = true;
        ed_vedio_theme.setText(CommonUtils.unwrapCData(subject));
        tv_vedio_theme.setText(CommonUtils.unwrapCData(subject));
        tv_meeting_create_again.setVisibility(View.GONE);
        // show creating meeting
        rl_meeting_loading.setVisibility(View.VISIBLE);
        rl_meeting_vedio.setVisibility(View.GONE);
        logger.info("meetinglog 会议广播 entering initData() ");
// start a meeting.
        if (CommonUtils.isBlank(meetingId)) {
            tv_create_status.setText(getResources().getString(R.string.meeting_create_loading));
            HashMap<String, String> params = new HashMap<>();
            params.put("meeting", "android");
            try {
                // Invitation map keyed by type: selected people under VIDEO and phone contacts
                // under PHONE, with empty groups left out.
                Map<MeetingSets.EType, Set<String>> invitation = new HashMap<>();
                if (persons != null && persons.size() > 0) {
                    invitation.putAll(MeetingHelper2.buildPersonJidMap(MeetingSets.EType.VIDEO, persons));
                }
                if (phones != null && phones.size() > 0) {
                    invitation.putAll(MeetingHelper2.buildPhoneMap(MeetingSets.EType.PHONE, phones));
                }
                sessionModule.startMeeting(subject, invitation, params, new MeetingIdCallback() {
                    @Override
                    public void onSuccess(String s) {
                        isEnterMeeting = true;//建立会议成功
                        Message msg1 = new Message();
                        msg1.what = START_MEETING_SUCCESS;
                        handler.sendMessage(msg1);
                        // meetingId has to be set before initMembers below, which returns at once
                        // while meetingId is blank.
                        meetingId = s;//实例化会议ID
                        role = MeetingSets.Role.HOST;//实例化会议角色
                        logger.info("meetinglog entering onSuccess()  meeingID == " + meetingId + ")(Thread = " + Thread.currentThread().getId());
                        //【开启视频】
                        videoModule.openVideo(new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                mBaseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                                        camera_status = true;
                                    }
                                });
                                logger.info("meetinglog  openVideo open video:  onSuccess() )(Thread = " + Thread.currentThread().getId());
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                                logger.info("meetinglog  openVideo open video: onError   code = " + errorCode + ")(desp =" + desp + ")(Thread = " + Thread.currentThread().getId());
                            }
                        });
                        //【开启麦克风】
                        if (type_microphone || PermissionHelper.getInstance().checkPermission(MeetingVideoModeActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                                }

                                @Override
                                public void onError(String errorCode, String desp) {
                                    logger.info("meetinglog  openMic   onError() )(Thread = " + Thread.currentThread().getId());
                                }
                            });
                        }

                        MeetingHelper2.reportEnterTime(mContext, MeetingVideoModeActivity.this, handler);
                        initMembers();

                        // Every invited jid and mobile number is stamped with the current time in
                        // milliseconds and saved under "star_meeting_member_contecting"; nothing
                        // is saved when no one was invited.
                        Map<String, String> star_meeting_contecting_map = new HashMap<>();
                        for (PersonInfo info :
                                persons) {
                            star_meeting_contecting_map.put(info.getJid(), "" + System.currentTimeMillis());
                        }
                        for (PhoneContact info :
                                phones) {
                            star_meeting_contecting_map.put(info.getMobile(), "" + System.currentTimeMillis());
                        }
                        if (star_meeting_contecting_map != null && star_meeting_contecting_map.size() > 0) {
                            PrefsUtil.saveMap(mContext, "star_meeting_member_contecting", star_meeting_contecting_map, "setting_info");
                        }
                    }

                    @Override
                    public void OnError(String s, String s1) {
                        logger.info("meetinglog entering OnError()  code == " + s + ")(desp ==" + s1);
                        Message msg1 = new Message();
                        msg1.obj = s1;
                        try {
                            msg1.arg1 = Integer.parseInt(s);
                        } catch (Exception e) {
                        }
                        msg1.what = START_MEETING_FAIL;
                        handler.sendMessage(msg1);
                    }
                });
            } catch (Exception e) {

            }
        } else if (enterStatus == 1) {

            // No create or join request is sent on this path. Role follows isAtMeeting (HOST when
            // true, MEMBER otherwise), then mic, camera, member counts and small videos are read
            // from the current meeting state.
            if (sessionModule.isAtMeeting()) {
                role = MeetingSets.Role.HOST;
            } else {
                role = MeetingSets.Role.MEMBER;
            }

            isEnterMeeting = true;
            MeetingHelper2.reportEnterTime(mContext, this, handler);
            initMembers();
            initMicStatus();
            initVideoStatus();
            logger.info("meetinglog subscribeVideo 悬浮窗口转换而来 ");
            Message msg3 = new Message();
            msg3.what = START_MEETING_SUCCESS;
            handler.sendMessage(msg3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMoreVideoView();
                }
            });
            // The subscription is posted 100 ms later so it follows the showMoreVideoView call
            // above.
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subscribeVideoMore();
                }
            }, 100);


        } else if (enterStatus == 2) {
            // Also no join request here: role is set the same way, members and mic state are read,
            // and the camera is reopened; if opening fails, a host still redraws the small videos.
            if (sessionModule.isAtMeeting()) {
                role = MeetingSets.Role.HOST;
            } else {
                role = MeetingSets.Role.MEMBER;
            }

            isEnterMeeting = true;
            initMembers();
            initMicStatus();
            MeetingHelper2.reportEnterTime(mContext, MeetingVideoModeActivity.this, handler);
            //【开启视频】
            Message msg1 = new Message();
            msg1.what = START_MEETING_SUCCESS;
            handler.sendMessage(msg1);
            videoModule.openVideo(new OperationCallback() {
                @Override
                public void onSuccess() {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                            camera_status = true;
                        }
                    });
                    logger.info("meetinglog  openVideo   onSuccess() )(Thread = " + Thread.currentThread().getId());
                }

                @Override
                public void onError(String errorCode, String desp) {
                    logger.info("meetinglog  openVideo onError   code = " + errorCode + ")(desp =" + desp + ")(Thread = " + Thread.currentThread().getId());
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionModule.isHost()) {
                                showMoreVideoView();
                            }
                        }
                    });
                }
            });
        } else if (enterStatus == 3) {
            // Joins by id with the role from the intent or bundle. On success the camera opens
            // and, for a host, a subscription round starts once the camera is up; the mic opens
            // only with permission.
            tv_create_status.setText(getResources().getString(R.string.meeting_join_loading));
            sessionModule.enterMeeting(meetingId, role, MeetingSets.EType.VIDEO, new OperationCallback() {
                @Override
                public void onSuccess() {
                    isEnterMeeting = true;
                    Message msg1 = new Message();
                    msg1.what = START_MEETING_SUCCESS;
                    handler.sendMessage(msg1);
                    MeetingHelper2.reportEnterTime(mContext, MeetingVideoModeActivity.this, handler);
                    initMembers();
                    //【开启】默认摄像头。
                    videoModule.openVideo(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            mBaseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                                    camera_status = true;
                                }
                            });
                            if (MeetingSets.Role.HOST.equals(role)) {
                                mBaseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        subscribeVideo();
                                    }
                                });
                            }
                            logger.info("meetinglog  openVideo   onSuccess() )(Thread = " + Thread.currentThread().getId());
                        }

                        @Override
                        public void onError(String errorCode, String desp) {
                            logger.info("meetinglog  openVideo onError   code = " + errorCode + ")(desp =" + desp + ")(Thread = " + Thread.currentThread().getId());
                        }
                    });
                    if (type_microphone || PermissionHelper.getInstance().checkPermission(MeetingVideoModeActivity.this, Manifest.permission.RECORD_AUDIO)) {

                        audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {

                            @Override
                            public void onSuccess() {
                                logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                            }

                            @Override
                            public void onError(String errorCode, String desp) {
                                logger.info("meetinglog  openMic   onError() code == " + errorCode + ")(desp == " + desp + " )(Thread = " + Thread.currentThread().getId());

                            }
                        });
                    }

                }

                @Override
                public void onError(String errorCode, String desp) {
                    Message msg1 = new Message();
                    msg1.obj = desp;
                    try {
                        msg1.arg1 = Integer.parseInt(errorCode);
                    } catch (Exception e) {
                    }
                    msg1.what = START_MEETING_FAIL;
                    handler.sendMessage(msg1);

                }
            });
        } else if (enterStatus == 3) {
            sessionModule.acceptMeetingCall(meetingId, operatorJid, new OperationCallback() {
                @Override
                public void onSuccess() {
                    logger.info("meetinglog  acceptMeetingCall  被邀请进入会议 又要进入新的会议了  参与方");
                    sessionModule.enterMeeting(meetingId, MeetingSets.Role.MEMBER, MeetingSets.EType.VIDEO, new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            isEnterMeeting = true;
                            Message msg1 = new Message();
                            msg1.what = START_MEETING_SUCCESS;
                            handler.sendMessage(msg1);
                            logger.info("meetinglog  enterMeeting  被邀请进入会议 参与方");
                            MeetingHelper2.reportEnterTime(mContext, MeetingVideoModeActivity.this, handler);
                            initMembers();

                            videoModule.openVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                                            camera_status = true;
                                        }
                                    });
                                    logger.info("meetinglog  openVideo  被邀请进入会议 参与方");
                                }

                                @Override
                                public void onError(String errorCode, String desp) {
                                    logger.info("meetinglog   openVideo 被邀请进入会议 失败 code== " + errorCode + ")(desp ==  " + desp);
                                }
                            });
                            audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {

                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                                }

                                @Override
                                public void onError(String errorCode, String desp) {
                                    logger.info("meetinglog  openMic   onError() code == " + errorCode + ")(desp == " + desp + " )(Thread = " + Thread.currentThread().getId());

                                }
                            });

                        }

                        @Override
                        public void onError(String errorCode, String desp) {
                            logger.info("meetinglog   enterMeeting 被邀请进入会议 失败 code== " + errorCode + ")(desp ==  " + desp);
                            Message msg1 = new Message();
                            msg1.obj = desp;
                            try {
                                msg1.arg1 = Integer.parseInt(errorCode);
                            } catch (Exception e) {
                            }
                            msg1.what = START_MEETING_FAIL;
                            handler.sendMessage(msg1);
                        }
                    });
                }

                @Override
                public void onError(String errorCode, String desp) {
                    logger.info("mmetinglog acceptMeetingCall  code == " + errorCode + ")(desp == " + desp);
                }
            });
        } else {
            // Accepts the invitation from operatorJid and only then enters as MEMBER; a failure of
            // the accept step is only logged.
            tv_create_status.setText(getResources().getString(R.string.meeting_join_loading));
            sessionModule.acceptMeetingCall(meetingId, operatorJid, new OperationCallback() {
                @Override
                public void onSuccess() {
                    // isEnterMeeting is set once the invitation is accepted, before enterMeeting
                    // answers, so from here the close button treats the screen as inside the
                    // meeting.
                    isEnterMeeting = true;
                    logger.info("meetinglog  acceptMeetingCall  被邀请进入会议 参与方");
                    sessionModule.enterMeeting(meetingId, MeetingSets.Role.MEMBER, MeetingSets.EType.VIDEO, new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Message msg1 = new Message();
                            msg1.what = START_MEETING_SUCCESS;
                            handler.sendMessage(msg1);
                            logger.info("meetinglog  enterMeeting  被邀请进入会议 参与方");
                            MeetingHelper2.reportEnterTime(mContext, MeetingVideoModeActivity.this, handler);
                            initMembers();
                            videoModule.openVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                                            camera_status = true;
                                        }
                                    });
                                    logger.info("meetinglog  openVideo  被邀请进入会议 参与方");
                                }

                                @Override
                                public void onError(String errorCode, String desp) {
                                    logger.info("meetinglog   openVideo 被邀请进入会议 失败 code== " + errorCode + ")(desp ==  " + desp);
                                }
                            });
                            if (type_microphone || PermissionHelper.getInstance().checkPermission(MeetingVideoModeActivity.this, Manifest.permission.RECORD_AUDIO)) {

                                audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {

                                    @Override
                                    public void onSuccess() {
                                        logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                                    }

                                    @Override
                                    public void onError(String errorCode, String desp) {
                                        logger.info("meetinglog  openMic   onError() code == " + errorCode + ")(desp == " + desp + " )(Thread = " + Thread.currentThread().getId());

                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String errorCode, String desp) {
                            logger.info("meetinglog   enterMeeting 被邀请进入会议 失败 code== " + errorCode + ")(desp ==  " + desp);
                            Message msg1 = new Message();
                            msg1.obj = desp;
                            try {
                                msg1.arg1 = Integer.parseInt(errorCode);
                            } catch (Exception e) {
                            }
                            msg1.what = START_MEETING_FAIL;
                            handler.sendMessage(msg1);
                        }
                    });
                }

                @Override
                public void onError(String errorCode, String desp) {
                    logger.info("mmetinglog acceptMeetingCall  code == " + errorCode + ")(desp == " + desp);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.info("meetinglog  orientation  onConfigurationChanged == " + getResources().getConfiguration().orientation);
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            logger.info("meetinglog 横屏  orientation == " + getResources().getConfiguration().orientation);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            logger.info("meetinglog  竖屏 orientation == " + getResources().getConfiguration().orientation);
        }
    }

    /**
     * Shows the side buttons for the role. A host gets member management, add members, speech mode
     * and hide, plus mic mode once there are at least 3 members (with 2 members it stays hidden);
     * others get the phone option instead of add members and never mic mode. Changes are posted to
     * the main thread because this runs from SDK callbacks.
     */
    private void initFuntionShow(final int number) {
        if (sessionModule.isHost()) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    rl_show_members.setVisibility(View.VISIBLE);
                    tv_add_members.setVisibility(View.VISIBLE);
                    tv_phone_meeting.setVisibility(View.GONE);
                    tv_speech_mode.setVisibility(View.VISIBLE);
                    if (number >= 3) {
                        tv_mic_mode.setVisibility(View.VISIBLE);
                    } else {
                        tv_mic_mode.setVisibility(View.GONE);
                    }
                    tv_hide_screen.setVisibility(View.VISIBLE);
                }
            });

        } else {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    rl_show_members.setVisibility(View.VISIBLE);
                    tv_add_members.setVisibility(View.GONE);
                    tv_phone_meeting.setVisibility(View.VISIBLE);
                    tv_speech_mode.setVisibility(View.VISIBLE);
                    tv_mic_mode.setVisibility(View.GONE);
                    tv_hide_screen.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Reads this user's mic state. The request uses getUserFullJid, and reply keys are matched
     * with isSameJid against getUserJid; a missing entry or any status but AUDIO_STATUS_OPEN shows
     * the mic as off.
     */
    public void initMicStatus() {
        //【获取音频状态】
        Set<String> jids = new HashSet<>();
        jids.add(GeneralManager.getUserFullJid());
        audioModule.getAudioStatus(jids, new ResultCallback<Map<String, MeetingSets.MicStatus>>() {
            @Override
            public void onSuccess(Map<String, MeetingSets.MicStatus> result) {
                logger.info("meetinglog  getAudioStatus  onSuccess   result ==" + result);
                MeetingSets.MicStatus status = null;
                Iterator<String> iterator = result.keySet().iterator();
                while (iterator.hasNext()) {
                    String jid = iterator.next();
                    if (MeetingHelper2.isSameJid(jid, GeneralManager.getUserJid())) {
                        status = result.get(jid);
                        break;
                    }
                }
                if (status != null && MeetingSets.MicStatus.AUDIO_STATUS_OPEN.equals(status)) {
                    tv_off_no_microphone.setBackgroundResource(R.drawable.bg_meeting_tv_on_microphone);
                    microphone_status = true;
                } else {
                    tv_off_no_microphone.setBackgroundResource(R.drawable.bg_meeting_tv_off_microphone);
                    microphone_status = false;
                }

            }

            @Override
            public void onError(String errorCode, String desp) {
                logger.info("meetinglog  onError getAudioStatus  code ==" + errorCode + "desp == " + desp);
            }
        });
    }

    /**
     * Reads this user's camera state. Unlike initMicStatus, the reply is read by the exact
     * getUserFullJid key; an empty map or a missing entry counts as closed, and the button update
     * is posted to mBaseHandler.
     */
    public void initVideoStatus() {
        //【获取视频状态】
        Set<String> jids = new HashSet<>();
        jids.add(GeneralManager.getUserFullJid());
        videoModule.getVideoStatus(jids, new ResultCallback<Map<String, MeetingSets.VideoStatus>>() {
            @Override
            public void onSuccess(Map<String, MeetingSets.VideoStatus> result) {
                logger.info("meetinglog  getVideoStatus  onSuccess   result ==" + result);
                boolean video_status = false;
                if (result != null && result.size() != 0) {
                    if (MeetingSets.VideoStatus.VIDEO_STATUS_OPEN.equals(result.get(GeneralManager.getUserFullJid()))) {
                        //【获取当前自己视频状态】
                        video_status = true;
                    }
                }
                if (video_status) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                            logger.info("meetinglog  getVideoStatus 设背景颜色  ==true");
                            camera_status = true;
                        }
                    });

                } else {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_off_camera);
                            logger.info("meetinglog  getVideoStatus 设背景颜色  ==false");
                            camera_status = false;
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String desp) {
                logger.info("meetinglog  onError getVideoStatus  code ==" + errorCode + "desp == " + desp);
            }
        });
    }

    /**
     * Refreshes the "present / total" label with two independent requests: getAllMeetingMembers
     * sets the part after the slash, getAllInMeetingMembers the part before, each keeping the
     * other half of the current text. With "3/5" shown, a total of 6 gives "3/6", then 4 present
     * gives "4/6". It returns early while meetingId is blank.
     */
    public void initMembers() {
        // The stack element at index 3 is logged with its class, method and line to trace who
        // asked for the refresh; number is used only in those log lines.
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        StackTraceElement traceElement = traceElements[3];
        LogUtil.log("BlueMeeting", "meetingId is " + (CommonUtils.isBlank(meetingId) ? "" : "not") + " null,   is called => " + traceElement.getClassName() + "." + traceElement.getMethodName() + "(" + traceElement.getLineNumber() + ")");
        final int number = traceElement.getLineNumber();
        if (CommonUtils.isBlank(meetingId)) {
            return;
        }

        sessionModule.getAllMeetingMembers(new ResultCallback<Set<MeetingMember>>() {
            @Override
            public void onSuccess(Set<MeetingMember> memberSet) {
                final int size = memberSet.size();
                initFuntionShow(size);
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tv_show_members_number != null) {
                            String label = (String) tv_show_members_number.getText();
                            // The current text has to contain a slash, because the other request
                            // reads s[1]; each request replaces only its own half.
                            String[] s = label.split("/");
                            String newLabel = s[0] + "/" + size;
                            LogUtil.log("BlueMeeting", "number1:" + number + "       " + newLabel);
                            tv_show_members_number.setText(newLabel);
                            logger.info("meetinglog getAllMeetingMembers tv_show_members_number   str == " + newLabel);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String desp) {
                logger.info("meetinglog getAllMeetingMembers onError   code == " + errorCode + "desp == " + desp);
            }
        });

        sessionModule.getAllInMeetingMembers(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final int size = ((Set) result).size();
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tv_show_members_number != null) {
                            String label = (String) tv_show_members_number.getText();
                            String[] s = label.split("/");
                            String newLabel = size + "/" + s[1];
                            LogUtil.log("BlueMeeting", "number2:" + number + "       " + newLabel);
                            tv_show_members_number.setText(newLabel);
                            logger.info("meetinglog getAllInMeetingMembers tv_show_members_number   str == " + newLabel);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String desp) {
                logger.info("meetinglog getAllInMeetingMembers onError   code == " + errorCode + "desp == " + desp);
            }
        });

    }

    /**
     * The system's answer to the camera (1000001) or microphone (1000002) request: granted goes on as
     * the return from the settings page does; refused offers the settings page (去设置), whose return
     * comes to onActivityResult, or goes on without the permission (取消).
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000001 || requestCode == 1000002) {
            boolean camera = requestCode == 1000001;
            PermissionHelper.getInstance().requestPermission(this, camera ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO,
                    requestCode, camera ? "缺少相机权限" : "缺少麦克风权限", getString(camera ? R.string.permission_camera_fail : R.string.permission_mic_fail),
                    new PermissionHelper.PermissionResultCallback() {
                        @Override
                        public void getResult(boolean toSettings) {
                            if (!toSettings) {
                                onActivityResult(requestCode, RESULT_OK, null);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles added members, two overlay-permission returns for the floating window, and the
        // camera (1000001) and microphone (1000002) permission returns. The permission cases
        // continue the startup chain whether or not access was granted and only add a toast when
        // it was not.
        switch (requestCode) {
            case ADD_MORE_MEMBER:
                if (resultCode == RESULT_OK) {
                    // Starts from empty lists so only this selection is invited; contacts already
                    // in added_mobiles or added_jids, filled by the tv_add_members click, are
                    // skipped.
                    persons.clear();
                    phones.clear();
                    List<SelectContactBean> selectMembers = (List<SelectContactBean>) data.getSerializableExtra("selectMembers");
                    if (selectMembers != null) {
                        for (SelectContactBean c :
                                selectMembers) {
                            if (c.getCheckType() == 3 || c.getCheckType() == 5) {
                                if (!added_mobiles.contains(c.getPhoneContact().getMobile())) {
                                    phones.add(c.getPhoneContact());
                                }
                            } else {
                                if (!added_jids.contains(c.getPersonInfo().getJid())) {
                                    persons.add(c.getPersonInfo());
                                }
                            }
                        }
                    }
                    Map<MeetingSets.EType, Set<String>> invitation = new HashMap<>();
                    if (persons != null && persons.size() > 0) {
                        invitation.putAll(MeetingHelper2.buildPersonJidMap(MeetingSets.EType.VIDEO, persons));
                    }
                    if (phones != null && phones.size() > 0) {
                        invitation.putAll(MeetingHelper2.buildPhoneMap(MeetingSets.EType.PHONE, phones));
                    }
                    // No request is sent when every picked contact is already in the meeting.
                    if (invitation.size() > 0) {
                        sessionModule.meetingCall(invitation, new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                logger.info("meetinglog  添加成员  meetingCall   onSuccess   persons == " + String.valueOf(persons));
                                initMembers();
                            }

                            @Override
                            public void onError(String s, String s1) {
                            }

                        });
                    }

                    Map<String, String> star_meeting_contecting_map = new HashMap<>();
                    for (PersonInfo info :
                            persons) {
                        star_meeting_contecting_map.put(info.getJid(), "" + System.currentTimeMillis());
                    }
                    for (PhoneContact info :
                            phones) {
                        star_meeting_contecting_map.put(info.getMobile(), "" + System.currentTimeMillis());
                    }

                    // Stored timestamps are merged over the new ones, so a number or jid that was
                    // already saved keeps its earlier time.
                    Map<String, String> star_meeting_contect = PrefsUtil.loadMap(mContext, "star_meeting_member_contecting", "setting_info");
                    if (star_meeting_contect != null && star_meeting_contect.size() > 0) {
                        star_meeting_contecting_map.putAll(star_meeting_contect);
                    }
                    if (star_meeting_contecting_map != null && star_meeting_contecting_map.size() > 0) {
                        PrefsUtil.saveMap(mContext, "star_meeting_member_contecting", star_meeting_contecting_map, "setting_info");
                    }

                }
                break;
            // Back from openSetting: the floating window starts only if overlays are now allowed,
            // otherwise a toast is shown.
            case GET_FLOAT_WINDOW_OPALLOWED_1:
                if (PermissionManager.getInstance().canDrawOverlays(getApplication())) {
                    starToTopVide();
                } else {
                    ToastUtil.with(MainApplication.getAppContext()).show("开启悬浮窗失败");
                }
                break;
            // Below Android M this code does nothing.
            case GET_FLOAT_WINDOW_OPALLOWED_2:    // 6.0系统
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtil.with(MainApplication.getAppContext()).show("权限授予失败,无法开启悬浮窗");
                    } else {
                        starToTopVide();
                    }
                }
                break;
            case 1000001:
                // 处理相机权限
                boolean tyep_camera = PermissionHelper.getInstance().checkPermission(this, Manifest.permission.CAMERA);
                logger.info("meetinglog 得到相机权限 type_camera == " + tyep_camera + ")(Thread ==" + Thread.currentThread().getId());
                // A refused camera only adds a toast; the chain goes on to the microphone check
                // either way.
                if (tyep_camera) {
                    checkMicrophone();
                } else {
                    ToastUtil.with(MainApplication.getAppContext()).show("权限授予失败,无法使用相机功能");
                    checkMicrophone();
                }
                break;
            case 1000002:
                // 处理麦克风权限  type_microphone
                type_microphone = PermissionHelper.getInstance().checkPermission(this, Manifest.permission.RECORD_AUDIO);
                logger.info("meetinglog 得到麦克风权限 type_microphone == " + type_microphone);
                // The meeting starts either way; without the microphone, openMic is skipped
                // wherever initData checks type_microphone.
                if (type_microphone) {
                    initCreateMeeting();
                } else {
                    initCreateMeeting();
                    ToastUtil.with(MainApplication.getAppContext()).show("权限授予失败,无法使用麦克风功能");
                }
                break;
            default:
                break;
        }
    }

    /**
     * One click handler for every button. A second tap inside the double-click window is dropped
     * for every view except tv_hide_screen, which runs its own double-click check inside its case.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        if (v.getId() != R.id.tv_hide_screen && CommonUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // 显示及隐藏 功能
            case R.id.rl_meeting_vedio:
            case R.id.img_file_share:
            case R.id.rl_file_share_screen:
            case R.id.rl_img_loading:
            case R.id.rl_layout:
                // Taps are ignored while the keyboard is open, so the subject editor is not hidden
                // during typing.
                if (isInputOn) {
                    return;
                }
                // Top bar and system UI are toggled together; showing them also starts the
                // auto-hide timer.
                if (rl_top_funtion.getVisibility() == View.GONE) {
                    rl_top_funtion.setVisibility(View.VISIBLE);
                    MeetingHelper2.showSystemUi(mDecorView);
                    hideFuntionControl();
                } else if (rl_top_funtion.getVisibility() == View.VISIBLE) {
                    rl_top_funtion.setVisibility(View.GONE);
                    MeetingHelper2.hideSystemUi(mDecorView);
                }
                //  显示左右两边圆圈
                if (!CommonUtils.isBlank(meetingId)) {
                    // Side buttons appear only after a meeting id exists and only together with a
                    // visible top bar; a second tap hides them.
                    if (rl_right_layout.getVisibility() == View.GONE && rl_top_funtion.getVisibility() == View.VISIBLE) {
                        rl_right_layout.setVisibility(View.VISIBLE);
                        rl_left_layout.setVisibility(View.VISIBLE);
                    } else if (rl_right_layout.getVisibility() == View.VISIBLE) {
                        rl_right_layout.setVisibility(View.GONE);
                        rl_left_layout.setVisibility(View.GONE);
                    }
                }
                break;

            // 成员管理
            case R.id.rl_show_members:
                // Each action that needs a live meeting calls showError first, which shows a toast
                // and stops while the meeting is closing, being created or being joined.
                if (showError()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, MeetingMberManageActivity.class);
                if (mdm.getMainCameraId() != null) {
                    intent.putExtra("mainCameraJid", mdm.getMainCameraId()
                            .getJidMember());
                }
                intent.putExtra("meetingId", meetingId);
                intent.putExtra("subject", subject);
                startActivity(intent);
                CommonUtils.overrideSlideIn(this);
                break;
            // 切换摄像头
            case R.id.tv_cut_camera:
                hideFuntionControl();
                if (showError()) {
                    return;
                }
                //【获取默认摄像头】
                final UserCameraID userCameraID = videoModule.getDefaultCamera(GeneralManager
                        .getUserJid());
                //【获取所有摄像头】
                videoModule.getAllCameras(GeneralManager.getUserJid(), new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        logger.info("meetinglog,getAllCameras onSuccess  result == " + result + ")(当前cameraID ==" + String.valueOf(userCameraID));
                        // Picks the first camera whose id differs from the current default and
                        // makes it the default. With a single camera no id differs, so
                        // setDefaultCamera receives the current camera unchanged.
                        Iterator<CameraInfo> iterator = ((Set<CameraInfo>) result).iterator();
                        while (iterator.hasNext()) {
                            CameraInfo cameraInfo = iterator.next();
                            if (cameraInfo.idCamera != userCameraID.idCamera) {
                                userCameraID.setIdCamera(cameraInfo.idCamera);
                                break;
                            }
                        }
                        //【设置默认摄像头】
                        videoModule.setDefaultCamera(userCameraID);
                    }

                    @Override
                    public void onError(String errorCode, String desp) {
                        logger.info("meetinglog, getAllCameras  code == " + errorCode + ")(desp == " + desp);
                    }
                });
                break;
            // 麦克风开关
            case R.id.tv_off_no_microphone:
                hideFuntionControl();
                if (showError()) {
                    return;
                }
                //【麦克风状态】
                if (audioModule.isOpenedMic()) {
                    //已经打开麦克风，则关闭
                    audioModule.closeMic(GeneralManager.getUserJid(), new OperationCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(String s, String s1) {
                        }
                    });
                } else {
                    //已经关闭麦克风，则打开
                    audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                        }

                        @Override
                        public void onError(String errorCode, String desp) {
                            logger.info("meetinglog  openMic   onError() code == " + errorCode + ")(desp == " + desp + " )(Thread = " + Thread.currentThread().getId());

                        }
                    });
                }
                break;
            // 主题修改
            // change title of conference
            case R.id.tv_vedio_theme:
                if (showError()) {
                    return;
                }
                // Only a host can edit the subject: the auto-hide stops, the label is swapped for
                // an editor filled with the current text and given focus, and the keyboard is
                // toggled.
                if (sessionModule.isHost()) {
                    if (mAutoHide != null) {
                        mAutoHide.unsubscribe();
                    }

                    tv_vedio_theme.setVisibility(View.GONE);
                    ed_vedio_theme.setText(tv_vedio_theme.getText());
                    CommonUtils.toggleKeyboard(this);

                    // set mEditTextVideoTheme focus.
                    ed_vedio_theme.setFocusable(true);
                    ed_vedio_theme.setFocusableInTouchMode(true);
                    ed_vedio_theme.requestFocus();

                    ed_vedio_theme.setVisibility(View.VISIBLE);
                    logger.info("test   点击  isInputOn == " + isInputOn);
                    if (!isInputOn) {
                        CommonUtils.toggleKeyboard(this);
                    }

                }
                break;
            // 手机会议
            case R.id.tv_phone_meeting:
                // The phone option works only for non-hosts, matching initFuntionShow, which shows
                // this button only to them.
                if (sessionModule.isHost()) {
                    return;
                }
                if (showError()) {
                    return;
                }
                // Starts from GeneralManager's phone number and replaces it with the number of the
                // first UserInfo found for this user.
                String phone = GeneralManager.getPHONE();
                Set<String> jids = new HashSet<>();
                jids.add(GeneralManager.getUserJid());
                Set<UserInfo> userInfos = MeetingUtils.getInstance().getUserInfos2(jids);
                if (userInfos != null && userInfos.size() > 0) {
                    Iterator<UserInfo> iterator = userInfos.iterator();
                    while (iterator.hasNext()) {
                        UserInfo info = iterator.next();
                        phone = info.getPhoneNum();
                        break;
                    }

                }
                DialogUtil.showStandardDialog2("确定转到电话“" + phone + "”参会？",
                        "确定", this, new DialogUtil.ButtonCallback() {

                            @Override
                            public void sure() {
                                Intent in = new Intent();
                                in.setClass(mContext,
                                        MeetingPhoneCallingActivity.class);
                                in.putExtra("meetingId", meetingId);
                                startActivity(in);
                                CommonUtils.refreshPersonNames(mContext);
                            }

                            @Override
                            public void cancel() {

                            }
                        });

                break;
            // 添加成员
            case R.id.tv_add_members:
                if (showError()) {
                    return;
                }
                // Collects the mobiles of phone members and the jids of the other members before
                // opening SelectActivity; the user's own jid is left out. Both sets go to
                // SelectActivity, and onActivityResult uses them to skip contacts already present.
                sessionModule.getAllMeetingMembers(new ResultCallback<Set<MeetingMember>>() {
                    @Override
                    public void onSuccess(Set<MeetingMember> memberSet) {
                        added_mobiles.clear();
                        added_jids.clear();
                        logger.info("meetinglog result == " + memberSet);
                        for (MeetingMember m :
                                memberSet) {
                            if (MeetingSets.EType.PHONE.equals(m.getType())) {
                                added_mobiles.add(m.getMobile());
                            } else if (!MeetingHelper2.isSameJid(GeneralManager.getUserJid(), m.getJid())) {
                                added_jids.add(m.getJid());
                            }
                        }
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, SelectActivity.class);
                                intent.putExtra("addType", 1);
                                intent.putExtra("meetingId", meetingId);
                                intent.putExtra("jids", added_jids);
                                intent.putExtra("mobiles", added_mobiles);
                                startActivityForResult(intent, ADD_MORE_MEMBER);
                                CommonUtils.overrideSlideIn(mContext);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String desp) {
                    }
                });
                break;
            // 退出视频会议
            case R.id.tv_colsemeeting:
                // After confirmation: before initData has run, or after a failure (retry button
                // visible), the screen just finishes. While still creating or joining, the pending
                // request is cancelled; inside the meeting a host closes it for everyone and a
                // member quits, and both finish on success or error. isCloseMeeting is set first,
                // so showError blocks other actions meanwhile.
                DialogUtil.showStandardDialog2("确定要结束视频呼叫？", "确定", this,
                        new DialogUtil.ButtonCallback() {

                            @Override
                            public void sure() {
                                isCloseMeeting = true;
                                if (!initDataDoing) {
                                    finish();
                                    CommonUtils.refreshPersonNames(mContext);
                                    return;
                                } else {
                                    ToastUtil.with(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_closing));
                                }

                                if (tv_meeting_create_again.getVisibility() == View.VISIBLE) {
                                    finish();
                                    CommonUtils.refreshPersonNames(mContext);
                                    return;
                                }

                                // finish is not called on the cancel paths; handler finishes the
                                // screen when the start fails with CUMError.TaskIsCanceled.
                                if (!isEnterMeeting) {
                                    if (CommonUtils.isBlank(meetingId)) {
                                        logger.info("meetinglog cancelStartMeeting ");
                                        sessionModule.cancelStartMeeting();
                                    } else {
                                        logger.info("meetinglog cancelEnterMeeting ");
                                        sessionModule.cancelEnterMeeting();
                                    }

                                } else {
                                    if (sessionModule.isHost()) {
                                        logger.info("meetinglog closeMeeting ");
                                        sessionModule.closeMeeting(new OperationCallback() {
                                            @Override
                                            public void onSuccess() {
                                                if (mdm.getBoard() != null) {
                                                    BoardManager.getInstance().removeBoard(mdm.getBoard());
                                                }
                                                logger.info("meetinglog closeMeeting.onSuccess() ");
                                                mBaseHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        CommonUtils.refreshPersonNames(mContext);
                                                    }
                                                });
                                                VideoSubscribeManager.releaseInstance();
                                            }

                                            @Override
                                            public void onError(String errorCode, String desp) {
                                                logger.info("meetinglog closeMeeting.onError() code =" + errorCode + ")(desp == " + desp);
                                                mBaseHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        CommonUtils.refreshPersonNames(mContext);
                                                    }
                                                });
                                                VideoSubscribeManager.releaseInstance();
                                            }
                                        });
                                    } else {
                                        logger.info("meetinglog closeMeeting ");
                                        sessionModule.quitMeeting(new OperationCallback() {
                                            @Override
                                            public void onSuccess() {
                                                logger.info("meetinglog quitMeeting.onSuccess() ");
                                                if (mdm.getBoard() != null) {
                                                    BoardManager.getInstance().removeBoard(mdm.getBoard());
                                                    VideoSubscribeManager.releaseInstance();
                                                }
                                                mBaseHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        CommonUtils.refreshPersonNames(mContext);
                                                    }
                                                });
                                                VideoSubscribeManager.releaseInstance();
                                            }

                                            @Override
                                            public void onError(String errorCode, String desp) {
                                                logger.info("meetinglog quitMeeting.onError() code =" + errorCode + ")(desp == " + desp);
                                                mBaseHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                        CommonUtils.refreshPersonNames(mContext);
                                                    }
                                                });
                                                VideoSubscribeManager.releaseInstance();
                                            }
                                        });
                                        // A quitting member also closes their camera; both results
                                        // are ignored.
                                        videoModule.closeVideo(new OperationCallback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError(String errorCode, String desp) {
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
            // 切换语音模式
            case R.id.tv_speech_mode:
                if (showError()) {
                    return;
                }
                // Unsubscribes all video, closes the camera, then opens MeetingSpeechModeActivity
                // with this meeting's id, subject and enterStatus 2, and finishes this screen.
                videoModule.unsubscribeVideo();
                videoModule.closeVideo(new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        logger.info("meetinglog  转到语音模式  closeVideo  关闭摄像头成功");
                    }

                    @Override
                    public void onError(String errorCode, String desp) {
                    }
                });

                Intent intent_speek = new Intent();
                intent_speek.setClass(mContext, MeetingSpeechModeActivity.class);

                intent_speek.putExtra("meetingId", meetingId);
                intent_speek.putExtra("subject", subject);
                intent_speek.putExtra("enterStatus", 2);

                startActivity(intent_speek);
                finish();
                CommonUtils.overrideSlideIn(this);
                break;
            // 麦克风发言权设置
            case R.id.tv_mic_mode:
                if (showError()) {
                    return;
                }
                DialogUtil.showMicModeDialog(mContext, this, new DialogUtil.CancelCallback() {

                    @Override
                    public void cancel() {

                    }
                });
                break;
            // 隐藏窗口
            case R.id.tv_hide_screen:
                // The double-click check sits here because the shared check at the top of onClick
                // skips tv_hide_screen.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                if (showError()) {
                    return;
                }
                // Hiding clears both tile sets and then sets the flag to false; showing sets the
                // flag to true first, because showMoreVideoView draws nothing while it is false.
                if (isShowMoreVideo()) {
                    hidleMoreVideoShow();
                    isShowMoreVideo = false;
                    tv_hide_screen.setText(mContext.getResources().getString(R.string.meeting_show_screen_br));
                    logger.info("meetinglog subscribeVideo  隐藏 小窗口");
                } else {
                    isShowMoreVideo = true;
                    tv_hide_screen.setText(mContext.getResources().getString(R.string.meeting_hide_screen_br));
                    showMoreVideoView();
                }
                break;
            // Retry: the status text turns white again and initData runs once more with the same
            // meetingId and enterStatus.
            case R.id.tv_meeting_create_again:

                if (CommonUtils.isBlank(meetingId)) {
                    tv_create_status.setText(getResources().getString(R.string.meeting_join_loading));
                } else {
                    tv_create_status.setText(getResources().getString(R.string.meeting_create_loading));
                }
                tv_create_status.setTextColor(getResources().getColor(R.color.white));
                initData();
                break;
            // global meeting.
            case R.id.tv_reduce:
                if (showError()) {
                    return;
                }
                // change to Service to display video meeting
                goToTopShow();
                break;
            // Asks the current video state first and toggles from that answer, so the button
            // follows the video module's reported state rather than camera_status; the reply is
            // read by the getUserJid key.
            case R.id.tv_off_no_camera:
                hideFuntionControl();
                if (showError()) {
                    return;
                }
                Set<String> jids_camera = new HashSet<>();
                jids_camera.add(GeneralManager.getUserJid());
                videoModule.getVideoStatus(jids_camera, new ResultCallback<Map<String, MeetingSets.VideoStatus>>() {
                    @Override
                    public void onSuccess(Map<String, MeetingSets.VideoStatus> result) {
                        logger.info("meetinglogvideo  getVideoStatus  onSuccess   result ==" + result);
                        boolean video_status = false;
                        if (result != null && result.size() != 0) {
                            if (MeetingSets.VideoStatus.VIDEO_STATUS_OPEN.equals(result.get(GeneralManager.getUserJid()))) {
                                //【获取当前自己视频状态】
                                video_status = true;
                            }
                        }

                        if (!video_status) {
                            // 【打开视频】
                            videoModule.openVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglogvideo  openVideo  onSuccess ==  ");
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                                            camera_status = true;
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorCode, String desp) {
                                }
                            });
                        } else {
                            //【关闭视频】
                            videoModule.closeVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglogvideo  closeVideo  onSuccess ==  ");
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_off_camera);
                                            camera_status = false;
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorCode, String desp) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errorCode, String desp) {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Guard for actions that need a live meeting: true, with a toast, while closing, or before the
     * create or join succeeded; the toast says creating when meetingId is blank and joining
     * otherwise.
     */
    private boolean showError() {
        if (isCloseMeeting) {
            ToastUtil.with(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_closing));
            return true;
        }
        if (!isEnterMeeting) {
            if (CommonUtils.isBlank(meetingId)) {
                ToastUtil.with(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_creating));
            } else {
                ToastUtil.with(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_joining));
            }
            return true;
        }
        return false;
    }

    // global meeting.
    private void goToTopShow() {
        requestPermission();
    }

    // 创建 悬浮窗 界面
    public void requestPermission() {
        // With overlay permission the meeting moves to the floating window at once; without it, a
        // dialog offers PermissionManager's request and this screen stays open.
        if (PermissionManager.getInstance().canDrawOverlays(getApplication())) {
            starToTopVide();
        } else {
            DialogUtil.showStandardDialogReplacing("开启悬浮播放功能", mContext.getResources().getString(R.string.permission_contet),
                    "开启", "取消", mContext, R.color.theme_green, new DialogUtil.ButtonCallback() {
                        @Override
                        public void sure() {
                            PermissionManager.getInstance().requestPermission(mContext);
                            CommonUtils.refreshPersonNames(mContext);
                        }

                        @Override
                        public void cancel() {

                        }
                    }, true);
        }
    }

    private void starToTopVide() {
        // Hands the meeting to TopVedioService in mode 1 with its id and subject, drops the
        // renderer so disPlayView and setMedia stop drawing here, then finishes.
        Intent intent = new Intent(this, TopVedioService.class);
        intent.putExtra("meeting_mode", 1);
        intent.putExtra("meetingId", meetingId);
        intent.putExtra("subject", subject);
        startService(intent);
        mYuvFrameRender = null;
        LogUtil.log("haodada", "tv_reduce  to  TopVedioService");
        finish();
    }

    /**
     * Opens a vendor permission editor for this package and falls back to the standard application
     * details page when no activity handles that intent; either way the result comes back as
     * GET_FLOAT_WINDOW_OPALLOWED_1.
     */
    public void openSetting() {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, GET_FLOAT_WINDOW_OPALLOWED_1);
            logger.info("meetinglog  启动小米悬浮窗设置界面");
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivityForResult(intent, GET_FLOAT_WINDOW_OPALLOWED_1);
            logger.info("meetinglog  启动悬浮窗界面");
        }
    }


    /**
     * Asks mdm to rebuild the video wall, passing mBaseHandler and GET_PAGINGINFO_SUCCESS, the
     * code handleBaseMessage answers by redrawing and subscribing. It is synchronized on this
     * activity, like subscribeVideo.
     */
    private synchronized void getMoreVideo() {
        mdm.refreshVideoWall(mBaseHandler, GET_PAGINGINFO_SUCCESS, mContext);
    }

    /**
     * 隐藏小窗口展示
     */
    private void hidleMoreVideoShow() {
        logger.info("隐藏  小窗口展示 hidleMoreVideo thread == " + Thread.currentThread().getId());
        // Tiles are hidden through their adapters while the items still exist, then the lists are
        // cleared; for the pager, every page's tiles are hidden the same way before
        // viewPagerItems_show is emptied.
        if (videoItems_show.size() > 0) {
            ln_video_wall.setVisibility(View.GONE);
            ln_video_wall.getChildAt(0).setVisibility(View.GONE);
            if (videoItems_show.size() > 0) {
                for (int i = 0; i < videoItems_show.size(); i++) {
                    View v = grid_video_wall.getChildAt(i);
                    if (v != null) {
                        adapter.hideItem(i, v);
                    }
                }
            }
            videoItems_show.clear();
            adapter.clearVideoItems();
            adapter.notifyDataSetChanged();
        }
        if (viewPagerItems_show.size() > 0) {

            viewPager.setVisibility(View.GONE);
            for (VideoWallPage pageItem :
                    viewPagerItems_show) {
                if (pageItem.getVideoItems().size() > 0) {
                    for (int i = 0; i < pageItem.getVideoItems().size(); i++) {
                        View v1 = pageItem
                                .getGridView().getChildAt(i);
                        if (v1 != null) {
                            pageItem.getAdapter().hideItem(i, v1);
                        }
                    }
                }
            }
            viewPagerItems_show.clear();
        }
    }

    /**
     * Each call cancels the pending timer before starting a new one, so the bars hide only after
     * the last of several calls. When it fires, an open subject editor is also swapped back to the
     * label.
     */
    private void hideFuntionControl() {
        if (mAutoHide != null) {
            mAutoHide.unsubscribe();
        }
        // 5秒后自动隐藏功能栏
        mAutoHide = Observable
                .timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                           @Override
                           public void call(Long aLong) {
                               rl_top_funtion.setVisibility(View.GONE);
                               MeetingHelper2.hideSystemUi(mDecorView);
                               rl_right_layout.setVisibility(View.GONE);
                               rl_left_layout.setVisibility(View.GONE);
                               if (ed_vedio_theme.getVisibility() == View.VISIBLE) {
                                   tv_vedio_theme.setVisibility(View.VISIBLE);
                                   ed_vedio_theme.setVisibility(View.GONE);
                               }
                               if (mAutoHide != null) {
                                   mAutoHide.unsubscribe();
                               }
                           }
                       }
                        , new Action1<Throwable>() {
                           @Override
                           public void call(Throwable throwable) {
                               if (mAutoHide != null) {
                                   mAutoHide.unsubscribe();
                               }
                           }
                       }
                );
    }

    @Override
    protected void onDestroy() {
        // Stops what this screen started: the log thread, the clock task (by bumping timeTaskGen),
        // the screen-data worker, the auto-hide timer and all pending messages and posts on both
        // handlers.
        super.onDestroy();
        logger.info("meetinglog onDestroy ");
        MainApplication.removeActivity(this);
        removeListener(this);
        if (logThread != null) {
            logThread.interrupt();
        }
        timeTaskGen++;
        threadScreenData.shutdownNow();
        if (mAutoHide != null) {
            mAutoHide.unsubscribe();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 返回判断
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat moves a live meeting to the floating window, or shows the showError
        // toast otherwise; super.onKeyDown is not called, and false is returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (showError()) {
                return false;
            }
            goToTopShow();
        }
        return false;
    }

    /**
     * Ignores a camera with no member jid. Otherwise it stores the camera through super and, once
     * getMeetingMembers answers, shows the owner's name over the main video, looked up by bare
     * jid.
     */
    @Override
    public void setMainCameraID(UserCameraID mainCameraID) {
        logger.info("meetinglog  mainCameraID == " + mainCameraID + ")(thread == " + Thread.currentThread().getId());
        if (mainCameraID == null || CommonUtils.isBlank(mainCameraID.getJidMember())) {
            return;
        }
        super.setMainCameraID(mainCameraID);
        Set<String> jids = new HashSet<>();
        jids.add(mainCameraID.getJidMember());
        sessionModule.getMeetingMembers(jids, new ResultCallback<Map<String, MeetingMember>>() {
            @Override
            public void onSuccess(Map<String, MeetingMember> memberMap) {
                final String name = memberMap.get(MeetingHelper2.getBareJid(mainCameraID.getJidMember())).getName();
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_meeting_name.setVisibility(View.VISIBLE);
                        tv_meeting_name.setText(name);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String desp) {

            }
        });
    }

    /**
     * Starts a subscription round: sets isSubing, makes sure a main camera is known (fetching it
     * first when it is not), then asks mdm to refresh the wall. The round ends in
     * handleBaseMessage, which redraws, subscribes the cameras and clears isSubing.
     */
    @Override
    public synchronized void subscribeVideo() {

        logger.info("进行订阅 meetinglog subscribeVideo  isSubing == " + isSubing + ")(mdm.getMainCameraID() == " + mdm.getMainCameraId());
        isSubing = true;
        if (mdm.getMainCameraId() == null || CommonUtils.isBlank(mdm.getMainCameraId().getJidMember())) {
            videoModule.getMainCamera(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    logger.info("meetinglog getMainCamera result == " + result);
                    setMainCameraID((UserCameraID) result);
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getMoreVideo();
                        }
                    });
                }

                @Override
                public void onError(String errorCode, String desp) {
                }
            });
        } else {
            getMoreVideo();
        }


    }

    /**
     * Subscribes the main camera first, then either the flat item list or, when there is none, the
     * current page's items. A host subscribes with true and others with false, every list is
     * announced to VideoEventDispatcher with true, and each camera then gets its loading display.
     */
    public void subscribeVideoMore() {
        Vector<UserCameraID> cameras = new Vector<>();
        cameras.add(mdm.getMainCameraId());

        if (mdm.getVideoItems() != null && mdm.getVideoItems().size() > 0) {
            for (VideoItem item : mdm.getVideoItems()) {
                cameras.add(item.getCameraId());
            }
        } else if (mdm.getWallPages() != null && mdm.getWallPages().size() > 0) {
            for (VideoItem item :
                    ((VideoWallPage) mdm.getWallPages().get(mdm.getCurrentPage() - 1)).getVideoItems()) {
                cameras.add(item.getCameraId());
            }
            // Swiping was locked in onPageSelected; it comes back 2 seconds after the new page's
            // cameras are subscribed.
            if (viewPager.getVisibility() == View.VISIBLE) {
                mBaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setScroll(true);
                    }
                }, 2000);
            }

        }
        if (sessionModule.isHost()) {
            videoModule.subscribeVideo(cameras, true);
            VideoEventDispatcher.getInstance().notifySubscription(cameras, true);
        } else {
            videoModule.subscribeVideo(cameras, false);
            VideoEventDispatcher.getInstance().notifySubscription(cameras, true);
        }
        logger.info("meetinglog subscribeVideo 订阅所有视频 cameras == " + cameras + ")(logString == " + logString());

        for (UserCameraID cam : cameras) {
            displayLoadingVideo(cam, true);
        }
    }

    /**
     * For the main camera, asks its video state: open shows the spinner and, when falg is set,
     * clears the GL background; closed shows the loading panel. For another camera, the matching
     * tile in the flat grid, or else on the current page, gets updateItemByErrorVideo.
     */
    @Override
    public void displayLoadingVideo(final UserCameraID cam, final boolean falg) {
        super.displayLoadingVideo(cam, falg);
        logger.info("meetinglog   displayLoadingVideo      cam ==  " + cam + ")(" + logString());
        if (MeetingHelper2.isSameUser(cam, mdm.getMainCameraId())) {
            final Set<String> jids = new HashSet<>();
            jids.add(mdm.getMainCameraId().getJidMember());
            //【获取主界面摄像头的视频状态】
            videoModule.getVideoStatus(jids, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    Map<String, MeetingSets.VideoStatus> status_map = (Map<String, MeetingSets.VideoStatus>) result;
                    logger.info("meetinglogvideo  videoModule.getAllOpenedCamera  result ==  " + result + ")(jids == " + String.valueOf(jids));
                    Iterator<String> iterator = jids.iterator();
                    while (iterator.hasNext()) {
                        String jid = iterator.next();
                        MeetingSets.VideoStatus micStatus = status_map.get(jid);
                        boolean video_status = false;
                        if (MeetingSets.VideoStatus.VIDEO_STATUS_OPEN.equals(micStatus)) {
                            video_status = true;
                        }
                        if (video_status) {
                            logger.info("meetinglogvideo  videoModule.getAllOpenedCamera 主界面摄像头未关闭  (video_status == " + video_status);
                            if (rl_img_loading != null || rl_meeting_vedio != null) {

                                mBaseHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rl_img_loading.setVisibility(View.VISIBLE);
                                        img_loading.setVisibility(View.VISIBLE);
                                        img_loading.setBackground(null);
                                        img_loading.setImageResource(R.drawable.loadinggray);
                                        animationSendDrawable = (AnimationDrawable) img_loading.getDrawable();
                                        animationSendDrawable.start();
                                        if (falg && mYuvFrameRender != null) {
                                            logger.info("meetinglog   glClearBackColor");

                                            mYuvFrameRender.clearBackColor();
                                        }
                                    }
                                });

                            }
                        } else {
                            logger.info("meetinglogvideo  videoModule.getAllOpenedCamera 主界面摄像头关闭  (video_status == " + video_status);
                            mBaseHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_meeting_loading.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }

                }

                @Override
                public void onError(String errorCode, String desp) {
                }
            });
        } else if (videoItems_show != null && videoItems_show.size() > 0) {

            // A probe VideoItem holding only the camera id is used for indexOf, so finding the
            // tile depends on VideoItem equality by camera id. A miss gives -1, getChildAt(-1)
            // returns null, and the update is skipped.
            VideoItem item = new VideoItem();
            item.setCameraId(cam);
            int index = videoItems_show.indexOf(item);
            logger.info("testupdate  videoItems ==  " + videoItems_show + ")( cam == " + cam + ")(index == " + index);
            View viewByPosition1 = grid_video_wall.getChildAt(index);
            if (viewByPosition1 != null) {
                adapter.updateItemByErrorVideo(index, viewByPosition1, falg);
            }
        } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
            VideoItem item = new VideoItem();
            item.setCameraId(cam);
            int index = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().indexOf(item);
            logger.info("testupdate  videoItems ==  " + viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems() + ")( cam == " + cam + ")(index == " + index);
            View viewByPosition2 = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getGridView().getChildAt(index);
            if (viewByPosition2 != null) {
                //界面有显示该Camera
                viewPagerItems_show.get(mdm.getCurrentPage() - 1).getAdapter().updateItemByErrorVideo(index, viewByPosition2, falg);
            }
        }
    }

    // 视频帧  界面刷新
    public void disPlayView(UserCameraID cam, final VideoFrame roughFrame) {
        // Frames are dropped during a subscription round and while shared media plays
        // (mdm.enabled), when setMedia draws media frames into the main renderer.
        if (isSubing) {
            return;
        }
        if (mdm.enabled) {
            return;
        }
        // Main-camera frames are rendered on the calling thread; when the loading views are still
        // up, the swap to the video area is posted to the main thread and the spinner is stopped
        // once.
        if (MeetingHelper2.isSameUser(cam, mdm.getMainCameraId()) && mYuvFrameRender != null) {

            mYuvFrameRender.render(roughFrame.getData(), roughFrame.w, roughFrame.h);
            if (rl_img_loading.getVisibility() == View.VISIBLE || rl_meeting_vedio.getVisibility() == View.GONE) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animationSendDrawable != null) {
                            animationSendDrawable.stop();
                            animationSendDrawable = null;
                            img_loading.setVisibility(View.GONE);
                        }
                        rl_meeting_loading.setVisibility(View.GONE);
                        tv_create_status.setVisibility(View.GONE);
                        tv_meeting_create_again.setVisibility(View.GONE);
                        rl_meeting_vedio.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (viewPagerItems_show.size() > 0 && isShowMoreVideo) {
            VideoItem item = new VideoItem();
            item.setCameraId(cam);
            int index = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().indexOf(item);
            View v = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getGridView().getChildAt(index);
            if (v != null) {
                viewPagerItems_show.get(mdm.getCurrentPage() - 1).getAdapter().updateItemByVideoFrame(index, v, roughFrame);
            }
        } else if (videoItems_show.size() > 0 && isShowMoreVideo) {
            VideoItem item = new VideoItem();
            item.setCameraId(cam);
            int index = videoItems_show.indexOf(item);
            View v = grid_video_wall.getChildAt(index);
            if (v != null) {
                adapter.updateItemByVideoFrame(index, v, roughFrame);
            }
        }
    }

    /**
     * Stores the new wall and makes its first camera the main one; only non-hosts start a
     * subscription round here.
     */
    @Override
    public void onUpdateVideoWall(final Vector<UserCameraID> cameraIds) {
        super.onUpdateVideoWall(cameraIds);
        mdm.setCameraIds(cameraIds);
        if (cameraIds.size() > 0) {
            setMainCameraID(cameraIds.get(0));

        }
        logger.info("meetinglog subscribeVideo onUpdateVideoWall 视频墙变更）logstring==" + logString());
        if (!sessionModule.isHost()) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscribeVideo();
                }
            });
        }
    }

    /**
     * Every frame is drawn, but the dispatcher hears only every fifth: the count runs 1 to 5 and
     * resets to 0 at 5, so frames 5, 10, 15 call notifyCameraData. An exception there also resets
     * the count.
     */
    @Override
    public void onMemberCameraData(UserCameraID cam, VideoFrame data) {
        super.onMemberCameraData(cam, data);
        cout++;
        try {
            if (cout == 5) {
                cout = 0;
                VideoEventDispatcher.getInstance().notifyCameraData(cam);
            }
        } catch (Exception e) {
            cout = 0;
        }
        disPlayView(cam, data);
    }

    /**
     * Shows the new owner's name through setMainCameraID after super records the change.
     */
    @Override
    public void onMainVideoChange(UserCameraID fromCameraID, UserCameraID toCameraID) {
        super.onMainVideoChange(fromCameraID, toCameraID);

        setMainCameraID(toCameraID);
    }

    @Override
    public void onMeetingSubjectChange(String fromSubject, final String toSubject) {
        super.onMeetingSubjectChange(fromSubject, toSubject);
        // Updates both label and editor so that an edit started later begins from the new subject.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("haodada", "onMeetingSubjectChange subject==" + toSubject);
                if (tv_vedio_theme != null) {
                    tv_vedio_theme.setText(toSubject);
                    ed_vedio_theme.setText(toSubject);
                }

            }
        });

    }

    @Override
    public void onDefaultCameraChange(String jidMemeer, short cameraType) {
        super.onDefaultCameraChange(jidMemeer, cameraType);
        sessionModule.isHost();
    }

    /**
     * A change to this user's own mic updates the mic button. Then the first tile of that member,
     * in the flat grid or else on the current page, gets the new icon, and the loop stops at that
     * tile.
     */
    @Override
    public void onAudioStatus(final MeetingMember member, MeetingSets.MicStatus lastMicStatus, MeetingSets.MicStatus micStatus) {
        if (member == null) {
            return;
        }
        final String jid = member.getJid();
        super.onAudioStatus(member, lastMicStatus, micStatus);
        boolean falg = false;
        if (MeetingSets.MicStatus.AUDIO_STATUS_OPEN == micStatus) {
            falg = true;
        }
        if (MeetingHelper2.isSameJid(GeneralManager.getUserJid(), jid)) {
            final boolean finalFalg = falg;
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalFalg) {
                        tv_off_no_microphone.setBackgroundResource(R.drawable.bg_meeting_tv_on_microphone);
                        microphone_status = true;
                    } else {
                        tv_off_no_microphone.setBackgroundResource(R.drawable.bg_meeting_tv_off_microphone);
                        microphone_status = false;
                    }
                }
            });
        }

        if (videoItems_show.size() > 0) {
            for (int i = 0; i < videoItems_show.size(); i++) {
                VideoItem vitem = videoItems_show.get(i);
                logger.info("meetinglog  vitem.getCameraID().getJidMember() ==" + vitem.getCameraId().getJidMember() + ")(jidMember == " + jid);
                if (MeetingHelper2.isSameJid(vitem.getCameraId().getJidMember(), jid)) {
                    if (grid_video_wall.getChildAt(i) != null) {
                        adapter.updateItemByMicStatus(i, grid_video_wall.getChildAt(i), falg);
                    }
                    return;
                }
            }

        } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
            Vector<VideoItem> videoItems_show = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems();
            MyGridView gridView = viewPagerItems_show.get(mdm.getCurrentPage() - 1).getGridView();
            for (int i = 0; i < videoItems_show.size(); i++) {
                if (MeetingHelper2.isSameJid(videoItems_show.get(i).getCameraId().getJidMember(), jid)) {
                    if (gridView.getChildAt(i) != null) {
                        viewPagerItems_show.get(mdm.getCurrentPage() - 1).getAdapter()
                                .updateItemByMicStatus(i, gridView.getChildAt(i), falg);
                    }
                    return;
                }
            }

        }

    }

    /**
     * Refreshes the counts, fills a blank name from getDisplayName, and shows a join banner for 5
     * seconds; removing the pending hide first restarts the timer when members join back to back.
     */
    @Override
    public void onEnterMeeting(final MeetingMember member) {
        if (member == null) {
            return;
        }
        super.onEnterMeeting(member);
        initMembers();

        if (CommonUtils.isBlank(member.getName())) {
            member.setName(MeetingHelper2.getDisplayName(member.getJid()));
        }


        // show view
        mBaseHandler.removeMessages(SHOW_QUIT_OR_ENTER_MEETING_NAME);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                rl_enter_or_quit_name.setBackgroundResource(R.drawable.bg_enter_meeting_name);
                rl_enter_or_quit_name.setVisibility(View.VISIBLE);
                tv_enter_or_quit_name.setText(member.getName());
            }
        });
        mBaseHandler.sendEmptyMessageDelayed(SHOW_QUIT_OR_ENTER_MEETING_NAME,
                5000);

    }

    /**
     * This user's own quit as non-host only goes to super. A host whose main camera belonged to
     * the leaver moves the main video to their own default camera, else the first flat tile, else
     * the first tile of the current page; then counts refresh and a leave banner shows for 5
     * seconds.
     */
    @Override
    public void onQuitMeeting(final String fromJid, final MeetingMember member) {
        if (member == null) {
            return;
        }
        if (MeetingHelper2.isSameJid(fromJid, GeneralManager.getUserJid()) && !sessionModule.isHost()) {
            logger.info("meetinglog  onQuitMeeting  自己退出会议");
            super.onQuitMeeting(fromJid, member);
            return;
        }


        if (mdm.getMainCameraId() != null && MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), member
                .getJid()) && sessionModule.isHost()) {
            if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (videoItems_show != null && videoItems_show.size() > 0) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(videoItems_show.get(0).getCameraId());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        initMembers();
        if (CommonUtils.isBlank(member.getName())) {
            member.setName(MeetingHelper2.getDisplayName(member.getJid()));
        }

        // show view
        mBaseHandler.removeMessages(SHOW_QUIT_OR_ENTER_MEETING_NAME);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                rl_enter_or_quit_name.setBackgroundResource(R.drawable.bg_quit_meeting_name);
                rl_enter_or_quit_name.setVisibility(View.VISIBLE);
                tv_enter_or_quit_name.setText(member.getName());
            }
        });
        mBaseHandler.sendEmptyMessageDelayed(SHOW_QUIT_OR_ENTER_MEETING_NAME,
                5000);

    }

    /**
     * When a host's main camera belonged to the removed member, the main video moves the same way
     * as in onQuitMeeting, unless the host's own default camera already is the main one.
     */
    @Override
    public void onKickOut(String fromJid, String adminJid, final MeetingMember kickOutMember) {
        super.onKickOut(fromJid, adminJid, kickOutMember);
        initMembers();
        if (sessionModule.isHost() && mdm.getMainCameraId() != null && MeetingHelper2.isSameJid(kickOutMember.getJid(), mdm.getMainCameraId().getJidMember())) {

            UserCameraID camera = videoModule.getDefaultCamera(GeneralManager.getUserJid());
            if (MeetingHelper2.isSameUser(camera, mdm.getMainCameraId())) {
                return;
            }

            if (camera != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (videoItems_show != null && videoItems_show.size() > 0) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(videoItems_show.get(0).getCameraId());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoModule.setMainVideo(viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }

    }

    /**
     * Refreshes the counts only while the member button is visible, which is after initFuntionShow
     * has run.
     */
    @Override
    public void onMemberUpdate(String meetingId, Vector<MeetingMember> members) {
        super.onMemberUpdate(meetingId, members);
        logger.info("meetinglog  onMemberUpdate idMeeting == " + meetingId + ")(members == " + members + ")(rl_show_members.getVisibility() == " + rl_show_members.getVisibility());
        if (rl_show_members != null && rl_show_members.getVisibility() == View.VISIBLE) {
            initMembers();
        }

    }

    /**
     * Runs on handler. This user's own camera turning on lights the button. For a host, a newly
     * opened camera that is the main one starts a subscription round, fetching the main camera
     * first when none is known.
     */
    @Override
    public void onOpenMemberVideo(final String jidMember) {

        logger.info("meetinglog  onReloginSuccess onOpenMemberVideo   jidMember== " + jidMember + " )(Thread = " + Thread.currentThread().getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MeetingHelper2.isSameJid(jidMember, GeneralManager.getUserJid())) {
                    if (tv_off_no_camera != null) {
                        tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_on_camera);
                        camera_status = true;
                    }
                }
                if (sessionModule.isHost()) {
                    if (mdm.getMainCameraId() == null || CommonUtils.isBlank(mdm.getMainCameraId().getJidMember())) {
                        videoModule.getMainCamera(new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                logger.info("meetinglog getMainCamera result == " + result);
                                setMainCameraID((UserCameraID) result);
                                if (MeetingHelper2.isSameJid(jidMember, mdm.getMainCameraId().getJidMember())) {
                                    mBaseHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            subscribeVideo();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onError(String errorCode, String desp) {

                            }
                        });
                    } else {
                        if (MeetingHelper2.isSameJid(jidMember, mdm.getMainCameraId().getJidMember())) {
                            logger.info("meetinglog onOpenMemberVideo  订阅subscribeVideo onOpenMemberVideo 主视频打开了摄像头  jidMember == " + jidMember);
                            subscribeVideo();
                        }
                    }

                }
            }
        });

    }

    /**
     * Runs on handler. This user's own camera turning off dims the button. For a host whose main
     * camera just closed, the main video moves as in onQuitMeeting, unless the host's default
     * camera already is the main one.
     */
    @Override
    public void onCloseMemberVideo(final String jidMember) {
        logger.info("meetinglog  关闭了摄像头 onCloseMemberVideo   jidMember== " + jidMember + " )(Thread = " + Thread.currentThread().getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MeetingHelper2.isSameJid(jidMember, GeneralManager.getUserJid())) {
                    if (tv_off_no_camera != null) {
                        tv_off_no_camera.setBackgroundResource(R.drawable.bg_meeting_tv_off_camera);
                        camera_status = false;
                    }
                }
                if (!sessionModule.isHost()) {
                    return;
                }
                if (mdm.getMainCameraId() == null) {
                    return;
                }
                if (MeetingHelper2.isSameJid(jidMember, mdm.getMainCameraId().getJidMember())) {
                    UserCameraID camera = videoModule.getDefaultCamera(GeneralManager.getUserJid());
                    if (MeetingHelper2.isSameUser(camera, mdm.getMainCameraId())) {
                        return;
                    }
                    if (camera != null) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (videoItems_show != null && videoItems_show.size() > 0) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoModule.setMainVideo(videoItems_show.get(0).getCameraId());
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoModule.setMainVideo(viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Opens the camera when asked; both outcomes are ignored.
     */
    @Override
    public void onRequestOpenVideo(String jidAdmin) {
        super.onRequestOpenVideo(jidAdmin);

        if (videoModule != null) {
            videoModule.openVideo(new OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String errorCode, String desp) {
                }
            });
        }
    }

    /**
     * Refreshes the members. When this user is not host, paging is locked; when this user is host,
     * paging is unlocked and a subscription round starts.
     */
    @Override
    public void onSetHost(String fromJid, final String toJid) {
        super.onSetHost(fromJid, toJid);
        MeetingHelper2.getDisplayName(toJid);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                initMembers();
            }
        });
        if (!sessionModule.isHost()) {
            if (viewPager != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setScroll(false);
                    }
                });
            }
        } else {
            logger.info("meetinglog  得知自己是主持人  发第订阅 小窗口 界面回到第一页");
            if (viewPager != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setScroll(true);
                    }
                });
            }
            subscribeVideo();
        }
    }

    /**
     * When a host's main camera belongs to the replacing member, the main video moves to that
     * member's default camera, or falls back as in onQuitMeeting when they have none.
     */
    @Override
    public void onReplace(MeetingMember oldMember, MeetingMember userNewCameraID) {
        super.onReplace(oldMember, userNewCameraID);
        if (sessionModule.isHost() && mdm.getMainCameraId() != null && MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), userNewCameraID.getJid())) {

            UserCameraID cameraID = videoModule.getDefaultCamera(userNewCameraID.getJid());
            logger.info("meetinglog  onReplace cameraId == " + cameraID);
            if (cameraID != null) {
                videoModule.setMainVideo(cameraID);
            } else {
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        }
                    });
                } else if (videoItems_show != null && videoItems_show.size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoItems_show.get(0).getCameraId());

                        }
                    });
                } else if (viewPagerItems_show != null && viewPagerItems_show.size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(viewPagerItems_show.get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                        }
                    });

                }
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Marks the screen as loaded so setFileShare stops delaying page draws by 500 ms.
        isLoading = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Same flag for the one-argument form, which the framework calls for every activity.
        isLoading = true;
    }

    /**
     * After reconnecting, reopens the mic and camera that were on before, judged by
     * microphone_status and camera_status.
     */
    @Override
    public void onReloginSuccess() {
        super.onReloginSuccess();
        if (tv_off_no_microphone != null && microphone_status) {
            audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {
                @Override
                public void onSuccess() {
                    logger.info("meetinglog  openMic   onSuccess() )(Thread = " + Thread.currentThread().getId());
                }

                @Override
                public void onError(String errorCode, String desp) {
                    logger.info("meetinglog  openMic   onError() code == " + errorCode + ")(desp == " + desp + " )(Thread = " + Thread.currentThread().getId());

                }
            });
        }
        if (tv_off_no_camera != null && camera_status) {
            videoModule.openVideo(new OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String errorCode, String desp) {
                }
            });
        }
    }

    public boolean isShowMoreVideo() {
        return isShowMoreVideo;
    }

    /**
     * Builds one diagnostic string of role, visibility flag, flat items, pages, mdm camera ids,
     * own jid, thread, isSubing and current page for the meeting log lines.
     */
    private String logString() {
        Iterator<VideoItem> itemIterator;
        Iterator<VideoWallPage> pageIterator;
        Iterator cameraIterator;
        String snapshot;
        snapshot = "[sessionModule.isHost() ==" + sessionModule.isHost();
        snapshot += "][isShowMoreVideo() ==" + isShowMoreVideo();
        snapshot += "][videoItems_show =={";
        itemIterator = videoItems_show.iterator();
        while (itemIterator.hasNext()) {
            snapshot += ")(videoItem == " + itemIterator.next();
        }
        snapshot += "}";
        snapshot += "(viewPagerItems_show =={";
        pageIterator = viewPagerItems_show.iterator();
        while (pageIterator.hasNext()) {
            snapshot += ")(viewPagerItem == " + pageIterator.next();
        }
        snapshot += "}";
        snapshot += "][hostSubscibecamIDs =={";
        cameraIterator = mdm.getCameraIds().iterator();
        while (cameraIterator.hasNext()) {
            snapshot += ")(cameraID == " + cameraIterator.next();
        }
        snapshot += "}";

        snapshot += " ][自己的jid == " + GeneralManager.getUserJid();
        snapshot += "][ thread  == " + Thread.currentThread().getId();
        snapshot += "][isSubing  == " + isSubing;
        snapshot += "][currentPage  == " + mdm.getCurrentPage();
        return snapshot;
    }


    /**
     * True until the first imported page after a board opens or closes is drawn; onImportePage
     * draws only that first page.
     */
    boolean isFirst = true;

    /**
     * Screen-share frames: mdm.locked is set and the work runs on threadScreenData. With autoPlay
     * off the share view is hidden and the lock freed; with it on, a frame is decoded only when
     * none is waiting, then drawn on the main thread, which clears isDisplaying.
     */
    @Override
    public void onScreenData(final YImage data, boolean fromMe) {
        logger.info("onScreenData");
        // Stops the 15-second hide timer from initBrd from hiding the share views.
        isCancelDelay = true;
        mdm.locked = true;
        threadScreenData.execute(new Runnable() {
            @Override
            public void run() {
                logger.info("线程池导致" + mdm.autoPlay);
                if (!mdm.autoPlay) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rl_share_screen.getVisibility() == View.VISIBLE) {
                                img_share.setVisibility(View.GONE);
                                rl_share_screen.setVisibility(View.GONE);
                                mdm.locked = false;
                                isDisplaying = false;
                            }
                        }
                    });
                } else {
                    // A frame that arrives while another is still waiting to be drawn is dropped,
                    // so the worker never falls behind the sender.
                    if (isDisplaying) {
                        logger.info("生产过快丢弃数据");
                        return;
                    } else {
                        isDisplaying = true;
                    }
                    final Bitmap bitmaps = MeetingHelper2.decodeArgbBitmap(
                            data.getData(), data.getWidth(), data.getHeight());
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // autoPlay is checked again on the main thread because onStop may have
                            // turned it off since decoding.
                            if (mdm.autoPlay) {
                                if (bitmaps != null) {
                                    long startTime = System.currentTimeMillis();
                                    img_share.drawBGBitmap(bitmaps, false);
                                    long endTime = System.currentTimeMillis();
                                    logger.info("装载图片时间" + (endTime - startTime));
                                    if (!img_share.isShown()) {
                                        img_share.setVisibility(View.VISIBLE);
                                    }
                                    if (rl_share_screen.getVisibility() == View.GONE) {
                                        rl_share_screen
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                                isDisplaying = false;
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * This overload takes a jid and comes from a listener, not from the lifecycle. Sharing
     * stopped: autoPlay off, lock freed, share view hidden; when that view was showing,
     * isDisplaying is left true so late frames are dropped until onStart resets it.
     */
    @Override
    public void onStop(String jid) {
        super.onStop(jid);
        logger.info("meetinglog onStop ");
        mdm.autoPlay = false;
        mdm.locked = false;

        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rl_share_screen.getVisibility() == View.VISIBLE) {
                    img_share.setVisibility(View.GONE);
                    rl_share_screen.setVisibility(View.GONE);
                    isDisplaying = true;
                }
            }
        });
    }

    /**
     * Listener overload, not the lifecycle onStart: sharing started, so autoPlay is turned on and
     * isFirst and isDisplaying reset, letting the next frame and the next imported page be drawn.
     */
    @Override
    public void onStart(String adminjid, String boardId) {
        super.onStart(adminjid, boardId);
        logger.info("onStart" + boardId);
        mdm.autoPlay = true;
        isFirst = true;
        isDisplaying = false;
    }

    /**
     * Clears the board, page index, stored lines and drawing, hides the file-share views on the
     * main thread, and rearms isFirst for the next board.
     */
    @Override
    public void onCloseBoard(String jidAdmin) {
        logger.info("onCloseBoard");
        mdm.setBoard(null);
        mdm.setPageIndex(-1);
        mdm.clearPictureLines();
        img_file_share.clearList();
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                rl_file_share_screen.setVisibility(View.GONE);
                img_file_share.setVisibility(View.GONE);
            }
        });
        isFirst = true;

    }

    /**
     * Each imported page resets its stored lines in mdm; only the first page after a reset is
     * drawn.
     */
    @Override
    public void onImportePage(Page page, String adminjid) {
        Log.i("onCloseBoard", "jidOperator");
        mdm.updateLine(page.idPage, null);
        if (isFirst) {
            setFileShare(page.idPage);
            isFirst = false;
        }
    }

    /**
     * Resets the page's stored lines and draws it, clearing the old drawing when the page changes.
     */
    @Override
    public void onSetCurrentPage(final int indexPage, String adminjid) {
        mdm.updateLine(indexPage, null);
        setFileShare(indexPage);

    }

    /**
     * The file-share view is made visible either way, but the line is drawn only when it belongs
     * to the page now shown.
     */
    @Override
    public void onAddLine(final int indexPage, final LineElement line, String jid) {
        super.onAddLine(indexPage, line, jid);
        logger.info("meetingvideo..onAddLine");
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!img_file_share.isShown()) {
                    img_file_share.setVisibility(View.VISIBLE);
                }
                if (mdm.getPageIndex() == indexPage) {
                    img_file_share.setinitPel(line);
                }
            }
        });

    }

    /**
     * Removes the element from the shared drawing view on the main thread.
     */
    @Override
    public void onDeleteElement(final int indexPage, final ElementID idElements, String jid) {
        super.onDeleteElement(indexPage, idElements, jid);
        logger.info("meetingvideo...onDeleteElement");
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                img_file_share
                        .deletePel(idElements);
            }
        });

    }

    /**
     * Draws board page page: the drawing is cleared when the page changes, the page image is
     * fetched asynchronously, then after 0 ms (once loaded) or 500 ms the index is stored, the
     * views shown, the bitmap fitted to rl_layout's width and every stored line of that page
     * redrawn. A board closed meanwhile stops the draw.
     */
    private void setFileShare(final int page) {
        if (page != mdm.getPageIndex()) {
            img_file_share.clearList();
        }
        if (mdm.getBoard() != null) {
            mdm.getBoard().getPageImage(page,
                    new DocDemoHandler.OnGetPageImageResult() {

                        @Override
                        public void onSuccess(final YImage image) {
                            // A page image arriving cancels the initBrd hide timer.
                            isCancelDelay = true;
                            long delayTime = 500;
                            if (isLoading) {
                                delayTime = 0;
                            }
                            mBaseHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mdm.getBoard() == null) {
                                        return;
                                    }
                                    // pageIndex changes only when the image is drawn, so onAddLine
                                    // ignores lines for the new page until then.
                                    mdm.setPageIndex(page);
                                    Bitmap bitmap = MeetingHelper2
                                            .decodeYImage(image);
                                    if (!rl_file_share_screen.isShown()) {
                                        rl_file_share_screen
                                                .setVisibility(View.VISIBLE);
                                    }
                                    if (!img_file_share.isShown()) {
                                        img_file_share
                                                .setVisibility(View.VISIBLE);
                                    }
                                    if (bitmap != null) {
                                        // Uses the measured width of rl_layout, which is 0 before
                                        // the first layout pass.
                                        img_file_share
                                                .setScreenW(rl_layout
                                                        .getMeasuredWidth(), 0);
                                        img_file_share.drawBGBitmap(bitmap, true);
                                    }
                                    if (mdm.getPictureLines() != null) {
                                        for (int i = 0; i < mdm.getPictureLines().size(); i++) {
                                            PictureLineEntity entity = (PictureLineEntity) mdm
                                                    .getPictureLines().get(i);
                                            if (entity.getPages() == page) {
                                                ArrayList<LineElement> element = entity
                                                        .getList();
                                                if (element != null
                                                        && element.size() != 0) {
                                                    for (int j = 0; j < element
                                                            .size(); j++) {
                                                        img_file_share
                                                                .setinitPel(element
                                                                        .get(j));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }, delayTime);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailure(int error, String what) {
                        }
                    });
        }
    }

    /**
     * When the small-video set changes, a host starts a new subscription round unless the meeting
     * is closing.
     */
    @Override
    public void minCameraChange() {
        super.minCameraChange();
        if (sessionModule.isHost() && !isCloseMeeting) {
            logger.info("meetinglog minCameraChange 小窗口变化");
            subscribeVideo();
        }
    }

    /**
     * A device that failed to open shows a toast on the main thread and the video is closed; the
     * close results are ignored.
     */
    @Override
    public void onOpenDeviceResult(String device, boolean open) {
        super.onOpenDeviceResult(device, open);
        if (!open) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.with(MainApplication.getAppContext()).show(mContext.getResources().getString(R.string.meeting_open_canera_fail));
                }
            });
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String errorCode, String desp) {
                }
            });
        }
    }

    /**
     * Shared media is playing: mdm.enabled makes disPlayView drop camera frames, so only media
     * frames reach the main renderer.
     */
    @Override
    public void onMediaStart(String from) {
        logger.info("Media---onMediaStart" + from);
        mdm.enabled = true;
    }

    /**
     * Media stopped, so camera frames are drawn again.
     */
    @Override
    public void onMediaStop(String from, int reason) {
        logger.info("Media---onMediaStop" + from);
        mdm.enabled = false;
    }

    @Override
    public void onMediaPause(String from, boolean reason) {
        logger.info("Media---onMediaPause" + from);
    }

    @Override
    public void onSetPlayPosition(int playPos) {
        logger.info("Media---onSetPlayPosition" + playPos);
    }

    /**
     * Fills a fresh MediaFrame from MediaManager for the sender and hands it to setMedia.
     */
    @Override
    public void onMemberMediaData(String from) {
        MediaFrame frame = new MediaFrame();
        logger.info("Media---onMemberMediaData" + from);
        MediaManager.getMediaFrame(from, frame);

        logger.info("Media---onMemberMediaData" + frame.toString());
        setMedia(frame);
    }

    /**
     * Renders on threadScreenData, which it shares with screen data, so a burst of frames drops
     * the oldest once 12 are queued; a renderer cleared by starToTopVide skips the draw.
     */
    private void setMedia(final MediaFrame mediaFrame) {
        if (mediaFrame == null) {
            return;
        }
        threadScreenData.execute(new Runnable() {
            @Override
            public void run() {
                if (mYuvFrameRender != null) {
                    mYuvFrameRender.render(mediaFrame.data, mediaFrame.w, mediaFrame.h);
                }

            }
        });
    }

    @Override
    public void onSpeedStatic(VideoRate videoRate) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void updateViewWall() {
    }

}
