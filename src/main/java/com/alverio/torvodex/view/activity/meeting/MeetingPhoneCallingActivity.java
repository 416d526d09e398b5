/*
 * Shows a ripple waiting screen while the meeting is asked to reach the user by telephone. With no
 * operatorJid it switches the current session to telephone; otherwise it enters the meeting as a
 * MEMBER with the PHONE type, passing meetingId and operatorJid through the HostMeetingCallback.
 * The screen finishes 10 seconds after success, at once on error, or when a member update shows
 * the current user joined by phone.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.view.RippleIntroView;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.HostMeetingCallback;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;

import java.util.Vector;

/***
 * 会议 电话呼叫界面
 *
 */
public class MeetingPhoneCallingActivity extends MeetingActivity{

   /**
    * Set only by initIntent from the "meetingId" extra; when it is blank initData makes no request
    * and the screen stays until the user leaves.
    */
   private  String meetingId;
   private RippleIntroView rv_loading_view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_call);
        MainApplication.addActivity(this);
        //设置为竖屏模式
        ActivityHelper.setPortraitOrientation(this);
        initMeetingModlue(this);
        initIntent();
        initView();
        initData();
        addListener();
    }

    private void initData() {
     if (CommonUtils.isBlank(meetingId)){
         return;
     }
     // The caller's operatorJid chooses the path: blank means swichToTel on the current session,
     // and any value means entering the meeting by phone.
     if (CommonUtils.isBlank(operatorJid)){
         sessionModule.swichToTel(new OperationCallback() {
             @Override
             public void onSuccess() {

                 logger.info("meetinglog swichToTel onSuccess ");
                 // Success does not close the screen at once; it stays for 10 seconds unless a
                 // member update finishes it first.
                 mBaseHandler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         MeetingPhoneCallingActivity.this.finish();
                     }
                 },10000);
             }

             @Override
             public void onError(String s, String s1) {
                 // Shows the error description with the application context, then posts finish
                 // through mBaseHandler instead of finishing inside the callback.
                 Toast.makeText(MainApplication.getAppContext(), s1, Toast.LENGTH_SHORT).show();
                 mBaseHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         MeetingPhoneCallingActivity.this.finish();
                     }
                 });
                 logger.info("meetinglog swichToTel onError code== "+s+")(desp == "+s1);
             }
         });
     }else {
         sessionModule.enterMeeting(meetingId, MeetingSets.Role.MEMBER, MeetingSets.EType.PHONE, new HostMeetingCallback() {
             @Override
             public String getMeetingId() {
                 return meetingId;
             }

             @Override
             public String getHostJid() {
                 return operatorJid;
             }

             @Override
             public void onSuccess() {

                 mBaseHandler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         MeetingPhoneCallingActivity.this.finish();
                     }
                 },10000);
                 logger.info("meetinglog enterMeeting onSuccess ");

             }

             @Override
             public void onError(String s, String s1) {
                 // Same error handling as the swichToTel path: toast the description, finish
                 // through the handler, then log the code.
                 Toast.makeText(MainApplication.getAppContext(), s1, Toast.LENGTH_SHORT).show();
                 mBaseHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         MeetingPhoneCallingActivity.this.finish();
                     }
                 });
                 logger.info("meetinglog enterMeeting onError code== "+s+")(desp == "+s1);

             }
         });

     }
    }

    private void initIntent() {
        meetingId=getIntent().getStringExtra("meetingId");
        operatorJid=getIntent().getStringExtra("operatorJid");

    }

    private void initView() {
        rv_loading_view= (RippleIntroView) findViewById(R.id.rv_loading_view);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not call HandleLeftNavBtn
        // again for repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        // Returns false for every key, including back, without calling super.
        return false;
    }
    @Override
    protected void onDestroy() {
        MainApplication.removeActivity(this);
        // Unregisters from the meeting callbacks so onMemberUpdate stops reaching this screen.
        removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onMemberUpdate(String roomId, Vector<MeetingMember> member) {
        super.onMemberUpdate(roomId, member);
        if (member!=null&&member.size()>0) {
            for (MeetingMember meetingMember : member) {
                 // Finishes once the update lists the current user's jid with the PHONE type,
                 // meaning the phone leg has joined.
                 if (MeetingHelper2.isSameJid(meetingMember.getAccount(), GeneralManager.getUserJid())) {
                     if (MeetingSets.EType.PHONE.equals(meetingMember.getType())) {
                         logger.info("meetinglog  已经接听电话 关闭界面");
                         finish();
                     }
                 }
            }

        }
    }
}
