/*
 * Provides a common base for the app's plain activities: a title bar with left, right and
 * right-left buttons, one reusable progress dialog with timed dismissal, a title-bar loading
 * animation, and default toasts for failed file transfers. onCreate builds mBaseHandler, whose
 * callback passes every message to handleBaseMessage, then creates two broadcast receivers and
 * registers them; onDestroy unregisters them. Receivers and timers hand their work back through
 * mBaseHandler, so notices and dialog changes run on the thread that ran onCreate. Subclasses must
 * call initBaseView after setting a layout holding the title-bar ids before using any show method,
 * and override the Handle methods to react to title-bar clicks.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferListener;
import com.alverio.torvodex.receiver.MeetingCallNoticeReceiver;
import com.alverio.torvodex.receiver.OtherLoginNoticeReceiver;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.OfflineNoticeHelper;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.torvodex.meetinglib.session.MeetingInfo;

import java.io.File;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class BaseActivity extends Activity implements FileTransferListener, Serializable {

	/**
	 * Holds the activity itself; it is set here and again in onCreate, and every dialog, receiver
	 * and toast in this class uses it as its context.
	 */
	protected Activity mContext = this;

	/**
	 * onCreate names this logger after the runtime subclass, so each log line shows which screen
	 * wrote it.
	 */
	public Logger logger;

	/**
	 * The one progress dialog shared by every load method; it is created lazily, reused while
	 * non-null, and set back to null only when it is dismissed while showing.
	 */
	private CustomProgressDialog progressDialog = null;
	private ImageView titleLoading;
	/**
	 * Cached from titleLoading's background on the first showTitleLoading call.
	 */
	private AnimationDrawable animation;

	/**
	 * Created in onCreate; the delayed dismiss and title-loading runnables are posted to it, and
	 * its messages go to handleBaseMessage.
	 */
	protected Handler mBaseHandler;
	/**
	 * Message code that loadOkProgressDialog sends with a one-second delay to close the dialog.
	 */
	private final int SHOW_OK = 987654321;
	/**
	 * Message code the other-login receiver sends so the offline notice is shown from the handler,
	 * not from the receiver.
	 */
	private static final int OTHER_LOGIN = 4004;
	
	protected ToastUtil mToast;

	public LinearLayout ll_title_left;
	public TextView leftBtn;
	public TextView rightBtn;
	public TextView titleText;
	public TextView rightLeftBtn;

	protected Resources resource;

	/**
	 * Set to true when the user is sent to the app settings screen from the missing-permission
	 * dialog.
	 */
	public boolean isRequireCheck = false;  // 是否需要检测

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before a subclass calls setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		resource = getResources();
		mToast = ToastUtil.getInstance(getApplicationContext());
		mContext = this;
		logger = Logger.getLogger(mContext.getClass());
		logger.info("onCreate()" + mContext.getClass().getName());
		// The callback returns false, so after handleBaseMessage runs the Handler still passes the
		// message on to its own handleMessage.
		mBaseHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				handleBaseMessage(msg);
				return false;
			}
		});

		// Order matters: registerReceivers passes both receiver fields to registerReceiver, so
		// they must be built first.
		initReceivers();
		registerReceivers();
	}

	/**
	 * Builds each receiver only if its field is still null. Both act only when
	 * CommonUtils.isTopActivity accepts this activity, so when several activities are alive and
	 * registered, only the one that check accepts reacts to a broadcast.
	 */
	private void initReceivers() {

		if (meetingCallNoticeReceiver == null) {
			meetingCallNoticeReceiver = new MeetingCallNoticeReceiver() {

				@Override
				public void processCallingData(String meetingId, String subject, String operatorJid, boolean isHost, String data) {

					logger.info("MeetingCalledManager  接到广播 obj == " + data);

					// Packs the call details into a Bundle, with the caller's display name looked
					// up from operatorJid, and hands it to MeetingCalledManager.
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
						// Only the exact extra value otherlogin triggers the notice; a missing or
						// different value is ignored.
						if ("otherlogin".equals(loginstr)) {
							mBaseHandler.sendEmptyMessage(OTHER_LOGIN);
						}
					}
				}
			};
		}
	}

	/**
	 * Receives both the meeting-call and the meeting-exit broadcasts on the filter set up in
	 * registerReceivers.
	 */
	public MeetingCallNoticeReceiver meetingCallNoticeReceiver;

	private OtherLoginNoticeReceiver otherloginreceiver;

	@Override
	protected void onDestroy() {
		logger.info("onDestroy " + mContext.getClass().getName());
		// Removes this activity through MainApplication.removeActivity; receivers are unregistered
		// and the dialog closed after super.onDestroy returns.
		MainApplication.removeActivity(this);
		super.onDestroy();
		unregisterReceivers();
		// Closes a still-showing progress dialog so it is not left attached to the destroyed
		// window.
		dismissProgressDialog();
	}

	/**
	 * Looks the title-bar views up by id, so it must run after setContentView with a layout
	 * holding all six ids; the show methods use these fields without null checks. It starts with
	 * the left text hidden but keeping its space, both right buttons removed, and the left area
	 * and right button wired to the double-click-guarded listeners.
	 */
	protected void initBaseView() {
		ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
		leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
		rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
		titleText = (TextView) findViewById(R.id.common_title_middle_text);
		rightLeftBtn = (TextView) findViewById(R.id.common_title_right_left_btn);
		titleLoading = (ImageView) findViewById(R.id.iv_loading);

		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.GONE);
		rightLeftBtn.setVisibility(View.GONE);
		ll_title_left.setOnClickListener(leftNavBtnListener);
		rightBtn.setOnClickListener(rightNavBtnListener);
	}

	/**
	 * 显示左边按钮<br>
	 * 带文字的返回按钮
	 * 
	 * @param text
	 *            按钮文字
	 */
	protected void showLeftTxtBtn(String text) {
		ll_title_left.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(text);
		ll_title_left.setOnClickListener(leftNavBtnListener);
	}

	/**
	 * 显示左边按钮<br>
	 * 返回键
	 * 
	 * @param resid
	 *            按钮图片资源id
	 */
	protected void showLeftTxtBtn(int resid) {
		ll_title_left.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("");
		// Bounds are set to the drawable's minimum size because setCompoundDrawables draws with
		// the bounds already on the drawable; the text is cleared so only the icon shows.
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		leftBtn.setCompoundDrawables(drawable, null, null, null);
		ll_title_left.setOnClickListener(leftNavBtnListener);
	}

	/**
	 * Drops a click when CommonUtils.isDoubleClick reports a repeat, otherwise calls
	 * HandleLeftNavBtn, which subclasses may override.
	 */
	private View.OnClickListener leftNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			BaseActivity.this.HandleLeftNavBtn();
		}
	};

	/**
	 * 显示右边按钮<br>
	 * 带文字的右边按钮
	 * 
	 * @param text
	 *            右边按钮文字
	 */
	protected void showRightNavaBtn(String text) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(text);
		rightBtn.setOnClickListener(rightNavBtnListener);
	}

	/**
	 * 显示右边按钮<br>
	 * 带图片的右边按钮
	 * 
	 * @param resid
	 *            图片id
	 */
	protected void showRightNavaBtn(int resid) {
		// A resource id of zero or less hides the button with INVISIBLE, so it keeps its place in
		// the title bar, and no drawable is loaded.
		if (resid <= 0) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("");
			Drawable drawable = getResources().getDrawable(resid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rightBtn.setCompoundDrawables(drawable, null, null, null);
			rightBtn.setOnClickListener(rightNavBtnListener);
		}
	}

	/**
	 * 显示右上角左边按钮<br>
	 * 带文字的按钮
	 * 
	 * @param text
	 *            按钮文字
	 */
	protected void showRightLeftNavaBtn(String text) {
		rightLeftBtn.setVisibility(View.VISIBLE);
		rightLeftBtn.setText(text);
		rightLeftBtn.setOnClickListener(rightLeftNavBtnListener);
	}

	/**
	 * 显示右上角左边按钮<br>
	 * 带图片的按钮
	 * 
	 * @param resid
	 *            图片id
	 */
	protected void showRightLeftNavaBtn(int resid) {
		// Same rule as showRightNavaBtn: a non-positive id hides the button but keeps its space.
		if (resid <= 0) {
			rightLeftBtn.setVisibility(View.INVISIBLE);
		} else {
			rightLeftBtn.setVisibility(View.VISIBLE);
			rightLeftBtn.setText("");
			Drawable drawable = getResources().getDrawable(resid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rightLeftBtn.setCompoundDrawables(drawable, null, null, null);
			rightLeftBtn.setOnClickListener(rightLeftNavBtnListener);
		}
	}

	private View.OnClickListener rightNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			BaseActivity.this.HandleRightNavBtn();
		}
	};

	private View.OnClickListener rightLeftNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			BaseActivity.this.HandleRightLeftNavBtn();
		}
	};

	/** 处理左上角按钮 */
	protected void HandleLeftNavBtn() {
		// By default finishes this activity, then passes getClass() to
		// MainApplication.finishActivitiesOfClass, so a subclass passes its own runtime type.
		finish();
		MainApplication.finishActivitiesOfClass(getClass());
	}

	/** 处理右上角按钮 */
	protected void HandleRightNavBtn() {
	}

	/** 处理右上角左边按钮 */
	protected void HandleRightLeftNavBtn() {

	}

	/**
	 * 
	 * @description 加载一个带样式的进度对话框
	 * @param message
	 *            对话框显示的信息
	 * @param style
	 *            对话框样式
	 */
	protected void loadProgressDialog(String message, int style) {
		// The style is used only when the dialog is first created; an existing dialog is reused
		// with its earlier style and only the message changes. Each call schedules a dismissal
		// 1000 × 20 = 20000 ms later.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createWithStyle(mContext, style);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		dismissProgressDialogAfter(1000 * 20);
	}

	protected void loadProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		dismissProgressDialogAfter(1000 * 20);
	}

	protected void loadProgressDialog(String message, long delayTime) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		// delayTime is in seconds: 5 becomes 1000 × 5 = 5000 ms before the timed dismissal.
		dismissProgressDialogAfter(1000 * delayTime);
	}

	protected void loadOkProgressDialog(String message) {

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
		}
		progressDialog.setMessage(message);

		progressDialog.setLoadingStyle();

		progressDialog.show();

		// Unlike the other load methods this schedules no 20-second timeout; SHOW_OK arrives after
		// 1000 ms and handleBaseMessage then calls dismissProgressDialog.
		mBaseHandler.sendEmptyMessageDelayed(SHOW_OK,1000);
	}

	protected void loadProgressDialog(boolean flag) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
			// flag sets cancelability only when the dialog is newly created; a reused dialog keeps
			// whatever setting it already had.
			progressDialog.setCancelable(flag);
		}
		progressDialog.show();
		dismissProgressDialogAfter(1000 * 20);
	}

	protected void loadProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
		}
		progressDialog.show();
		dismissProgressDialogAfter(1000 * 20);
	}

	protected void loadProgressDialog(String message, boolean flag) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
			progressDialog.setCancelable(flag);
		}
		progressDialog.setMessage(message);
		progressDialog.show();

		dismissProgressDialogAfter(1000 * 20);
	}

	protected void loadProgressDialog(String message, boolean flag, boolean needTimeOut) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
			progressDialog.setCancelable(flag);
		}
		progressDialog.setMessage(message);
		progressDialog.show();

		// With needTimeOut false no timed dismissal is scheduled, so the dialog stays until
		// something else dismisses it.
		if (needTimeOut) {
			dismissProgressDialogAfter(1000 * 20);
		}

	}

	/** Dismisses the dialog after the delay, unless it has been dismissed or replaced meanwhile. */
	private void dismissProgressDialogAfter(long delayMillis) {
		// Captures the dialog shown now so the delayed check can tell whether the field still
		// points to it. Example: load at 0 s, dismiss at 3 s (field set to null), load again at 5
		// s; the 0 s timer fires at 20 s, sees a different instance and does nothing, while the 5
		// s timer closes the new dialog at 25 s.
		final CustomProgressDialog shownDialog = progressDialog;
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog == shownDialog) {
                    if (progressDialog.isShowing()) {
                    	progressDialog.dismiss();
                    	progressDialog = null;
                    }
                }
			}
		}, delayMillis);
	}

	/**
	 * Nulls the field only when the dialog was showing; a dialog that exists but is hidden stays
	 * in the field and is reused by the next load call.
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	public boolean progressDialogIsShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * A subclass override that does not call super loses the other-login notice and the SHOW_OK
	 * close; other codes are ignored here.
	 */
	protected void handleBaseMessage(Message msg) {
		switch (msg.what) {
		case OTHER_LOGIN:
			OfflineNoticeHelper offlineNoticeHelper = new OfflineNoticeHelper();
			// Reads the mobile number from MainApplication.currentPerson, so that field must be
			// set by the time this message arrives.
			offlineNoticeHelper.showOfflineNotice(mContext, MainApplication.currentPerson.getMobile());
			break;
		case SHOW_OK:
			dismissProgressDialog();
			break;
		}
	}

	/**
	 * One receiver listens for both meeting actions and the other-login receiver gets its own
	 * filter; onCreate calls this once after initReceivers, and unregisterReceivers undoes it in
	 * onDestroy.
	 */
	protected void registerReceivers() {
		IntentFilter callingFilter = new IntentFilter();
		callingFilter.addAction("com.alverio.torvodex.meeting_call_notice");
		callingFilter.addAction("com.alverio.torvodex.meeting_exist_notice");
		mContext.registerReceiver(meetingCallNoticeReceiver, callingFilter);

		mContext.registerReceiver(otherloginreceiver, new IntentFilter("com.alverio.torvodex.otherlogin"));
	}

	/**
	 * Checks each receiver for null before unregistering; otherloginreceiver is also set to null
	 * afterwards.
	 */
	protected void unregisterReceivers() {
		if (meetingCallNoticeReceiver != null) {
			mContext.unregisterReceiver(meetingCallNoticeReceiver);
		}

		if (otherloginreceiver != null) {
			mContext.unregisterReceiver(otherloginreceiver);
			otherloginreceiver = null;
		}
	}

	/**
	 * Returns quietly when the layout has no iv_loading view. The view's background must be an
	 * AnimationDrawable, since it is cast to one; the animation starts only if not already
	 * running, and the posted runnable hides the view 5 seconds later even if hideTitleLoading is
	 * never called.
	 */
	protected void showTitleLoading() {
		if (titleLoading == null) {
			return;
		}
		titleLoading.setVisibility(View.VISIBLE);

		if (animation == null) {
			animation = (AnimationDrawable) titleLoading.getBackground();
		}

		if (!animation.isRunning()) {
			animation.start();
		}

		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if(animation != null && animation.isRunning()){
					animation.stop();
				}

				titleLoading.clearAnimation();
				titleLoading.setVisibility(View.GONE);
			}
		}, 5000);
	}

	protected void hideTitleLoading() {
		if (titleLoading == null) {
			return;
		}
		// Stops the animation and hides the view one second after the call rather than at once.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(animation != null && animation.isRunning()){
					animation.stop();
				}

				titleLoading.clearAnimation();
				titleLoading.setVisibility(View.GONE);
			}
		}, 1000);
	}

	/**
	 * Empty defaults for the transfer callbacks; only onFailure has base behaviour, so subclasses
	 * override the ones they need.
	 */
	@Override
	public void onStart(FileTaskInfo info) {

	}

	@Override
	public void onProgress(FileTaskInfo info, int progress, int speed) {

	}

	@Override
	public void onSuccess(int code, FileTaskInfo info, FileResult result) {
	}

	@Override
	public void onFinish(FileTaskInfo info) {
	}

	@Override
	public void onFailure(int errorCode, String msg, FileTaskInfo info, File file) {
		// The codes 400, 401, 403, 404 and 500 each map to one fixed top toast. Any other code
		// checks msg: text containing ENOSPC, the POSIX no-space error name, shows the
		// local-storage message, while everything else, including a null or empty msg, shows the
		// generic failure toast.
		switch (errorCode) {
		
		case 400:
				DialogUtil.showTopToast(mContext, "请求参数错误", R.id.iv_top_toast);
				break;
		case 401:
				DialogUtil.showTopToast(mContext, "鉴权失败", R.id.iv_top_toast);
				break;
		case 403:
				DialogUtil.showTopToast(mContext, "云端可用空间不足", R.id.iv_top_toast);
				break;
		case 404:
				DialogUtil.showTopToast(mContext, "文件不存在", R.id.iv_top_toast);
				break;
		case 500:
				DialogUtil.showTopToast(mContext, "服务器内部错误", R.id.iv_top_toast);
				break;
		default:
				if(!TextUtils.isEmpty(msg) && msg.contains("ENOSPC")){
					DialogUtil.showTopToast(mContext, "本地存储空间不足", R.id.iv_top_toast);
				}else{
					DialogUtil.showTopToast(mContext, "文件操作失败", R.id.iv_top_toast);
				}
				break;
		}
	}

    /**
     * 提示用户去设置界面
     * @param permission 缺少权限的提示文字
     * @param isFinish  是否需要关闭
     */
    public void showMissingPermissionDialog(@NonNull String permission, final boolean isFinish) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle(R.string.help);
    	// A null or empty permission text falls back to this default note; the help string
    	// resource is appended after it in both cases.
    	String permissionNote = "当前应用缺少必要权限";
    	if(!TextUtils.isEmpty(permission)){
    		permissionNote = permission;
    	}
    	
        builder.setMessage(permissionNote +  mContext.getResources().getString(R.string.string_help_text));
        
        String closeText = mContext.getResources().getString(R.string.close);

        // 拒绝, 退出应用
        builder.setNegativeButton(isFinish?mContext.getResources().getString(R.string.exit_workline_edit):closeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            mContext.finish();
                            CommonUtils.overrideSlideLeft(mContext);
                        }
                    }
                });

        builder.setPositiveButton(R.string.mine_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records that the user went to settings, then opens this app's details
                        // page through a package: URI built from getPackageName.
                        isRequireCheck = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                        startActivity(intent);
                    }
                });
        // Not cancelable, so back or a touch outside cannot close it; the user has to pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
