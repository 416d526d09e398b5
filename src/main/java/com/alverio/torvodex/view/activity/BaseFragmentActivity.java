/*
 * Gives fragment-based activities the same meeting-call, meeting-exit and other-login handling as
 * the plain base activity, without its title bar or dialogs. onCreate builds mBaseHandler, whose
 * callback passes each message to handleBaseMessage, then creates and registers both receivers in
 * one step; onDestroy unregisters them and clears both fields. A receiver acts only when
 * CommonUtils.isTopActivity accepts this activity, and the other-login case goes through the
 * handler to show the offline notice.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.receiver.MeetingCallNoticeReceiver;
import com.alverio.torvodex.receiver.OtherLoginNoticeReceiver;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.OfflineNoticeHelper;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.torvodex.meetinglib.session.MeetingInfo;

import org.apache.log4j.Logger;

public class BaseFragmentActivity extends FragmentActivity {
	protected Logger logger;

	private Activity mContext;

	protected Handler mBaseHandler;

	private static final int OTHER_LOGIN = 4004;

	public BaseFragmentActivity() {
		// The logger is made in the constructor and always named after BaseFragmentActivity, not
		// after the running subclass.
		logger = Logger.getLogger(BaseFragmentActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must exist before initReceivers registers anything, because the other-login receiver
		// sends its message to this handler.
		mBaseHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				handleBaseMessage(msg);
				return false;
			}
		});

		initReceivers();
	}

	/**
	 * Handles only OTHER_LOGIN; any other code is ignored.
	 */
	public void handleBaseMessage(Message msg) {
		switch (msg.what) {
		case OTHER_LOGIN:
			OfflineNoticeHelper offlineNoticeHelper = new OfflineNoticeHelper();
			offlineNoticeHelper.showOfflineNotice(mContext, MainApplication.currentPerson.getMobile());
			break;
		}

	}

	/**
	 * Creates each receiver only if its field is null, then registers both: the two meeting
	 * actions share one filter and the other-login action has its own.
	 */
	private void initReceivers() {

		if (meetingCallNoticeReceiver == null) {
			meetingCallNoticeReceiver = new MeetingCallNoticeReceiver() {

				@Override
				public void processCallingData(String meetingId, String subject, String operatorJid, boolean isHost, String data) {

					logger.info("MeetingCalledManager  接到广播 obj == " + data);

					if (CommonUtils.isTopActivity(mContext)) {
						String name = MeetingHelper2.getDisplayName(operatorJid);
						Bundle bundle = new Bundle();
						bundle.putString("operatorJid", operatorJid);
						bundle.putString("subject", subject);
						bundle.putString("meetingId", meetingId);
						bundle.putBoolean("isHost", isHost);
						bundle.putString("namne", name);
						MeetingCalledManager.getInstance(mContext).postMeetingCallMessage(mContext, bundle);
					}
				}

				@Override
				public void processExistData(MeetingInfo meetingInfo) {

					logger.info("MeetingCalledManager  接到广播 meetingInfo == " + meetingInfo + ")(Utils.isTopActivity(mContext) == " + CommonUtils.isTopActivity(mContext));

					if (CommonUtils.isTopActivity(mContext)) {
						MeetingCalledManager.getInstance(mContext).postAbnormalExitMessage(mContext, meetingInfo);
					}
				}
			};
		}

		if (otherloginreceiver == null) {
			otherloginreceiver = new OtherLoginNoticeReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (CommonUtils.isTopActivity(mContext)) {
						String loginstr = intent.getStringExtra("msg");
						if ("otherlogin".equals(loginstr)) {
							mBaseHandler.sendEmptyMessage(OTHER_LOGIN);
						}
					}
				}
			};
		}

		IntentFilter callingFilter = new IntentFilter();
		callingFilter.addAction("com.alverio.torvodex.meeting_call_notice");
		callingFilter.addAction("com.alverio.torvodex.meeting_exist_notice");
		mContext.registerReceiver(meetingCallNoticeReceiver, callingFilter);

		mContext.registerReceiver(otherloginreceiver, new IntentFilter("com.alverio.torvodex.otherlogin"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logger.info("fragmenttest onPause   this == " + this.getClass().getName());
		// Each field is set to null after unregistering, so a repeated call skips the unregister.
		if (meetingCallNoticeReceiver != null) {
			mContext.unregisterReceiver(meetingCallNoticeReceiver);
			meetingCallNoticeReceiver = null;
		}

		if (otherloginreceiver != null) {
			mContext.unregisterReceiver(otherloginreceiver);
			otherloginreceiver = null;
		}
	}

	public MeetingCallNoticeReceiver meetingCallNoticeReceiver;

	private OtherLoginNoticeReceiver otherloginreceiver;
}
