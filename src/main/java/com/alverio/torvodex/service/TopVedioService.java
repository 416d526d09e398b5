/*
 * Keeps a meeting alive as a small floating window drawn over other apps once the full meeting
 * screen is left. onCreate subscribes this object to the meeting library's session, audio, video
 * and screen-share modules and to media frames. onStart then reads the mode, meeting id and
 * subject and adds either a video overlay (mode 1) or a speech overlay with a running clock (mode
 * 2). The video overlay renders main-camera or media frames on a GL surface and can show a board
 * page or screen-share image on top. Frame work runs on a one-thread executor, while view changes
 * are posted to the handler. Board, page, main camera and the autoPlay/locked/enabled flags are
 * read from and written to the shared VideoSubscribeManager singleton. A tap reopens the meeting
 * activity; meeting end, kick-out, replacement or a close broadcast remove the window and stop the
 * service.
 */
package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.MeetingCloseNoticeReceiver;
import com.alverio.torvodex.receiver.NetStatusNoticeReceiver;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.meeting.AudioEventForwarder;
import com.alverio.torvodex.util.meeting.MeetingEventForwarder;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MeetingListener;
import com.alverio.torvodex.util.meeting.ScreenShareForwarder;
import com.alverio.torvodex.util.meeting.VideoEventForwarder;
import com.alverio.torvodex.util.meeting.VideoSubscribeManager;
import com.alverio.torvodex.util.meeting.YuvFrameRender;
import com.alverio.torvodex.view.activity.meeting.MeetingActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingSpeechModeActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.view.ShareImageView;
import com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler;
import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.media.IMediaListener;
import com.torvodex.coreum.meeting.media.MediaFrame;
import com.torvodex.coreum.meeting.media.MediaManager;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.meeting.video.VideoRate;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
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
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * One object receives meeting, media-frame and camera-change callbacks, so every event path ends
 * in the same overlay state held by the fields below.
 */
public class TopVedioService extends Service implements MeetingListener, IMediaListener, CameraChangeListener{
    private String tag = "TopVedioService";
    private Logger logger = Logger.getLogger(TopVedioService.class);
    /**
     * Shared singleton that carries the board, current page index, main camera id, video wall
     * items and the autoPlay, locked and enabled flags between this service and other meeting
     * code.
     */
    private VideoSubscribeManager subscribeManager = VideoSubscribeManager.getInstance();
    private GLSurfaceView glSurfaceView;
    private YuvFrameRender yuvRenderer;
    /**
     * Static, so the touch listener and every event callback reach the same manager; it is
     * assigned when either overlay is added and stays null if onStart never adds one.
     */
    private static WindowManager windowManager;
        /**
     * 悬浮窗的布局
     */
    private View overlayView;
    /**
     * Position and size of the floating window. The touch listener rewrites x and y while
     * dragging, and refreshOverlayLayout rewrites width and height when the content changes.
     */
    private static WindowManager.LayoutParams layoutParams;
    private TextView closeView;
    public String meetingId;
    /**
     * 1 selects the video overlay and 2 the speech overlay; a missing extra gives 0, which adds no
     * window at all.
     */
    public int meetingMode;
    private MeetingEventForwarder meetingEventForwarder;
    private AudioEventForwarder audioEventForwarder;
    private VideoEventForwarder videoEventForwarder;
    private ScreenShareForwarder screenShareForwarder;
    private MeetingCloseNoticeReceiver meetingCloseReceiver;
    private NetStatusNoticeReceiver netStatusReceiver;

    private ShareImageView shareImage;
    private RelativeLayout mRlShare;
    private ShareImageView screenShareImage;
    /**
     * Guards updateViewLayout calls so a drag or resize is not applied to a window that was never
     * added or has already been taken down.
     */
    private boolean overlayShown = false;//是否显示覆盖层
    /**
     * Volatile because the clock loop started from the handler runs on a background thread and
     * must see the flag set in onDestroy in order to stop.
     */
    private volatile boolean destroyed = false;
    /**
     * Width-to-height ratio used for the last layout pass; 0 means no video frame has been laid
     * out yet, which forces the first frame to trigger a resize.
     */
    private float lastRatio = 0;
    private float currentRatio = 0;
    /**
     * Becomes true after the first screen-share frame or board page arrives; once true, the
     * delayed hide scheduled in refreshOverlayVisibility leaves the share views visible.
     */
    private boolean screenSharing = false;//是否在屏幕分享

    private TextView timeText;//会议持续时间

    public String subject;

    /**
     * Single worker with a queue of 12 and discard-oldest policy. When frames arrive faster than
     * they can be decoded, the oldest waiting frame is dropped and the newest is kept. After
     * onDestroy shuts the pool down, this policy silently drops new tasks instead of throwing.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1,1,
            0L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(12), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Separates a tap from a drag by press duration and moves the window by the finger's travel
     * measured from where the press began.
     */
    class TouchListener implements View.OnTouchListener {
        /**
         * 记录手指按下时窗口布局参数的X值
         */
        int startParamX;
        /**
         * 记录手指按下时窗口布局参数的Y值
         */
        int startParamY;
        /**
         * 记录手指按下时在屏幕的X坐标的值
         */
        int lastX;
        //记录手指按下时在屏幕的Y坐标的值
        int lastY;

