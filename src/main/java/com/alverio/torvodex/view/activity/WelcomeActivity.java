/*
 * Launch screen that decides where the app opens and checks for a forced update on the way. If
 * other activities are already tracked it forwards the entry URI to the earliest one and closes.
 * Otherwise it posts HANDLER_START_LOGIN, and setData either starts an automatic login with the
 * stored account or falls through to START_LOGIN. All routing runs as messages through
 * handleBaseMessage, where the login reply codes lead to the main, share, login, splash or
 * password screens. The update check runs at most once per instance, from either the broadcast or
 * initUpdata, and a status of 0 freezes all routing.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.update.UpdateManager;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.view.share.activity.ShareSendActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.File;
import java.util.ArrayList;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * 后台服务端重新登录
	 */
	public static final int ACTION_RE_LOGIN = 502;
	/**
	 * Shared messages to forward; when non-empty, toMain opens ShareSendActivity instead of
	 * IndexActivity.
	 */
	public static ArrayList<ChatMsg> chatmsgs;
	/**
	 * Reused for every navigation, so it keeps the CHATMSGS extra and the entry URI set in
	 * onCreate; intentUpdatePassword replaces it and drops both.
	 */
	Intent intent = new Intent();// 跳转页面使用的intent
	/**
	 *入口意图 
	 */
	public Uri schemeUri;
	/**
	 * The callback returns false, so Handler's own handleMessage still runs after
	 * handleBaseMessage.
	 */
	public Handler mBaseHandler;
	String password;
	String account;
	String phone;

	/**
	 * 跳转主页面
	 */
	private final char START_MAIN = 2;
	/**
	 * 跳转登录界面
	 */
	private final char START_LOGIN = 3;
	public static final int HANDLER_START_LOGIN = 300;
	public static final int show_welcome = 400;
	/**
	 * Static entry point through which other code can post ACTION_RE_LOGIN; onDestroy clears it
	 * only while it still points at this instance's handler.
	 */
	public static Handler handler;
	private Handler reLoginHandler;
	AccountInfo accountInfo;
	File file = null;
	/**
	 * Shared by the receiver and initUpdata so that checkForUpdate is queued once at most.
	 */
	private boolean hasCheckUpdateAsk = false;
	/**
	 * Set when the update check returns status 0; from then on handleBaseMessage ignores every
	 * message, keeping the user on this screen.
	 */
	private boolean isUpdateMode = false;
	private boolean isRegisterReceiver = false;

	// 监听显示欢迎页的广播，触发版本检测
	private BroadcastReceiver showWelcome = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A second broadcast, or one arriving after initUpdata already queued the check, is
			// dropped here.
			if (hasCheckUpdateAsk) {
				return;
			}
			hasCheckUpdateAsk = true;
			LogUtil.log("welcome_dev", "onReceive  showWelcome");
			String action = intent.getAction();
			if (action.equals("action_show_welcome")) {
				mBaseHandler.sendEmptyMessage(show_welcome);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.log("BlueStart", "onCreate.start=" + Thread.currentThread().getName());
		super.onCreate(savedInstanceState);
		
		// Runs first so that chatmsgs and the navigation intent's extra exist before any message
		// can route away.
		initIntent();
		// requestWindowFeature must be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mBaseHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				handleBaseMessage(msg);
				return false;
			}
		});
		handler = reLoginHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final String phone_;
				// msg.obj is the phone number to prefill on the login screen; a missing one
				// becomes an empty string.
				if (msg.what == ACTION_RE_LOGIN) {
					if (msg.obj == null) {
						phone_ = "";
					} else {
						phone_ = (String) msg.obj;
					}
					DialogUtil.showSureDialog(mContext,
							getString(R.string.login_offline_notice),
							getString(R.string.login_offline_notice_content),
							mContext, new DialogUtil.SureCallback() {

								@Override
								public void sure() {
									// The login screen is started before this screen finishes, and
									// only then are session, DAOs, cookies and prefs reset.
									Intent intent = new Intent(mContext,
											LoginActivity.class);
                                    intent.putExtra("phone", CommonUtils.isBlank(phone_) ? "" : phone_);
                                    startActivity(intent);
									finish();
									CommonUtils.overrideSlideIn(mContext);
									MainApplication.finishActivitiesExcept(mContext);
                                    MeetingCalledManager.getInstance(mContext).release();
                                    AppDataManager.initAllDaos();
                                    AccountDataCleaner.clear(0, mContext);
                                    CommonUtils.clearCookies(mContext);
                                    AppDataManager.initManagers();
                                    AppDataManager.saveDefaultPrefs(mContext);
                                    AppDataManager.clearSessionData();

                                    if (ChatNotificationManager.uiHandler!=null){
                                        Message deleteMsg = new Message();
                                        deleteMsg.what=1;
                                        ChatNotificationManager.uiHandler.sendMessage(deleteMsg);
                                    }
                                    // Runs with false after the session has been cleared.
                                    CommonUtils.uploadPushToken(false);

								}
							});
				}
			}

		};
		IntentFilter showwelcomeFillter = new IntentFilter();
		showwelcomeFillter.addAction("action_show_welcome");
		mContext.registerReceiver(showWelcome, showwelcomeFillter);
		isRegisterReceiver = true;
		CommonUtils.initScreenMetrics(this);
		// 已有其他页面时，带上入口意图跳回最早的页面
		if (MainApplication.getActivityList().size() > 0) {
			if (MainApplication.getActivityList().get(0) instanceof WelcomeActivity) {
				MainApplication.getActivityList().remove(0);
			}
			// If other screens remain, the earliest one is restarted with the entry URI, and the
			// early return skips registration, the device id and the login flow.
			if (MainApplication.getActivityList().size() > 0) {
				// 获取入口意图
				schemeUri = getIntent().getData();
				Intent oldintent = new Intent();
				if(schemeUri != null){
					oldintent.setData(schemeUri);
				}
				oldintent.setClass(mContext, MainApplication.getActivityList()
						.get(0).getClass());
				startActivity(oldintent);
				finish();
				return;
			}
		}else{
			// 当前没有别的页面，保存入口意图
			schemeUri = getIntent().getData();
			if (schemeUri != null) {
				intent.setData(schemeUri);
			}
		}
		MainApplication.addActivity(this);
		// From API 23 the device id is read only once READ_PHONE_STATE has been granted at
		// runtime; older versions grant it at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				MainApplication.deviceId = tm.getDeviceId();
			}
		} else {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			MainApplication.deviceId = tm.getDeviceId();
		}
		
		// Posting instead of calling setData directly lets onCreate return before the login
		// starts.
		mBaseHandler.sendEmptyMessage(HANDLER_START_LOGIN);
		initUpdata();
		LogUtil.log("BlueStart", "onCreate.end=" + Thread.currentThread().getName());
	}

	/**
	 * 已连接时直接触发版本检测
	 */
	private void initUpdata() {
		LogUtil.log("BlueStart", "initUpdate=" + Thread.currentThread().getName());
		// When the connection is already up, the check is queued now; otherwise the code waits for
		// the action_show_welcome broadcast.
		boolean b = GeneralManager.getInstance().getConnection().isConnected();
		if (b) {
			LogUtil.log("BlueStart","initUpdate(isConnected)="
					+ Thread.currentThread().getName());
			if (hasCheckUpdateAsk) {
				LogUtil.log("BlueStart","initUpdate(hasCheckUpdateAsk==true)="
					+ Thread.currentThread().getName());
				return;
			}
			hasCheckUpdateAsk = true;
			mBaseHandler.sendEmptyMessage(show_welcome);

		}
	}

	private void checkForUpdate() {
		LogUtil.log("welcome_dev", "开始检测版本");
		LogUtil.log("BlueStart","checkForUpdate=" + Thread.currentThread().getName());
		UpdateManager.checkUpdate(this, false, UpdateManager.ShowLevel.force,
				new UpdateManager.CheckResultListener() {
					@Override
					public void onCheckResult(int status, String newVersion) {
						// Status 0 turns update mode on; any other status turns it off and routing
						// resumes with later messages.
						if (status == 0) {
							isUpdateMode = true;
						} else {
							isUpdateMode = false;
						}
					}
				}, true);
		MainApplication.addActivity(WelcomeActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (showWelcome != null && isRegisterReceiver) {
			unregisterReceiver(showWelcome);
		}
		if (mBaseHandler != null) {
			// Removes any pending 15-second timeout (3011) and start message so they cannot
			// navigate after this screen is gone.
			mBaseHandler.removeMessages(HANDLER_START_LOGIN);
			mBaseHandler.removeMessages(3011);
		}
		if (reLoginHandler != null) {
			reLoginHandler.removeCallbacksAndMessages(null);
			// A newer WelcomeActivity may have replaced the static handler, so only this
			// instance's own handler is cleared.
			if (handler == reLoginHandler) {
				handler = null;
			}
		}
		MainApplication.removeActivity(this);
		if (ChatNotificationManager.uiHandler!=null){
            Message deleteMsg = new Message();
            deleteMsg.what=1;
            ChatNotificationManager.uiHandler.sendMessage(deleteMsg);
        }
	}

	private void setData() {
		try {
			LogUtil.log("loadBalance","拉取账号信息---------------》》》》》》》》》》》》》");
			LogUtil.log("login_dev",
					"------setData  拉取账号信息------");
			LogUtil.log("BlueStart","setData=" + Thread.currentThread().getName());
			accountInfo = AccountInfoDaoImpl.getInstance(
					MainApplication.getAppContext()).getCurrentAccount();
			// No stored account, an account that cannot log in, or any exception leads to
			// START_LOGIN.
			if (accountInfo != null) {
				LogUtil.log("BlueStart","setData(accountInfo != null)="
						+ Thread.currentThread().getName());
				if (accountInfo.isUseAbleToLogin()) {
					// 检测网络
					if (MainApplication.screenFlag == 0) {
						LogUtil.log("BlueStart","setData(no network)="
								+ Thread.currentThread().getName());
						mBaseHandler.sendEmptyMessage(3011);
						return;
					}
					LogUtil.log("BlueStart","setData(loginInWelCome)="
							+ Thread.currentThread().getName());
					// 设置15秒超时机制
					mBaseHandler.sendEmptyMessageDelayed(3011, 15 * 1000);
					// mBaseHandler is passed in so that the login can report back through it.
					AccountLoginUtil.loginWithAccountNotify(accountInfo, mContext, mBaseHandler, true);
					return;
				}
			}
			mBaseHandler.sendEmptyMessage(START_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
			mBaseHandler.sendEmptyMessage(START_LOGIN);
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// While a forced update is pending, every routing message is swallowed.
		if (isUpdateMode) {
			return;
		}
		switch (msg.what) {
		case START_MAIN:

			// hasIndexActivity prevents opening a second main screen.
			if (!MainApplication.hasIndexActivity()) {
				toMain(intent);
			}
			break;

		case 3011:
			// 无网络或登录超时，直接进入主界面
			if (!AccountLoginUtil.loggedIn && !MainApplication.hasIndexActivity()) {
				toMain(intent);
			}
			break;

		case START_LOGIN:

			LogUtil.log("loadBalance","跳转登录界面");
			LogUtil.log("BlueStart","setData(START_LOGIN)="
					+ Thread.currentThread().getName());
			// The flag defaults to true, so a missing pref on first launch sends the user to
			// SplashActivity.
			boolean first_start_app = PrefsUtil.getBoolean(mContext,
					"jkey_first_start_app", true, "star_prefsname");
			if (first_start_app) {
				intent.setClass(mContext, SplashActivity.class);
				startActivity(intent);
				finish();
				CommonUtils.overrideSlideIn(mContext);
			} else {
				// If a login screen is already open, IndexActivity instances are finished before
				// another login screen starts.
				if (MainApplication.isLoginActivityOpen()) {
					MainApplication.finishActivitiesOfClass(IndexActivity.class);
				}
				toLogin(intent);
			}
			break;
		case HANDLER_START_LOGIN:
			setData();
			break;
		case 3016:
			dismissProgressDialog();
			intent.putExtra("phone", phone);
			toLogin(intent);
			break;
		case 3017:
		case 3018:
			dismissProgressDialog();
			// The main screen opens only when no login has succeeded; START_MAIN still checks for
			// an existing IndexActivity.
			if (!AccountLoginUtil.loggedIn){
			    mBaseHandler.sendEmptyMessage(START_MAIN);
			}

			break;
		case 3014:
			dismissProgressDialog();
			// Person improved value 0 gives navigation type 0, and any other value gives 3.
			int type = MainApplication.currentPerson.getImproved() == 0 ? 0 : 3;
			AccountLoginUtil.navigateByType(type, this, false, chatmsgs,
					schemeUri);
			// As toMain does: a login that met the session still alive (the app opened again after
			// IndexActivity.onDestroy stopped the service) brings no new authentication, on which
			// GeneralManager starts it otherwise.
			startService(new Intent(this, ChatNotificationManager.class));
			break;
		case 3019:
			dismissProgressDialog();
			mBaseHandler.sendEmptyMessage(START_LOGIN);
			break;
		case show_welcome:
			checkForUpdate();
			break;
		case 3021:
			// Concatenation turns a null obj into "null", which then takes the else branch. Code
			// "0210202" retries the login with true, and any other code retries with false.
			String resultCode = "" + msg.obj;
			if (TextUtils.equals(resultCode, "0210202")) {
				// accountInfo was loaded in setData before the first login attempt and is
				// dereferenced here without a check.
				if (accountInfo.isUseAbleToLogin()) {
					AccountLoginUtil.loginWithAccountNotify(accountInfo, mContext, mBaseHandler, true);
				}
			} else
			{
			    if (accountInfo.isUseAbleToLogin()){
			        AccountLoginUtil.loginWithAccountNotify(accountInfo, mContext, mBaseHandler, false);
                }

			}
			break;
		case 3009:
			DialogUtil.showSureDialog(mContext, getString(R.string.update_apk_dialog_title),
					getString(R.string.update_paw_first_login), this,
					new DialogUtil.SureCallback() {

						@Override
						public void sure() {
							intentUpdatePassword();
						}
					});
			break;
		default:
			break;
		}
	}

	private void intentUpdatePassword() {
		// A fresh intent replaces the shared one, so the password screen gets no CHATMSGS extra
		// and no entry URI.
		intent = new Intent(mContext, UpdatePasswordActivity.class);
		if (!CommonUtils.isBlank(account)) {
			intent.putExtra("phone", account);
		}
		intent.putExtra("type", 1);
		startActivity(intent);
		finish();
		CommonUtils.overrideSlideIn(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String filename = PrefsUtil.getString(MainApplication.getAppContext(),
				"update_filename", "star_prefsname");
		String newVersion = PrefsUtil.getString(MainApplication.getAppContext(),
				"update_newversion", "star_prefsname");
		// The APK path is built only when both the file name and the new version are stored;
		// otherwise file keeps its previous value.
		if (!(CommonUtils.isBlank(filename) || CommonUtils.isBlank(newVersion))) {
			String root = CommonUtils.getStarDir("/apk_files/");
			file = new File(root + filename);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 跳转到主界面
	 */
	private void toMain(Intent intent) {

		// A missing person, or one with a blank mobile number, is reloaded from the database by
		// the account's JID; a lookup failure is only printed.
		if (MainApplication.currentPerson == null
				|| CommonUtils.isBlank(MainApplication.currentPerson.getMobile())) {
			try {
				if (accountInfo != null) {
					MainApplication.currentPerson = PersonInfoDaoImp.getInstance(mContext)
							.getPersonInfoByJid(accountInfo.getJid());
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}
		// If no usable person exists after the reload, the user goes to LoginActivity even though
		// this method is named for the main screen.
		if (MainApplication.currentPerson == null
				|| CommonUtils.isBlank(MainApplication.currentPerson.getMobile())) {
			intent.setClass(MainApplication.getAppContext(), LoginActivity.class);
			startActivity(intent);

		} else {
			if (chatmsgs == null || chatmsgs.size() == 0) {
				intent.setClass(MainApplication.getAppContext(),
						IndexActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(MainApplication.getAppContext(),
						ShareSendActivity.class);
				startActivity(intent);
			}
		}
		// Every branch finishes this screen and starts ChatNotificationManager.
		finish();
		CommonUtils.overrideSlideIn(mContext);
		startService(new Intent(this, ChatNotificationManager.class));
	}

	/**
	 * 跳转到登录界面
	 */
	private void toLogin(Intent intent) {
		LogUtil.log("login_dev",
				"------toLogin  登录界面------");
		LogUtil.log("BlueStart","setData(toLogin)=" + Thread.currentThread().getName());
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
		CommonUtils.overrideSlideIn(mContext);
	}
	public void initIntent() {
		// Gives null when the extra is absent; the null is then copied into the navigation intent,
		// and toMain treats it like an empty list.
		chatmsgs = (ArrayList<ChatMsg>) getIntent().getSerializableExtra(
				ShareSendActivity.CHATMSGS);
		intent.putExtra(ShareSendActivity.CHATMSGS, chatmsgs);
	}

}
