/*
 * Shows an incoming meeting invitation and lets the user join by video, join by voice, have the
 * meeting phone them, or reject it. onCreate reads meetingId, operatorJid and subject from the
 * intent. It then loads the inviter's profile on a background pool and the member list through
 * sessionModule, and both results reach the views through mBaseHandler. Ringtone and vibration run
 * until onDestroy, and a REJECT_MEETING message queued for 60 seconds rejects the invitation
 * unless the activity is destroyed first. Meeting-module callbacks close the screen when the
 * meeting is closed, deleted or handled elsewhere, and the exits in onClick, handleBaseMessage and
 * those callbacks each call MeetingHelper2.sendConversationUpdate.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.service.ScreenAndLockService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.meeting.MemberState;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.adapter.MembersShowAdapter;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/***
 * 会议被邀请的界面
 * 点击接听，进入会议界面
 * 点击挂断，则拒绝加入会议。
 *
 */
public class MeetingCalledActiviry extends MeetingActivity implements View.OnClickListener {

    /**
     * Message codes handled in handleBaseMessage; ACCEPT_MEETINGCALL_SUCCESS has no case there, so
     * a message with that code falls to default and does nothing.
     */
    public  static  final  int ACCEPT_MEETINGCALL_SUCCESS=0;
    /**
     * Sent delayed from onCreate as the unanswered-invitation timeout and removed again in
     * onDestroy.
     */
    public  static  final  int REJECT_MEETING=1;
    /**
     * Carries the Set of UserInfo fetched for the inviter from the background task in initData to
     * the handler, where the views are set.
     */
    public  static  final  int GET_HOSTINFO_SECCUSS=2;
    public PersonInfoDaoImp personInfoDaoImp;
    private RelativeLayout rl_answered_the_call ;
    private RelativeLayout rl_close_meeting ;
    private RelativeLayout rl_speech_answered_the_call ;
    private  RelativeLayout  rl_phone_to;
    private TextView tv_meeting_net_status;
    private TextView tv_meeting_members;
    private ImageView  img_host_ico; //发起人的图像
    private TextView tv_host_name;  //发起人的昵称
    private GridView gd_meeting_members;
    /**
     * Width of one member cell, sized so five cells fit beside a fixed 166.66dp of margin; for
     * example, on a 1080-pixel screen where 166.66dp is 500 pixels, each cell is (1080 - 500) / 5
     * = 116 pixels.
     */
    private int width = (MainApplication.screenWidth - DensityUtil.dpToPx(166.66f)) / 5;
    /**
     * Cell height is the cell width plus a fixed 18.33dp, so 116 becomes 116 + 55 on a screen
     * where 18.33dp is 55 pixels.
     */
    private int height = width + DensityUtil.dpToPx(18.33f);
    /**
     * Backing list of the grid adapter; it is cleared and refilled in place so the adapter and
     * this field share one Vector.
     */
    private Vector<MemberState> meetingMembers = new Vector<MemberState>();
    private MediaPlayer musicPlayer ;
    private  Vibrator  mVibrator;
    /**
     * Full member count from the last successful query, not the at most five shown; reset to 0
     * before each query.
     */
    private  int  count=0; //预计参加会议的人数
    /**
     * Set only by onNewIntent; a value of 1 means the intent carries a new meeting to show.
     */
    int enterType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_called);
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.white));
        MainApplication.addActivity(this);
        // Runs before initData, which reaches sessionModule through initMemberShow.
        initMeetingModlue(this);
        //设置为竖屏模式
        ActivityHelper.setPortraitOrientation(this);
        // The order matters: initData reads the extras from initIntent and writes to the views
        // that initView finds.
        initIntent();
        initView();
        initData();
        addListener();
        initNotice();
        initMediaPlayer();

        // onDestroy removes this message, so the timeout only rejects if the screen is still open
        // after 60 seconds.
        mBaseHandler.sendEmptyMessageDelayed(REJECT_MEETING,60*1000); //一分钟没接听就自动拒绝
    }

    private  void  initMediaPlayer() {
        // Plays the bundled ringtone through an android.resource URI built from this package's
        // name and the raw resource id.
        musicPlayer=MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.revcall));
        musicPlayer.start();
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // After the first play-through the tone is restarted and set to loop; the null check
            // covers completion after onDestroy has cleared the player.
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完成响
                if (musicPlayer != null) {
                    musicPlayer.start();
                    musicPlayer.setLooping(true);
                }
            }
        });

        // 开启连续震动
        mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat index 0 the pattern of 1s off, 3s on, 1s off, 3s on repeats from the start
        // until onDestroy calls cancel.
        mVibrator.vibrate(new long[]{1000, 3000, 1000, 3000}, 0);

    }

    private void initNotice() {
        if (CommonUtils.isTopActivity(mContext)) {
             logger.info("meetinglog  处于后台 ");

            // The ScreenAndLockService start is delayed by 200 ms through mBaseHandler; onDestroy
            // and onBackPressed stop the same service.
            mBaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logger.info("meetinglog  处于后台 点亮屏幕 ");
                    Intent serviceIntent = new Intent(mContext,
                            ScreenAndLockService.class);
                    startService(serviceIntent);
                }
            }, 200);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0, so only an intent with enterType 1 replaces the meeting fields
        // and reloads the data.
        enterType = intent.getIntExtra("enterType",0);
        if (enterType == 1){
            meetingId = intent.getStringExtra("meetingId");
            operatorJid = intent.getStringExtra("operatorJid");
            subject = intent.getStringExtra("subject");
            initData();
            logger.info("meetinglog  进入方法  onNewIntent()     meetingId == "+meetingId+")(operatorJid == "+operatorJid+")(subject == "+subject+")(enterType == "+enterType);
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        meetingId = intent.getStringExtra("meetingId");
        operatorJid = intent.getStringExtra("operatorJid");
        subject = intent.getStringExtra("subject");
        logger.info("meetinglog   meetingId == "+meetingId+")(operatorJid == "+operatorJid+")(subject == "+subject );
    }
    private  void initData(){
        BackgroundTask   task=new BackgroundTask() {
            @Override
            public void run() {
                // Keeps the part before the first "/", so "user@host/res" becomes "user@host"; a
                // jid with no "/" is used whole.
                String[] split = operatorJid.split("/");
                Set<String>  set=new HashSet<String>();
                set.add(split[0]);
                // Runs on ThreadPools.backgroundPool, so the lookup stays off the handler, and the
                // result goes back as a message.
                Set<UserInfo> userInfos = MeetingUtils.getInstance().getUserInfos2(set);
                Message  message=new Message();
                message.what=GET_HOSTINFO_SECCUSS;
                message.obj=userInfos;
                mBaseHandler.sendMessage(message);
            }
        };
        ThreadPools.backgroundPool.execute(task);
        // screenFlag 1 shows the Wi-Fi label and 4 the mobile label; any other value leaves the
        // status text unchanged.
        if ( MainApplication.screenFlag==1){
           // wifi
            tv_meeting_net_status.setText(getResources().getString(R.string.meeting_net_wifi));
        }else if ( MainApplication.screenFlag==4){
            tv_meeting_net_status.setText(getResources().getString(R.string.meeting_net_mobile));

        }

        logger.info("meetinglog   initMemberShow()  meetingMembers initData 进入 " );
        initMemberShow();
    }


    private void initMemberShow(){
        // Without a meeting id no member query is made, and the grid keeps whatever it showed
        // before.
        if (CommonUtils.isBlank(meetingId)){
            return;
        }
        count=0;
        Set<String>  ids=new HashSet<>();
        ids.add(meetingId);
        // Requests the members of this one meeting; an error reaches the empty onError below and
        // leaves the display unchanged.
        sessionModule.getAllMeetingMembers(ids, 0, -1, new ResultCallback<Map<String, Set<MeetingMember>>>() {
            @Override
            public void onSuccess(Map<String, Set<MeetingMember>> setMap) {
               if (setMap == null){
                   return;
               }
                Set<MeetingMember>  members = setMap.get(meetingId);
                if (members==null){
                    return;
                }
                // count keeps the full size while the loop below keeps only the first five, so the
                // label can read "预计8人参加" over five avatars.
                count=members.size();
                logger.info("meetinglog  members.size() ==  "+members.size());
                final Vector<MemberState> tempMembers = new Vector<MemberState>();
                for (MeetingMember meember : members) {
                    MemberState memberState = new MemberState();
                    memberState.setMember(meember);
                    memberState.setLabel(meember.getAlias());
                    // contains relies on MemberState equality, so a member equal to one already
                    // kept is skipped and does not use up a slot.
                    if (!tempMembers.contains(memberState)) {
                        tempMembers.add(memberState);
                    }
                    // Stops at five because the cell width was sized for five columns; which five
                    // appear follows the Set's iteration order.
                    if (tempMembers.size() >= 5) {
                        break;
                    }
                }


                // View changes are posted to mBaseHandler instead of being made directly inside
                // the module callback.
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With fewer than three members the label and grid are hidden and
                        // meetingMembers keeps its old contents.
                        if (tempMembers.size() < 3) {
                            tv_meeting_members.setVisibility(View.GONE);
                            gd_meeting_members.setVisibility(View.GONE);
                        } else {
                            gd_meeting_members.setNumColumns(tempMembers.size());
                            // Total width is one cell per member plus a 20dp gap between each
                            // pair; with 4 members of 116 pixels and 60-pixel gaps the grid is 4 *
                            // 116 + 3 * 60 = 644 pixels.
                            int spacing = (tempMembers.size() - 1) * DensityUtil.dpToPx(20);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * tempMembers.size() + spacing, height);
                            params.setMargins(DensityUtil.dpToPx(43.33f), DensityUtil.dpToPx(25.67f), DensityUtil.dpToPx(43.33f), 0);
                            gd_meeting_members.setLayoutParams(params);
                            gd_meeting_members.setColumnWidth(width);
                            tv_meeting_members.setVisibility(View.VISIBLE);
                            tv_meeting_members.setText("预计"+count + "人参加");
                            gd_meeting_members.setVisibility(View.VISIBLE);
                            // A new adapter is set over the refilled list on every refresh, so the
                            // grid shows the latest members even after onMemberUpdate.
                            meetingMembers.clear();
                            meetingMembers.addAll(tempMembers);
                            gd_meeting_members.setAdapter(new MembersShowAdapter(mContext, meetingMembers, ImageLoader.getInstance()));
                        }
                    }
                });


            }

            // Query failures are ignored: no log, no retry, and the screen keeps its current
            // member display.
            @Override
            public void onError(String s, String s1) {

            }
        });
    }




    private void initView() {
        rl_answered_the_call = (RelativeLayout) findViewById(R.id.rl_answered_the_call);
        rl_close_meeting = (RelativeLayout) findViewById(R.id.rl_close_meeting);
        rl_speech_answered_the_call = (RelativeLayout) findViewById(R.id.rl_speech_answered_the_call);
        rl_phone_to = (RelativeLayout) findViewById(R.id.rl_phone_to);

        rl_answered_the_call.setOnClickListener(this);
        rl_close_meeting.setOnClickListener(this);
        rl_speech_answered_the_call.setOnClickListener(this);
        rl_phone_to.setOnClickListener(this);

        tv_meeting_net_status = (TextView) findViewById(R.id.tv_meeting_net_status);
        tv_meeting_members = (TextView) findViewById(R.id.tv_meeting_members);
        tv_host_name = (TextView) findViewById(R.id.tv_host_name);
        img_host_ico = (ImageView) findViewById(R.id.img_host_ico);
        gd_meeting_members = (GridView) findViewById(R.id.gd_meeting_members);
        gd_meeting_members.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what){
            // Timeout path: the null check lets the rejection be skipped without a crash if the
            // module was never set, but the screen still finishes.
            case REJECT_MEETING:
                MeetingHelper2.sendConversationUpdate(meetingId);
                if (sessionModule != null) {
                    sessionModule.rejectMeetingCall(meetingId, operatorJid, MeetingSets.RejectType.REJECT);
                }
                finish();
                break;
            case GET_HOSTINFO_SECCUSS:
                if (msg.obj != null) {
                    // The inviter is found by comparing each returned jid with operatorJid through
                    // isSameJid; the first match sets the name and avatar, and the inner break
                    // stops the search.
                    Set<UserInfo> userInfos = (Set<UserInfo>) msg.obj;
                    for (UserInfo userInfo : userInfos) {
                        if (MeetingHelper2.isSameJid(userInfo.getJid(), operatorJid)) {
                            tv_host_name.setText(userInfo.getName());
                            // A null avatar is passed as an empty string so ImageLoader falls back
                            // to MainApplication.defaultHeadOptions.
                            ImageLoader.getInstance().displayImage(
                                    userInfo.getAvatar() == null ? "" : userInfo
                                            .getAvatar(), img_host_ico,
                                    MainApplication.defaultHeadOptions);
                            break;
                        }
                    }
                }
            break;
            default: break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The video and voice branches differ only in the target activity; both pass an empty
        // persons list and enterStatus 0 and finish this screen without calling acceptMeetingCall
        // here.
        if (id == R.id.rl_answered_the_call) {
            // 视频
            MeetingHelper2.sendConversationUpdate(meetingId);
            Intent intent = new Intent();
            intent.setClass(mContext, MeetingVideoModeActivity.class);
            intent.putExtra("persons", new ArrayList());
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("subject", subject);
            intent.putExtra("enterStatus", 0);
            intent.putExtra("operatorJid", operatorJid);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
            finish();

        } else if (id == R.id.rl_close_meeting) {
            MeetingHelper2.sendConversationUpdate(meetingId);
            //拒绝
            sessionModule.rejectMeetingCall(meetingId, operatorJid, MeetingSets.RejectType.REJECT);
            finish();
        } else if (id == R.id.rl_speech_answered_the_call) {
            // 语音
            MeetingHelper2.sendConversationUpdate(meetingId);
            Intent intent = new Intent();
            intent.setClass(mContext, MeetingSpeechModeActivity.class);
            intent.putExtra("persons", new ArrayList());
            intent.putExtra("meetingId", meetingId);
            intent.putExtra("subject", subject);
            intent.putExtra("enterStatus", 0);
            intent.putExtra("operatorJid", operatorJid);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
            finish();

        } else if (id == R.id.rl_phone_to) {
            //电话给我
            MeetingHelper2.sendConversationUpdate(meetingId);
            // The phone option accepts through the module first and opens
            // MeetingPhoneCallingActivity only on success, posting through mBaseHandler; subject
            // is not passed on.
            sessionModule.acceptMeetingCall(meetingId, operatorJid, new OperationCallback() {
                @Override
                public void onSuccess() {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MeetingPhoneCallingActivity.class);
                            intent.putExtra("meetingId", meetingId);
                            intent.putExtra("operatorJid", operatorJid);
                            startActivity(intent);
                            finish();
                        }
                    });

                }

                // On failure the error is only logged; the screen stays open with ringtone and
                // timeout still running.
                @Override
                public void onError(String s, String s1) {
                    logger.info("code == "+s+")(desp == "+s1);

                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity from the meeting callbacks before tearing down, so later
        // events do not reach a destroyed screen.
        removeListener(this);
        mBaseHandler.removeMessages(REJECT_MEETING);  // answered, refused or handled elsewhere: the timeout no longer rejects
        MainApplication.removeActivity(this);
        Intent serviceIntent = new Intent(mContext,
                ScreenAndLockService.class);
        //停止后台服务
         stopService(serviceIntent);

            // The player is stopped and released, then set to null so the completion listener
            // cannot restart it.
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
            }
            musicPlayer = null;

        // Cancels the repeating vibration started in initMediaPlayer; without this it would
        // continue after the screen closes.
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mVibrator=null;

        super.onDestroy();
    }

    @Override
    public void onCloseMeeting(String reason, final String meetingId) {
        super.onCloseMeeting(reason, meetingId);
        // The meetingId used below is the callback parameter, which shadows the field, so the
        // update goes to the meeting the module reports as closed.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
       logger.info("meetinglog  onCloseMeeting");
       MeetingCalledActiviry.this.finish();
       MeetingHelper2.sendConversationUpdate(meetingId);
       CommonUtils.overrideSlideLeft(mContext);
          }
        });

    }

    @Override
    public void onMemberUpdate(String roomId, Vector<MeetingMember> members) {
        super.onMemberUpdate(roomId, members);
        // Instead of using the passed member list, the screen re-queries the module through
        // initMemberShow.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                logger.info("meetinglog   initMemberShow()  meetingMembers onMemberUpdate进入 " );
                MeetingCalledActiviry.this.initMemberShow();
            }
        });


    }

    @Override
    public void onMeetingListChange(Set<MeetingInfo> meetingInfos) {
        super.onMeetingListChange(meetingInfos);
        for (MeetingInfo meetingInfo : meetingInfos) {
            logger.info("meetinglog   meetingInfo.getIncrementTag() == "+meetingInfo.getIncrementTag());
            // A meeting counts as ended when its increment tag is delete or its flag is "2", and
            // only the one matching this screen closes it.
            if (MeetingSets.IncrementTag.delete.equals(meetingInfo.getIncrementTag())||"2".equals(meetingInfo.getFlag())){
                // Prefixing "" turns a null meetingId into "null" instead of throwing on equals.
                if (("" + MeetingCalledActiviry.this.meetingId).equals(meetingInfo.getIdMeeting())) {
                    finish();
                    MeetingHelper2.sendConversationUpdate(meetingId);
                }
            }
        }

    }

    @Override
    public void onVideoCallHandled(String roomId, int callType) {
        super.onVideoCallHandled(roomId, callType);
        // TextUtils.equals allows null room ids; only call types 1 and 2 for this meeting close
        // the screen.
        if (TextUtils.equals(roomId, meetingId) && (callType == 1 || callType == 2)) {
            finish();
            MeetingHelper2.sendConversationUpdate(meetingId);
        }
    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        // Adds the conversation update and slide-left transition to the base navigation handling.
        MeetingHelper2.sendConversationUpdate(meetingId);
        CommonUtils.overrideSlideLeft(mContext);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this runs the base handling and then HandleLeftNavBtn; the method
        // returns false whatever super returned.
        super.onKeyDown(keyCode,event);
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                HandleLeftNavBtn();
                break;
            default:break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        logger.info("meetinglog 终止服务 onBackPressed" );
        super.onBackPressed();
        Intent serviceIntent = new Intent(mContext,
                ScreenAndLockService.class);
        // Stops the screen-lighting service after the base back handling, as onDestroy also does.
        stopService(serviceIntent);
    }
}