        /**
         * Set on press and cleared on move, release or any other action; here it is only written
         * and logged.
         */
        boolean falg = false;
        long downTime;
        long upTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The action is not masked, so extra-finger pointer actions fall to the default
            // branch, which restores the normal background.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // In speech mode the round window shows a pressed background while the finger
                    // is down; the up and default branches switch it back.
                    if(meetingMode==2){
                        v.setBackgroundResource(R.drawable.meeting_speech_top_press);
                    }
                    //获取按下时的x,y的位置坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    //获得按下时窗口布局参数的xy值
                    startParamX = layoutParams.x;
                    startParamY = layoutParams.y;
                    downTime = System.currentTimeMillis();
                    falg = true;
                    LogUtil.debug(tag, "点击悬浮窗位置 lastX ==" + lastX+")(lastY=="+lastY+")(falg == "+falg);
                    LogUtil.debug(tag, "点击悬浮窗位置 event.getX() ==" + event.getX()+")(event.getY()=="+event.getY()+")(falg == "+falg);
                    LogUtil.debug(tag, "点击悬浮窗位置 params.x ==" + layoutParams.x+")(params.y =="+layoutParams.y+")(falg == "+falg);
                    break;
                case MotionEvent.ACTION_UP:
                    if(meetingMode==2){
                        v.setBackgroundResource(R.drawable.meeting_speech_top_on);
                    }
                    upTime = System.currentTimeMillis();
                    LogUtil.debug(tag,"endTime = "+upTime+")(starTime = "+downTime+")(  差值== "+(upTime-downTime)+")(falg == "+falg);
                    // A release within 200 ms of the press counts as a tap. For example, down at
                    // 1000 and up at 1150 gives 150, which opens the meeting screen. A longer
                    // press does nothing on release, even if the finger never moved.
                    if (upTime - downTime < 200) {
                        falg = false;
                        if (meetingMode == 1) {
                            // The window is removed before the meeting activity is opened with
                            // enterStatus 1. stopSelf then leads to onDestroy, which removes the
                            // view again only if it still has a window token.
                            windowManager.removeView(overlayView);
                            Intent intent = new Intent();
                            intent.setClass(MainApplication.appContext, MeetingVideoModeActivity.class);
                            intent.putExtra("meetingId", meetingId);
                            intent.putExtra("subject", subject);
                            // Required because the activity is started from a service context,
                            // which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("enterStatus", 1);

                            startActivity(intent);
                            overlayShown = false;
                            stopSelf();
                        }
                        else if (meetingMode == 2) {
                            windowManager.removeView(overlayView);
                            Intent intent = new Intent();
                            intent.setClass(MainApplication.appContext, MeetingSpeechModeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("meetingId", meetingId);
                            intent.putExtra("subject", subject);
                            intent.putExtra("enterStatus", 1);
                            startActivity(intent);
                            overlayShown = false;
                            stopSelf();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    falg = false;
                    //获得手指移动的距离
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    //记录触摸的点的位置，即每次移动的偏移量
                    layoutParams.x = startParamX + dx;
                    layoutParams.y = startParamY + dy;
                    LogUtil.debug(tag, "更新悬浮窗位置  params.x ==" + layoutParams.x+")(params.y =="+layoutParams.y+")(falg == "+falg);
                    //更新windowManager窗口项目
                    if(overlayShown) {
                        windowManager.updateViewLayout(overlayView, layoutParams);
                    }
                    break;
                default:
                    if(meetingMode==2){
                        v.setBackgroundResource(R.drawable.meeting_speech_top_on);
                    }
                    falg = false;
                    break;
            }

            // Every event is consumed so the view keeps receiving the move and up events that
            // follow a press.
            return true;//消费了Touch事件 此View 相应Touch事件

        }
    }

    /**
     * Static flag that is true from onCreate until the end of onDestroy, so other code can check
     * whether the overlay service is alive.
     */
    public static boolean running = false;
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to return.
        return null;
    }

    @Override
    public void onCreate() {
        logger.info("TAG  disPlayView onCreate  initMeetingModlue()");
        super.onCreate();
        // The listeners are attached before any intent is handled, so meeting events that arrive
        // while the overlay is being built still reach this object.
        bindMeetingModules(this);
        homePackages = getHomeActivityPackages();
        // The same instance is stored in MeetingActivity's static mediaListener and registered
        // with MediaManager; onDestroy sets the MediaManager listener back to null.
        MediaManager.setListener(MeetingActivity.mediaListener = this);
        running = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A null intent gives no mode or meeting id, so no window is added and no receivers are
        // registered.
        if (intent == null) {
            return;
        }
        logger.info("TAG  onStart ()");
        this.meetingMode = intent.getIntExtra("meeting_mode", 0);
        this.meetingId = intent.getStringExtra("meetingId");
        this.subject = intent.getStringExtra("subject");
        if(meetingMode == 1){
            addVideoOverlay();
            // Must follow addVideoOverlay, because it uses mRlShare and screenShareImage, which
            // only exist after that layout is inflated.
            refreshOverlayVisibility();
        }
        else if (meetingMode == 2){
            addSpeechOverlay();
        }
        // Each receiver object is created once and reused; registration happens on every onStart
        // call.
        rigisterMeetingCloseReceiver();
        rigisterNetStatusReceiver();
    }

    private MeetingManager meetingManager;
    public SessionModuleDefault sessionModule;
    private AudioModuleDefault audioModule;
    private VideoModuleDefault videoModule;
    private ScreenShareModuleDefault screenShareModule;

