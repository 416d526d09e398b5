/*
 * Runs the second step of registration: it takes the verified phone number from the intent, has
 * the user enter a password twice and registers the account. After registering, it looks up the
 * new account, packs its details into a handler message and logs in through GeneralManager. A
 * successful login opens PerfectDataActivity. A failed lookup or login sends the user to
 * LoginActivity. Back navigation reopens RegisterActivity with the phone number filled in.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.AccountResponse;

import java.util.ArrayList;
import java.util.List;

public class RegisterPWDActivity extends BaseActivity {
	/**
	 * HANDLER_GET_ACCOUNT carries arg1 1 with the account list in obj, or arg1 0 when the lookup
	 * failed; LOGIN_SUCCESS has no action in the handler.
	 */
	private static final int HANDLER_GET_ACCOUNT = 1;
	private static final int LOGIN_SUCCESS = 20;
	private static final int LOGIN_FAIL = 30;
	
	/**
	 * Intent extra key shared with RegisterActivity, which sends the verified number under it.
	 */
	public static final String PHONE_DATA = "phone";
	
	/**
	 * The verified number from the intent; when it is blank, submitting shows a failure toast
	 * instead of registering.
	 */
	private String phone;
	
	private EditText ed_update_paw,ed_update_paw_again;
	private View register_userpwd_input,register_userpwd_comfirm;
	private Button btn_sure;
	private ImageView  update_paw_clear,update_paw_again_clear;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_pwd);
		ActivityHelper.initActivity(this);
		Intent intent = getIntent();
		phone = intent.getStringExtra(PHONE_DATA);
		initView();
		MainApplication.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}
	/**
	 * 初始化UI
	 */
	private void initView() {
		initBaseView();
		titleText.setText(getString(R.string.register_set_password));
		showLeftTxtBtn(R.drawable.bg_back_selector);
		ed_update_paw =(EditText) findViewById(R.id.ed_update_paw);
		ed_update_paw_again=(EditText) findViewById(R.id.ed_update_paw_again);
		register_userpwd_input=findViewById(R.id.register_userpwd_input);
		register_userpwd_comfirm=findViewById(R.id.register_userpwd_comfirm);
		
		update_paw_clear=(ImageView) findViewById(R.id.update_paw_clear);
		update_paw_again_clear=(ImageView) findViewById(R.id.update_paw_again_clear);
		
		ed_update_paw.addTextChangedListener(new InputFocusWatcher(register_userpwd_input, update_paw_clear, ed_update_paw, InputFocusWatcher.TYPE_PASSWORD));
		ed_update_paw_again.addTextChangedListener(new InputFocusWatcher(register_userpwd_comfirm, update_paw_again_clear, ed_update_paw_again, InputFocusWatcher.TYPE_PASSWORD));
		//设置清除输入密码的点击事件
		update_paw_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_update_paw.setText(null);
			} 
		});
		//设置清除二次密码的点击事件
		update_paw_again_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ed_update_paw_again.setText(null);
			}
		});
		btn_sure =(Button) findViewById(R.id.btn_sure);		
		// Each field gets its own watcher that checks both fields together before enabling the
		// confirm button.
		ed_update_paw.addTextChangedListener(new MyTextWatcher());
		ed_update_paw_again.addTextChangedListener(new MyTextWatcher());
		btn_sure.setOnClickListener(new View.OnClickListener() {
							
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick()) {
					return;
				}
				
				String pwd = ed_update_paw.getText().toString();
				String pwdCf = ed_update_paw_again.getText().toString();
				// The checks run in order: both filled, both equal, then at least 6 characters of
				// ASCII letters and digits only. For example, "abc12" fails on length, "abc-123"
				// fails the pattern, and "abc123" typed twice passes.
				if (pwd.isEmpty() || pwdCf.isEmpty()) {
					mToast.show(getString(R.string.login_password_no));
				} else if (!pwd.equals(pwdCf)) {
					mToast.show(getString(R.string.update_paw_2_wrong));
				} else if (pwd.length() < 6 || !pwd.matches("[0-9a-zA-Z]*")) {
					mToast.show(getString(R.string.update_paw_wrong));
				} else {
					if (!CommonUtils.isBlank(phone)) {
						loadProgressDialog("请稍候…");
						// On success the progress dialog stays up while initAccount looks up the
						// account and logs in; only a failure dismisses it here.
						InteractService.register(phone, pwd, new InteractService.OnInteractListener() {
							
							@Override
							public void onResult(boolean success, Object data) {
								if(success){
									mToast.show(getString(R.string.register_success));
									initAccount(phone, pwd);
									
								}else{
									dismissProgressDialog();
									mToast.show(getString(R.string.register_fail));
								}
							}
						});

					} else {
						mToast.show(getString(R.string.update_paw_fail));
					}

				}
			
			}
		});
	}
	/**
	 * 获取账号信息 
	 * @param phone
	 */
	private void initAccount(String phone,String password) {
		// Packs the user name, password and phone into a list in that order for the handler, which
		// reads them back by index.
		InteractService.getAccountByPhone(phone, new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object data) {
						Message msg = new Message();
						msg.what = HANDLER_GET_ACCOUNT;
						if(success){
							// A successful lookup that returns null data is handled the same way
							// as a failed one.
							if (data == null) {
								msg.arg1 = 0;
							} else {
								msg.arg1 = 1;
								AccountResponse accountResponse = (AccountResponse) data;
								List<String> lst = new ArrayList<String>();
								lst.add(accountResponse.getUserName());
								lst.add(password);								
								lst.add(phone);
								msg.obj = lst;							}
						}else{
							msg.arg1 = 0;
						}
						
						mBaseHandler.sendMessage(msg);
					}
				}, this);
	
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void handleBaseMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case HANDLER_GET_ACCOUNT:
			// The lookup failed, so the user is sent to LoginActivity to sign in by hand.
			if (msg.arg1 == 0) {
				dismissProgressDialog();
				mToast.show(getString(R.string.login_fail));
				Intent i = new Intent();
				i.setClass(mContext, LoginActivity.class);
				startActivity(i);
				finish();
				CommonUtils.overrideSlideIn(mContext);
			} else {

				List<String> list = (List<String>) msg.obj;
				final String name = list.get(0);
				final String password = list.get(1);
				// profileId reads index 0, the account user name, and is converted with
				// DateUtil.toProfileId for the next page.
				final String profileId = list.get(0);
				final String phone = list.get(2);
				// Logs in with the phone number and the new password; the listener reports back
				// through onLoginResult.
				GeneralManager.getInstance().login(this, phone, password,
						new GeneralManager.LoginListner() {

							@Override
							public void onLoginResult(boolean result,
									String error) {
								if (result) {
									dismissProgressDialog();

									Intent intent = new Intent();
									intent.putExtra(
											"data_profile_id",
											DateUtil.toProfileId(profileId));
									intent.setClass(mContext,
											PerfectDataActivity.class);// 设置跳转的新Activity页面
									startActivity(intent);

									// After PerfectDataActivity starts, this requests the chat
									// list with the application context, and
									// GeneralManager.sendAvailable(false) is called as this page
									// finishes.
									InteractService.getChatListEntity(
											"negotiate",
											"0004", "",
											MainApplication.appContext);
									finish();
									CommonUtils.overrideSlideIn(mContext);

									GeneralManager.getInstance().sendAvailable(
											false);
								} else {
									// A failed login goes through LOGIN_FAIL, which dismisses the
									// dialog and opens LoginActivity.
									mBaseHandler
											.sendEmptyMessage(LOGIN_FAIL);
								}
							}

						});
			}
			break;
		case LOGIN_SUCCESS:
			break;
		case LOGIN_FAIL:
			dismissProgressDialog();
			mToast.show(getString(R.string.login_fail));
			Intent i = new Intent();
			i.setClass(mContext, LoginActivity.class);
			startActivity(i);
			finish();
			CommonUtils.overrideSlideIn(mContext);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterPWDActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterPWDActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		// Opens a new RegisterActivity before the base back handling and passes the phone back so
		// its number field is refilled. RegisterActivity finished itself on success, so going back
		// needs a new instance.
		Intent intent = new Intent(mContext,RegisterActivity.class);
		if(!CommonUtils.isBlank(phone)){
			intent.putExtra("phone", phone);
		}
		startActivity(intent);
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	class MyTextWatcher implements TextWatcher{
				
		@Override
		public void afterTextChanged(Editable e) {
			String password=ed_update_paw.getText().toString().trim();
			String passwordAgain=ed_update_paw_again.getText().toString().trim();
			// Enables the button once both trimmed fields have 6 or more characters; the click
			// handler then applies the full rules to the untrimmed text.
			if(password.length()>5&&passwordAgain.length()>5){
				btn_sure.setEnabled(true);
				btn_sure.setTextColor(getResources().getColor(R.color.white));
			}else{
				btn_sure.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	
	
	
}
