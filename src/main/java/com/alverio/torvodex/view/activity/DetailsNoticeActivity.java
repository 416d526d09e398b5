/*
 * Shows one reliable notice passed in the launching intent, with its subject, date, sender name,
 * content, and counts of people who have and have not read it. onCreate reads the notice and binds
 * the views. Each onResume runs initData, which fills the page from the notice and the local
 * read-status DAO, then asks the server for fresh counts. The server reply is posted through
 * mBaseHandler to handleBaseMessage, which overwrites the two counts. Tapping a count row opens
 * NoticePersonReadActivity with the matching local list of people, but only when that count is
 * above zero.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情
 */
public class DetailsNoticeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Value of Message.what for a successful status reply; the request callback in initData sends
	 * it and handleBaseMessage matches on it.
	 */
	private static final int GETNOTICEINFOSTATUS_SUCCEED = 2211;

	private TextView tv_notice_title;
	private TextView tv_notice_time;
	private TextView tv_notice_content;
	private TextView tv_readed_person;
	private TextView tv_unread_person;

	private RelativeLayout rl_readed_person;
	private RelativeLayout rl_unread_person;
	private LinearLayout ll_btn_all;

	List<ReliableNoticeInfo> reliableNoticeInfos = new ArrayList<ReliableNoticeInfo>();
	List<Notice> notices = new ArrayList<Notice>();
	/**
	 * Static, so every instance of this screen shares the counts. They are written first from the
	 * local DAO and then from the server reply, and onClick opens a list only while its count is
	 * positive.
	 */
	public static int num_readed_person;
	public static int num_unread_person;
	/**
	 * Stays -1 until initIntent reads it from the notice. In initView, 0 hides the button row, 1
	 * shows the row and its divider, and any other value leaves the layout's default visibility.
	 */
	private int srcType = -1;
	/**
	 * Both ids stay empty until initData reads them from the notice; the status request is sent
	 * even when they are still empty.
	 */
	private String noticeId = "";
	private String orgId = "";
	private ReliableNotice reliableNotice;
	private RelNoticeInfoDaoImp relNoticeInfoDaoImp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_notice);
		ActivityHelper.applyTheme(this);
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.details_notice));
		// initIntent must run before initView, because initView decides the button row's
		// visibility from srcType.
		initIntent();
		initView();
		MainApplication.addActivity(this);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		if (msg.what == GETNOTICEINFOSTATUS_SUCCEED) {
			// The whole reply list is kept in notices, but only its first element supplies the
			// counts below.
			notices = (List<Notice>) msg.obj;
			List<Notice> data = (List<Notice>) msg.obj;
			if (data != null && data.size() > 0) {
				Notice notice = data.get(0);
				num_readed_person = notice.getRnum();
				num_unread_person = notice.getUrnum();
				String read_all = "已读人员(" + num_readed_person + ")";
				// For 3 readers the label is 已读人员(3); the "(3)" part is passed to highlightTeal,
				// and the HTML it returns is rendered by Html.fromHtml.
				tv_readed_person.setText(Html.fromHtml(CommonUtils.highlightTeal(read_all, "(" + num_readed_person + ")")));
				String unread_person = "未读人员(" + num_unread_person + ")";
				tv_unread_person.setText(Html.fromHtml(CommonUtils.highlightRed(unread_person, "(" + num_unread_person + ")")));
			}
		}
	}

	/**
	 * 初始化Intent
	 */
	public void initIntent() {
		// The launcher must put a Bundle under "bundle", holding the notice under
		// "reliablenotice"; a missing notice only leaves srcType at -1.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		reliableNotice = (ReliableNotice) bundle.getSerializable("reliablenotice");
		if (reliableNotice != null) {
			srcType = reliableNotice.getSrcType();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		rl_readed_person = (RelativeLayout) findViewById(R.id.rl_readed_person);
		rl_unread_person = (RelativeLayout) findViewById(R.id.rl_unread_person);
		ll_btn_all = (LinearLayout) findViewById(R.id.ll_btn_all);
		if (srcType == 0) {
			ll_btn_all.setVisibility(View.GONE);
		} else if (srcType == 1) {
			findViewById(R.id.ll_btn_allline).setVisibility(View.VISIBLE);
			ll_btn_all.setVisibility(View.VISIBLE);
		}
		tv_readed_person = (TextView) findViewById(R.id.tv_readed_person);
		tv_unread_person = (TextView) findViewById(R.id.tv_unread_person);
		rl_readed_person.setOnClickListener(this);
		rl_unread_person.setOnClickListener(this);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time_name);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
	}

	/**
	 * 获取数据,并显示
	 */
	private void initData() {
		try {
			relNoticeInfoDaoImp = RelNoticeInfoDaoImp.getInstance(mContext);
			if (reliableNotice != null) {
				noticeId = reliableNotice.getNoticeId();
				orgId = reliableNotice.getOrgid();
				tv_notice_title.setText(reliableNotice.getSubject());
				// displayName is set only for srcType 0 senders whose address contains '@'; for a
				// sender such as "u123@host" the part "u123" is looked up.
				String displayName = null;
				if (reliableNotice.getSrcType() == 0) {
					String fromUser = reliableNotice.getFromUser();
					if (fromUser.contains("@")) {
						displayName = CommonUtils.getDisplayName(fromUser.substring(0, fromUser.indexOf("@")), mContext);
					}
				}
				// With no display name only the formatted date is shown; otherwise the date, two
				// spaces, then the name.
				tv_notice_time.setText(CommonUtils.formatDate(reliableNotice.getDate())
						+ (CommonUtils.isBlank(displayName) ? "" : "  " + displayName));
				tv_notice_content.setText(reliableNotice.getContent());
				// getStatusById with false gives the unread count and with true the read count;
				// these local values show until the server reply replaces them.
				num_unread_person = relNoticeInfoDaoImp.getStatusById(noticeId, false);
				num_readed_person = relNoticeInfoDaoImp.getStatusById(noticeId, true);
				String read_all = "已读人员(" + num_readed_person + ")";
				tv_readed_person.setText(Html.fromHtml(CommonUtils.highlightTeal(read_all, "(" + num_readed_person
						+ ")")));
				String unread_person = "未读人员(" + num_unread_person + ")";
				tv_unread_person.setText(Html.fromHtml(CommonUtils.highlightRed(unread_person, "(" + num_unread_person
						+ ")")));
			}
		} catch (UnloginException e) {
			// Account errors are only logged; the views keep their previous text and the server
			// request below still runs.
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so it runs even when the notice is null or the DAO
		// failed. The reply is posted to mBaseHandler instead of touching the views in the
		// callback.
		InteractService.getNoticeInfoStatus(mContext, noticeId, orgId, Notice.NoticeType.relcount,
				new InteractService.OnInteractListener() {

					@Override
					public void onResult(boolean success, Object result) {
						if (success) {
							List<Notice> data = (List<Notice>) result;
							// A failed or empty reply sends no message, so the locally read counts
							// stay on screen.
							if (data != null && data.size() > 0) {
								Message msg = new Message();
								msg.what = GETNOTICEINFOSTATUS_SUCCEED;
								msg.obj = data;
								mBaseHandler.sendMessage(msg);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.rl_readed_person:
			MobclickAgent.onEvent(mContext, "NotificationDetailsHasRead");
			// The gate uses the current count, which may come from the server, while the list
			// itself is read from the local DAO. The title passed on is the label text, such as
			// 已读人员(3), and statusFlag true marks the read list.
			if (num_readed_person > 0) {
				reliableNoticeInfos = relNoticeInfoDaoImp.getReliableNoticeInfoByIdStatus(noticeId, true);
				String title = String.valueOf(tv_readed_person.getText());
				bundle.putSerializable("reliableNoticeInfos", (Serializable) reliableNoticeInfos);
				intent.setClass(mContext, NoticePersonReadActivity.class);
				bundle.putString("title", title);
				bundle.putString("noticeId", noticeId);
				bundle.putBoolean("statusFlag", true);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			break;
		case R.id.rl_unread_person:
			MobclickAgent.onEvent(mContext, "NotificationDetailsNotRead");
			// Same as the read branch, but the unread list with statusFlag false.
			if (num_unread_person > 0) {
				reliableNoticeInfos = relNoticeInfoDaoImp.getReliableNoticeInfoByIdStatus(noticeId, false);
				String title = String.valueOf(tv_unread_person.getText());
				bundle.putSerializable("reliableNoticeInfos", (Serializable) reliableNoticeInfos);
				intent.setClass(mContext, NoticePersonReadActivity.class);
				bundle.putString("title", title);
				bundle.putString("noticeId", noticeId);
				bundle.putString("noticeId", noticeId);
				bundle.putBoolean("statusFlag", false);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visit is timed as one page view.
		MobclickAgent.onPageStart("DetailsNoticeActivity");
		MobclickAgent.onResume(mContext);
		// Data loads here instead of in onCreate, so the counts reload every time the screen
		// becomes visible again, for example on returning from the person list.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailsNoticeActivity");
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the application's activity list drops this
		// screen.
		MainApplication.removeActivity(this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// Person names are refreshed after the base class handles the back button.
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key act only once. The method returns false for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