    /**
     * Wraps the listener in one forwarder per module and keeps each forwarder in a field, so
     * unbindMeetingModules can remove exactly the instances added here. The module casts assume
     * MeetingManager returns these default implementations. The camera notifier receives this
     * service itself rather than the argument.
     */
    public void bindMeetingModules(MeetingListener listener) {
        meetingEventForwarder = new MeetingEventForwarder(listener);
        audioEventForwarder = new AudioEventForwarder(listener);
        videoEventForwarder = new VideoEventForwarder(listener);
        screenShareForwarder = new ScreenShareForwarder(listener);

        subscribeManager.setBoardListener(listener);
        meetingManager  = MeetingManager.getInstance();

        sessionModule =  (SessionModuleDefault)meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
        sessionModule.addListener(meetingEventForwarder);

        audioModule =  (AudioModuleDefault)meetingManager.getMeetingModule(MeetingManager.MeetingModules.AUDIO);
        audioModule.addListener(audioEventForwarder);

        videoModule =  (VideoModuleDefault)meetingManager.getMeetingModule(MeetingManager.MeetingModules.VIDEO);
        videoModule.addListener(videoEventForwarder);

        screenShareModule =  (ScreenShareModuleDefault)meetingManager.getMeetingModule(MeetingManager.MeetingModules.SCREENSHARE);
        screenShareModule.addListener(screenShareForwarder);

        CameraChangeNotifier.getInstance().addListener(this);
    }

    /**
     * Works from the stored forwarder fields, so the argument is not consulted; it must run after
     * bindMeetingModules, or the module fields are still null.
     */
    public void unbindMeetingModules(MeetingListener listener) {
        sessionModule.removeListener(meetingEventForwarder);
        audioModule.removeListener(audioEventForwarder);
        videoModule.removeListener(videoEventForwarder);
        screenShareModule.removeListener(screenShareForwarder);
        CameraChangeNotifier.getInstance().removeListener(this);
    }

    /**
     * Builds the mode-1 window from the overlay layout. The placeholder bitmap is decoded with
     * inScaled off, so it keeps its pixel size regardless of screen density. GLES 2 is set on the
     * surface before the renderer is built from it.
     */
    private void addVideoOverlay(){
        overlayShown = true;
        overlayView = View.inflate(MainApplication.appContext, R.layout.top_meeting_vedio, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.file_video, options);

        glSurfaceView = (GLSurfaceView) overlayView.findViewById(R.id.gl_surface_view);
        glSurfaceView.setEGLContextClientVersion(2);

        yuvRenderer = new YuvFrameRender(glSurfaceView, decodeResource);
        closeView = (TextView) overlayView.findViewById(R.id.tv_close);
        shareImage = (ShareImageView)overlayView.findViewById(R.id.share_imageview);
        screenShareImage = (ShareImageView)overlayView.findViewById(R.id.share_screen_image);
        mRlShare = (RelativeLayout)overlayView.findViewById(R.id.rl_share);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置悬浮窗的长得宽
        layoutParams.width = DensityUtil.dpToPx(142.0f);
        layoutParams.height = DensityUtil.dpToPx(80f);
        int title_h = (int)MainApplication.appContext.getResources().getDimension((R.dimen.common_title_bar_height));
        LogUtil.debug(tag, "btn_h=="+title_h);
        // 以屏幕中心为原点，放到右上角
        layoutParams.x = MainApplication.screenWidth / 2 - layoutParams.width / 2 - DensityUtil.dpToPx(8f);
        layoutParams.y = - MainApplication.screenHeight / 2 + layoutParams.height / 2 + DensityUtil.dpToPx(8f)+title_h + DensityUtil.dpToPx(8f);
        overlayView.setOnTouchListener(new TouchListener());
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        overlayView.requestFocus();
        windowManager.addView(overlayView, layoutParams);
    }

    /**
     * Builds the mode-2 window, a 67.33 dp square whose right edge is 32.67 dp in from the screen
     * edge and whose top is 57 dp plus the title bar height below the top, using the same
     * centre-based offsets as the video window. The handler passed to reportEnterTime is the one
     * whose message 1000 case drives timeText.
     */
    public void addSpeechOverlay(){
        overlayShown = true;
        overlayView = View.inflate(MainApplication.appContext, R.layout.top_meeting_speech, null);
        timeText = (TextView)overlayView.findViewById(R.id.tv_meeting_time);
        MeetingHelper2.reportEnterTime(this, this,
                handler);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置悬浮窗的长得宽
        //语音窗口  67.33w  67.33h
        layoutParams.width = DensityUtil.dpToPx(67.33f);
        layoutParams.height = DensityUtil.dpToPx(67.33f);
        int title_h = (int)MainApplication.appContext.getResources().getDimension((R.dimen.common_title_bar_height));
        LogUtil.debug(tag, "btn_h=="+title_h);
        //语音窗口偏移量  32.67w 57h
        layoutParams.x = MainApplication.screenWidth / 2 - layoutParams.width / 2 - DensityUtil.dpToPx(32.67f);
        layoutParams.y = - MainApplication.screenHeight / 2 + layoutParams.height / 2 + DensityUtil.dpToPx(57f)+title_h;
        overlayView.setOnTouchListener(new TouchListener());
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        overlayView.requestFocus();

        windowManager.addView(overlayView, layoutParams);
    }

    private void rigisterNetStatusReceiver() {
        if (netStatusReceiver == null) {
            netStatusReceiver = new NetStatusNoticeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // The toast is posted to the handler because it needs the main looper, while
                    // onReceive only hands the work off.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            logger.info("meetinglog 网络变换 " + " netmode == " + MainApplication.screenFlag);

                            // Any network mode other than 0 or 1 shows the streaming-in-use
                            // notice; 0 and 1 pass silently.
                            if (MainApplication.screenFlag != 0 && MainApplication.screenFlag != 1) {
                                Toast.makeText(MainApplication.getAppContext(), getResources().getString(R.string.meeting_streaming_is_being_used), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
        }
        registerReceiver(netStatusReceiver, new IntentFilter(BroadcastSender.netStateChangeAction));
    }

    private void rigisterMeetingCloseReceiver() {
        if (meetingCloseReceiver == null) {
            meetingCloseReceiver = new MeetingCloseNoticeReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String value = intent.getStringExtra("msg");
                    // The receiver also checks the msg extra, so broadcasts on this action with
                    // any other msg value are ignored.
                    if("meetingclose".equals(value)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Either may still be null when onStart returned early or no
                                // overlay was added.
                                if(windowManager!=null  && overlayView != null) {
                                    windowManager.removeView(overlayView);

                                }

                                stopSelf();
                            }
                        });
                    }
                }

            };
        }
        registerReceiver(meetingCloseReceiver, new IntentFilter("com.alverio.torvodex.meetingclose"));
    }

    private List<String> homePackages;

    /**
     * Listeners are detached first so no frame or event callback runs during teardown. The
     * executor is then shut down and destroyed is set to end the clock loop. The view is removed
     * only if it still has a window token, because a tap or meeting-end path may already have
     * removed it. Receivers are unregistered and nulled last.
     */
    @Override
    public void onDestroy() {
        logger.info("TAG  disPlayView onDestroy  removeListener()");
        unbindMeetingModules(this);
        MediaManager.setListener(null);
        executor.shutdown();
        destroyed = true;
        if (windowManager != null && overlayView != null && overlayView.getWindowToken() != null) {
            windowManager.removeView(overlayView);
            overlayShown = false;
        }
        super.onDestroy();
        if(meetingCloseReceiver!=null){
            unregisterReceiver(meetingCloseReceiver);
            meetingCloseReceiver=null;
        }
        if(netStatusReceiver!=null){
            unregisterReceiver(netStatusReceiver);
            netStatusReceiver=null;
        }

        running = false;
    }


    /**
     * In video mode, a board with a real page index (not -1) makes its page visible. If either
     * share view is then on screen, both are hidden 15 s later unless a share frame or page has
     * set screenSharing by then.
     */
    private void refreshOverlayVisibility() {

        if (subscribeManager.getBoard() != null && subscribeManager.getPageIndex() != -1 && meetingMode == 1) {
            mRlShare.setVisibility(View.VISIBLE);
            showPage(subscribeManager.getPageIndex());
        }

        if (screenShareImage.isShown() || mRlShare.isShown()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!screenSharing) {
                        if (screenShareImage.isShown()) {
                            screenShareImage.setVisibility(View.GONE);
                        }
                        if (mRlShare.isShown()) {
                            mRlShare.setVisibility(View.GONE);
                        }
                    }

                }
            }, 15000);
        }
    }

    /**
     * Collects the package name of every activity that resolves the home intent with the default
     * category.
     */
    private List<String> getHomeActivityPackages() {
        List<String> names = new ArrayList<String>();
        PackageManager pkgMgr = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo resolveInfo : pkgMgr.queryIntentActivities(home,
                PackageManager.MATCH_DEFAULT_ONLY)) {
            names.add(resolveInfo.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Screen share from another member has begun. autoPlay lets onScreenData draw frames, and
     * locked makes refreshOverlayLayout pick the fixed 142x80 dp share size.
     */
    @Override
    public void onStart(String s, String s1) {// 屏幕传输
        subscribeManager.autoPlay = true;
        subscribeManager.locked = true;
        refreshOverlayLayout();
    }

    /**
     * Screen share ended. With both flags cleared, the image is hidden on the handler and the
     * window is resized back to the video ratio, or stays at share size if a board or media is
     * still active.
     */
    @Override
    public void onStop(String s) {
        subscribeManager.autoPlay = false;
        subscribeManager.locked = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (screenShareImage != null) {
                    screenShareImage.setVisibility(View.GONE);
                }
            }
        });
        refreshOverlayLayout();
    }

    @Override
    public void onScreenData(final YImage yImage, final boolean b) {
        // Only the video overlay has a screen-share view, so frames are ignored in speech mode.
        if (meetingMode == 1) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    screenSharing = true;
                    // When autoPlay is off, the frame is not decoded; a visible share image is
                    // hidden and locked is released so the window can return to the video size.
                    if (!subscribeManager.autoPlay) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (screenShareImage.getVisibility() == View.VISIBLE) {
                                    screenShareImage.setVisibility(View.GONE);
                                    subscribeManager.locked = false;
                                }
                            }
                        });
                        return;
                    }
                    // Decoding happens on the executor so pixel conversion stays off the handler's
                    // thread.
                    final Bitmap bitmap = MeetingHelper2.decodeArgbBitmap(yImage.getData(), yImage.getWidth(), yImage.getHeight());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because onStop may have cleared autoPlay between
                            // decoding and this post running, and a late frame must not reappear.
                            if (!subscribeManager.autoPlay) {
                                return;
                            }
                            logger.info("meetingonScreenData  .......");
                            if (bitmap != null) {
                                // The image view is told the window's current pixel size before
                                // drawing, since that size changes with the layout mode.
                                screenShareImage.setScreenW(layoutParams.width, layoutParams.height);
                                if (!screenShareImage.isShown()) {
                                    screenShareImage.setVisibility(View.VISIBLE);

                                }
                                screenShareImage.drawBGBitmap(bitmap, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the first imported page is shown; later imports are ignored until onCloseBoard sets
     * this back to true.
     */
    private boolean importPending = true;

    @Override
    public void onImportePage(final Page page, final String jid) {
        if (importPending) {
            subscribeManager.setPageIndex(page.idPage);
            showPage(page.idPage);
            importPending = false;
        }
    }

    /**
     * Video mode with a board only: asks the board for the page image asynchronously. On success
     * it decodes the image, rescales it to the window's size at that moment, and posts the
     * drawing. Progress and failure callbacks do nothing, so a failed page leaves the previous
     * image in place.
     */
    private void showPage(final int pageIndex) {
        Log.i("onImportePage", "page" + pageIndex);
        if(meetingMode == 1) {
            if (subscribeManager.getBoard() != null) {
                subscribeManager.getBoard().getPageImage(pageIndex, new DocDemoHandler.OnGetPageImageResult() {
                    @Override
                    public void onSuccess(YImage yImage) {
                        screenSharing = true;
                        Log.i("onImportePage", "page" + pageIndex);
                        if (yImage != null) {
                            Bitmap bmp = MeetingHelper2.decodeYImage(yImage);
                            final Bitmap bitmap = MeetingHelper2.rescaleBitmap(bmp, layoutParams.width, layoutParams.height);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        shareImage.setScreenW(layoutParams.width, layoutParams.height);
                                        shareImage.drawBGBitmap(bitmap, true);
                                    }
                                    // The container and the image are both forced visible, because
                                    // onCloseBoard hides both.
                                    if (!shareImage.isShown() || !mRlShare.isShown()) {
                                        mRlShare.setVisibility(View.VISIBLE);
                                        shareImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
            }
        }
    }

    @Override
    public void onSetCurrentPage(int page, String jid) {
        // showPage takes the index directly, so storing it afterwards does not change what is
        // drawn.
        showPage(page);
        subscribeManager.setPageIndex(page);
    }

    @Override
    public void onAddLine(int page, LineElement element, String s) {
        // Line strokes are applied through the subscribe manager, which owns the board page state;
        // this code only makes sure the share image is visible.
        if(meetingMode == 1) {
            subscribeManager.updateLine(page, element);
            if (!shareImage.isShown()) {
                shareImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClearAllElement(int page, String s) {
    }

    @Override
    public void onDeleteElement(int page, ElementID elementID, String s) {
        if(meetingMode == 1) {
            subscribeManager.removeElement(page, elementID);
        }
    }

    @Override
    public void onCreateBoard(Board board) {
        // The board listener held by the manager was set to this service in bindMeetingModules.
        // Once a board exists, refreshOverlayLayout switches to the fixed share size.
        subscribeManager.setBoard(board);
        subscribeManager.getBoard().addBoardLisenter(subscribeManager.getBoardListener());
        refreshOverlayLayout();
    }

    /**
     * 根据视频yuv数据宽高比改变大小
     */
    @Override
    public void onMemberCameraData(UserCameraID cameraId, VideoFrame videoFrame) {
        if (meetingMode == 1 && cameraId.equals(subscribeManager.getMainCameraId())) {
            currentRatio = videoFrame.w / (float) videoFrame.h;
            if (currentRatio != lastRatio || lastRatio == 0) {
                if (meetingMode == 1) {
                    //横竖屏显示会议窗口处理
                    refreshOverlayLayout();
                }
            }
            if (yuvRenderer != null) {
                if(subscribeManager.enabled){
                    return;
                }
                yuvRenderer.render(videoFrame.getData(),videoFrame.w, videoFrame.h);
            }
        }
    }

    @Override
    public void displayLoadingVideo(UserCameraID cameraId, boolean opened) {
    }

    @Override
    public void onCloseMemberVideo(String jidMember) {// 调整主摄像头
        if (sessionModule.isHost()) {
            if (subscribeManager.getMainCameraId() != null && MeetingHelper2.isSameJid(jidMember, subscribeManager.getMainCameraId().getJidMember())) {
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    if (subscribeManager.getVideoItems() != null && subscribeManager.getVideoItems().size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserCameraID cameraId = subscribeManager.getVideoItems().get(0).getCameraId();
                                videoModule.setMainVideo(cameraId);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        if (subscribeManager.getWallPages() != null && subscribeManager.getWallPages().size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The wall page number is 1-based, hence the -1 when indexing
                                    // the page list.
                                    UserCameraID cameraId = subscribeManager.getWallPages().get(subscribeManager.getCurrentPage() - 1).getVideoItems().get(0).getCameraId();
                                    videoModule.setMainVideo(cameraId);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestOpenVideo(String s) {
        // In video mode a request to open video is accepted straight away; success and error
        // results are ignored.
        if(meetingMode == 1 && videoModule!=null){
            videoModule.openVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
        }
    }

    @Override
    public void onRefuseOpenVideo(String s) {
    }

    @Override
    public void onOpenMemberVideo(String s) {
    }

    @Override
    public void onDefaultCameraChange(String jidMember, short cameraNumber) {
        // Only logs, and only for a host, when the member is not yet among the subscribed camera
        // ids.
        if (sessionModule.isHost()){
            if (!MeetingHelper2.containsJid(subscribeManager.getCameraIds(), jidMember)) {
                logger.info("meetinglog onOpenMemberVideo  订阅subscribeVideo onOpenMemberVideo 打开了摄像头  jidMember == " + jidMember);
            }
        }
    }

    @Override
    public void onWatchVideosPause() {
    }

    @Override
    public void minCameraChange() {
        // Only the host rebuilds the video wall when a small window changes; non-hosts rebuild it
        // in onUpdateVideoWall.
        if (sessionModule.isHost()){
            logger.info("meetinglog minCameraChange 小窗口改变");
            subscribeManager.refreshVideoWall(null, 0,(MainApplication.getAppContext()));
        }
    }

    @Override
    public void onOpenDeviceResult(String s, boolean b) {
    }

    @Override
    public void onMainVideoChange(UserCameraID fromCameraId, UserCameraID toCameraId) {
        // Frame filtering in onMemberCameraData reads this id, so from here on frames from the new
        // main camera are rendered.
        subscribeManager.setMainCameraId(toCameraId);
    }

    @Override
    public void onVideoCallHandled(String s, int i) {
    }

    @Override
    public void onUpdateVideoWall(Vector<UserCameraID> cameraIds) {
        // The camera list is stored for every role, but only non-hosts rebuild the wall from it,
        // on the handler.
        subscribeManager.setCameraIds(cameraIds);
        if(!sessionModule.isHost()){
            logger.info("meetinglog subscribeVideo onUpdateVideoWall 视频墙变更）cameras=="+cameraIds);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subscribeManager.refreshVideoWall(null, 0,(MainApplication.getAppContext()));
                }
            });
        }
    }

    @Override
    public void onReloginSuccess() {
    }

    @Override
    public void onSetPlayPosition(int i) {
    }

    /**
     * Runs on the handler so layoutParams and the window are changed on one thread. It returns
     * early without a GL view, which is always the case in speech mode. Board, screen share or
     * media playback use a fixed 142x80 dp. Otherwise the ratio decides the size: for example,
     * 1.778 gives 80 dp high by 142.2 dp wide, and 0.75 gives 70 dp wide by 93.3 dp high. A ratio
     * of 0 leaves the size as it was.
     */
    public void refreshOverlayLayout(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(glSurfaceView==null || overlayView == null){
                    return;
                }
                // Copied here, when the layout is actually applied, so later frames with the same
                // ratio stop asking for a resize.
                lastRatio = currentRatio;
                logger.info("surfaceview mdm.isboarding ==  " + subscribeManager.enabled + "mdm.isOutShareScreen == " + subscribeManager.autoPlay + "ratio == " + lastRatio);
                // 判断布局横竖屏来修改
                if (subscribeManager.enabled || subscribeManager.locked || subscribeManager.getBoard() != null) {
                    layoutParams.width = DensityUtil.dpToPx(142.0f);
                    layoutParams.height = DensityUtil.dpToPx(80f);
                    if (overlayShown)
                        windowManager.updateViewLayout(overlayView, layoutParams);
                } else {
                    int defaultSize = 70;
                    if (lastRatio > 1) { //4:3 视频
                        layoutParams.width = DensityUtil.dpToPx(80 * lastRatio);
                        layoutParams.height = DensityUtil.dpToPx(80);
                    } else if (lastRatio > 0) { // 3:4 视频
                        layoutParams.width = DensityUtil.dpToPx(defaultSize);
                        layoutParams.height = DensityUtil.dpToPx(defaultSize / lastRatio);
                    }
                    if (overlayShown)
                        windowManager.updateViewLayout(overlayView, layoutParams);
                }
            }
        });
    }

    @Override
    public void onMemberMediaData(String jidMember) {
        // A fresh frame is filled by MediaManager for that member, then passed to the executor for
        // rendering.
        final MediaFrame mediaFrame = new MediaFrame();
        logger.info("Media---onMemberMediaData" + jidMember);

        MediaManager.getMediaFrame(jidMember, mediaFrame);
        logger.info("Media---onMemberMediaData" + mediaFrame.toString());
        renderMediaFrame(mediaFrame);
    }

    @Override
    public void onMediaStart(String callid) {
        // While true, camera frames are skipped and refreshOverlayLayout uses the fixed share
        // size.
        subscribeManager.enabled = true;
    }

    @Override
    public void onMediaStop(String callid, int resude) {
        subscribeManager.enabled = false;
    }

    @Override
    public void onMediaPause(String callid, boolean paused) {
    }

    /**
     * Same ratio check as camera frames, but media frames are rendered whatever the enabled flag
     * says. Running on the executor keeps them in arrival order with screen-share decoding.
     */
    private void renderMediaFrame(final MediaFrame frame) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                currentRatio = frame.w / (float) frame.h;
                if (currentRatio != lastRatio || lastRatio == 0) {
                    if (meetingMode == 1) {
                        //横竖屏显示会议窗口处理
                        refreshOverlayLayout();
                    }
                }
                if (yuvRenderer != null) {
                    yuvRenderer.render(frame.data, frame.w, frame.h);

                }
            }
        });
    }

    @Override
    public void onEnterMeeting(MeetingMember meetingMember) {
    }

    @Override
    public void onQuitMeeting(String operatorJid, final MeetingMember meetingMember) {
        logger.info("meetinglog  onQuitMeeting operatorJid == " + operatorJid + ")(member ==" + meetingMember);
        if(!TextUtils.equals(this.meetingId, meetingId)){
            return;
        }
        // When the quitting member is this user, the session is left and the service stops; the
        // host check below still runs in the same call.
        if(meetingMember!=null && MeetingHelper2.isSameJid(meetingMember.getAccount(), GeneralManager.getUserJid())){//自己
            sessionModule.quitMeeting(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
            stopSelf();
        }
        // 主摄像头所属成员退出会议时，重新选取主摄像头
        if (sessionModule.isHost()) {
            if (subscribeManager.getMainCameraId() != null && MeetingHelper2.isSameJid(subscribeManager.getMainCameraId().getJidMember(), meetingMember.getAccount())) {
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        }
                    });
                } else {
                    if (subscribeManager.getVideoItems() != null && subscribeManager.getVideoItems().size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserCameraID cameraId = subscribeManager.getVideoItems().get(0).getCameraId();
                                videoModule.setMainVideo(cameraId);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        if (subscribeManager.getWallPages() != null && subscribeManager.getWallPages().size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserCameraID cameraId = subscribeManager.getWallPages().get(subscribeManager.getCurrentPage() - 1).getVideoItems().get(0).getCameraId();
                                    videoModule.setMainVideo(cameraId);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMeetingListChange(Set<MeetingInfo> set) {

    }

    @Override
    public void onMemberUpdate(String s, Vector<MeetingMember> vector) {

    }

    @Override
    public void onSetHost(final String meetingId, final String hostJid) {
        // Host changes for other meetings are ignored.
        if(!TextUtils.equals(meetingId, this.meetingId)){
            return;
        }
        if (sessionModule.isHost()) {
            subscribeManager.refreshVideoWall(null, 0, MainApplication.getAppContext());
        }
        final String host = MeetingHelper2.getDisplayName(hostJid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.info("meetinglog  onSetHost meetingId == " + meetingId + ")(hostJid ==" + hostJid + ")(hostJid_temp == " + subscribeManager.getTitle() + ")(thread== " + Thread.currentThread().getId());
                // Since && binds tighter than ||, this reads as: (a previous host was stored and
                // differs from the new one) or this user is not the host. A first assignment to
                // this user therefore shows no toast.
                if (!CommonUtils.isBlank(subscribeManager.getTitle()) && !TextUtils.equals(hostJid, subscribeManager.getTitle()) || !sessionModule.isHost()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.meeting_host_transfer) + host, Toast.LENGTH_SHORT).show();
                }
                subscribeManager.setTitle(hostJid);
            }
        });
    }

    @Override
    public void onMeetingSubjectChange(String meetingId, String subject) {
        // The next tap passes this subject to the reopened meeting activity.
        this.subject = subject;
    }

    @Override
    public void onBeenKickout(String operatorJid) {
        // Own video is closed before the window is removed and the service stops; the close result
        // is ignored.
        if(videoModule!=null){
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "被主持人移出会议", Toast.LENGTH_SHORT).show();

            }
        });
        windowManager.removeView(overlayView);
        stopSelf();
    }

    @Override
    public void onExitMeeting(String operatorJid, MeetingSets.ExitReason reason) {
        // The window is taken down first and the flag cleared, so no drag or resize touches it
        // afterwards.
        windowManager.removeView(overlayView);
        overlayShown = false;
        stopSelf();
        if(videoModule!=null){
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "主持人结束会议", Toast.LENGTH_SHORT).show();
            }
        });
        if (overlayShown)
            windowManager.removeView(overlayView);
        stopSelf();
    }

    @Override
    public void onShowThumbnail(boolean b, String s) {

    }

    @Override
    public void onAudioStatus(MeetingMember meetingMember, MeetingSets.MicStatus micStatus, MeetingSets.MicStatus micStatus1) {

    }

    @Override
    public void onAudioDeviceChange() {
    }

    @Override
    public void onChangeName(String s, String s1) {

    }

    @Override
    public void onSetHotspot(int i, int i1, int i2, String s) {

    }

    @Override
    public void onChangeRotate(int rotate, String docid) {

    }

    @Override
    public void onChangeScale(int scale, String docid) {

    }

    @Override
    public void onCameraNumberChange(String jidMember) {

    }

    @Override
    public void onCloseBoard(String doc) {
        // The board is cleared at once so layout checks made from now on see no board. The page
        // index reset and the hiding of the views are posted, because the views belong to the
        // handler's thread.
        subscribeManager.setBoard(null);
        if (meetingMode == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subscribeManager.setPageIndex(-1);
                    mRlShare.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                }
            });
        }
        // Lets the first page of the next board import be shown again.
        importPending = true;
        refreshOverlayLayout();
    }

    @Override
    public void onSpeedStatic(VideoRate videoRate) {
    }
    @Override
    public void onKickOut(String s, String s1, MeetingMember meetingMember) {

    }

    @Override
    public void onRejectMeetingCall(String s, String s1, MeetingSets.RejectType rejectType) {

    }

    @Override
    public void onCloseMeeting(String operatorJid, final String meetingId) {
        logger.info("meetinglog  onCloseMeeting operatorJid == " + operatorJid + ")(meetingId == " + meetingId);
        // Closing of any other meeting is ignored.
        if(!TextUtils.equals(this.meetingId, meetingId)) {
            return;
        }
        if(sessionModule!=null){
            // A host ends the meeting for everyone, while any other member only leaves it; both
            // results are only logged.
            if(sessionModule.isHost()){
                sessionModule.closeMeeting(new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        logger.info("meetinglog  quitMeeting onSuccess ");
                    }

                    @Override
                    public void onError(String code, String desp) {

                    }
                });
            }else{
                sessionModule.quitMeeting(new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        logger.info("meetinglog  quitMeeting onSuccess ");
                    }

                    @Override
                    public void onError(String code, String desp) {

                    }
                });
            }

        }
        if(videoModule!=null){
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
        }

        windowManager.removeView(overlayView);
        stopSelf();
    }

    @Override
    public void onReplace(MeetingMember newMember, MeetingMember previousMember) {
        //离开  重新选取主摄像头
        if (sessionModule.isHost()) {
            // Host only: the replaced member's own default camera is preferred and set
            // immediately. Otherwise the same fallback order as onCloseMemberVideo is used, posted
            // to the handler and without toasts.
            UserCameraID cameraId = videoModule.getDefaultCamera(previousMember.getAccount());
            logger.info("meetinglog  onReplace cameraId == " + cameraId);
            if (cameraId != null) {
                videoModule.setMainVideo(cameraId);
            } else {
                // 如果自己存在切主持人（自己）
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        }
                    });
                } else {

                    if (subscribeManager.getVideoItems() != null && subscribeManager.getVideoItems().size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserCameraID cameraId = subscribeManager.getVideoItems().get(0).getCameraId();
                                videoModule.setMainVideo(cameraId);
                            }
                        });
                    } else {
                        if (subscribeManager.getWallPages() != null && subscribeManager.getWallPages().size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserCameraID cameraId = subscribeManager.getWallPages().get(subscribeManager.getCurrentPage() - 1).getVideoItems().get(0).getCameraId();
                                    videoModule.setMainVideo(cameraId);
                                }
                            });
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onBeenReplace(final MeetingSets.MResource resouce) {
        logger.info("meetinglog  onBeenReplace )(resouce == " + resouce);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String resouceStr = resouce.toString();
                // The Windows PC resource is shown to the user simply as PC; other resources are
                // shown by their enum name.
                if (MeetingSets.MResource.PC_WIN.equals(MeetingSets.MResource.getMResource(resouceStr))) {
                    resouceStr = "PC";
                }
                Toast.makeText(getApplicationContext(), "已经切换到" + resouceStr + "端", Toast.LENGTH_LONG).show();
            }
        });
        windowManager.removeView(overlayView);
        stopSelf();
    }

    @Override
    public void onBeenPhoneReplace(String phone) {
        logger.info("meetinglog  onBeenPhoneReplace )(phone == " + phone);
        // Replacement by a phone leaves the session and closes own video, then removes the window
        // and stops the service.
        sessionModule.quitMeeting(new OperationCallback() {
            @Override
            public void onSuccess() {
                logger.info("meetinglog  quitMeeting onSuccess ");
            }

            @Override
            public void onError(String code, String desp) {

            }
        });
        if(videoModule!=null){
            videoModule.closeVideo(new OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String code, String desp) {

                }
            });
        }
        windowManager.removeView(overlayView);
        stopSelf();
    }

    @Override
    public void onConfirmAutoEnd(final int seconds) {
        logger.info("meetiglog onConfirmAutoEnd seconds 后会议取消自动结束 ");
        // Shows a countdown dialog; only the cancel button acts, asking the session to cancel the
        // automatic end, and the result is just logged.
        DialogUtil.showCountdownDialog(1, seconds, "确定", MainApplication.getAppContext(), new DialogUtil.ButtonCallback() {
            @Override
            public void cancel() {// 取消自动结束调用
                sessionModule.cancelAutoEnd(new OperationCallback() {
                    @Override
                    public void onSuccess() {
                        logger.info("meetiglog cancelAutoEnd onSuccess 会议取消自动结束 成功");
                    }

                    @Override
                    public void onError(String code, String desp) {

                        logger.info("meetiglog cancelAutoEnd onError 会议取消自动结束 失败 code == " + code + "desp == " + desp);
                    }
                });
            }

            @Override
            public void sure() {

            }
        });
    }

    /**
     * Created while the service is being built, so it posts to the main looper; every view update
     * in this service goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj holds a start time in milliseconds as a Long. A background loop formats
                // it, posts the text, sleeps one second and adds 1000, so 65000 shows
                // formatTime(65000), then formatTime(66000) a second later.
                case 1000:
                    if (msg.obj == null)
                        return;
                    // A one-element array lets the anonymous task advance the time, since captured
                    // locals must be final.
                    final Long[] timeHolder = {(Long) msg.obj};
                    BackgroundTask backgroundTask = new BackgroundTask() {
                        public void run() {
                            while (true) {
                                final String timeString = MeetingHelper2.formatTime(timeHolder[0]);
                                // The loop ends only here, when onDestroy has set destroyed; it
                                // checks before each post.
                                if (handler == null || destroyed) { // 若页面退出 终止计时
                                    return;
                                }
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (timeText != null) {
                                            timeText.setText(timeString);
                                        }
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {// 若线程在休眠时 界面销毁
                                    e.printStackTrace();
                                }
                                timeHolder[0] += 1000;
                            }
                        }
                    };
                    ThreadPools.backgroundExecutor.execute(backgroundTask);
                    break;

                default:
                    break;
            }
        }
    };

}
