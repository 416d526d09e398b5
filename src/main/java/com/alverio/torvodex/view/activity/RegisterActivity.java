/*
 * Runs the first step of phone registration: the user enters a mobile number, requests a
 * verification code, then submits the number and code. A code request first checks whether the
 * number already has an account, and asks for a code only when it does not. Server callbacks post
 * message codes to the base handler, and handleBaseMessage shows toasts or moves on to
 * RegisterPWDActivity with the verified number. The 60-second resend countdown runs as handler
 * messages sent once a second. onPause saves the countdown to preferences and
 * initSharedPreferences restores it, so reopening the page resumes the remaining time.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.InputFocusWatcher;
import com.alverio.torvodex.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity{
	
	/**
	 * Reused for the move to the password page; only the success branch sets its class and the
	 * phone extra.
	 */
	private Intent nextIntent = new Intent();
	
	
	/**
	 * Message codes handled in handleBaseMessage; the code-check callback posts the expired, wrong
	 * and success codes, and the matching toasts or navigation run in the handler.
	 */
	public static final int REGISTER_SUCESS=10;
	public static final int REGISTER_FAIL=30;
	public static final int REGISTER_HAVE=40;
	public static final int REGISTER_CODE_OVER=50;
	public static final int REGISTER_CODE_WRONG=60;
	
	private ImageView forget_phone_clear;
	private ImageView forget_code_clear;
	private View register_userimg;
	private View register_userpwdimg;
	
	private Button btn_get_code;
	private Button mBtnRegister;
	private TextView tv_register_agree1;
	private TextView tv_register_agree2;
	
	/**
	 * phone holds the last number submitted for a code or for registration and is passed on to
	 * RegisterPWDActivity; the _sp fields hold values read back from preferences by
	 * initSharedPreferences.
	 */
	private String phone,phone_sp,code_sp;
	private long time_sp;
	private EditText ed_account_mob;
	
	private EditText ed_verification_code;
	
	/**
	 * Handler message ids, kept distinct from the register codes above because both go through the
	 * same switch.
	 */
	private final static char MSG_ID_UI_COUNT_MESSAGE = 110;
	private final static char MSG_ID_GET_VERIFY = 100;
	/**
	 * Seconds left on the resend countdown; 60 means idle or just started, and onPause saves it
	 * only while it lies strictly between 0 and 60.
	 */
	private int countPercent = 0,countPercent_sp;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ActivityHelper.initActivity(this);
		Intent in=getIntent();
		
		initView();
		// This runs after initView has restored or cleared the saved fields, so a phone passed
		// back from RegisterPWDActivity replaces whatever was restored.
		if(in.hasExtra("phone")){
	    	String phone=in.getStringExtra("phone");
	    	if(CommonUtils.isBlank(phone)){
	    		ed_account_mob.setText("");
	    	}else{
	    		ed_account_mob.setText(phone);
	    		ed_account_mob.setSelection(phone.length());
	    	}
	    }
		
		MainApplication.addActivity(this);
	}
	
	private void initView() {
		initBaseView();
		titleText.setText(R.string.register);
		showLeftTxtBtn(R.drawable.bg_back_selector);
		
		ed_account_mob=(EditText) this.findViewById(R.id.ed_register_account);
		ed_verification_code=(EditText) this.findViewById(R.id.ed_verification_code);
		
		register_userimg=findViewById(R.id.register_userimg);
		register_userpwdimg=findViewById(R.id.register_userpwdimg);
		forget_phone_clear = (ImageView) findViewById(R.id.forget_phone_clear);
		forget_code_clear=(ImageView) findViewById(R.id.forget_code_clear);
		
		ed_account_mob.addTextChangedListener(new InputFocusWatcher(register_userimg, forget_phone_clear, ed_account_mob, InputFocusWatcher.TYPE_ACCOUNT));
		ed_verification_code.addTextChangedListener(new InputFocusWatcher(register_userpwdimg,forget_code_clear,ed_verification_code,InputFocusWatcher.TYPE_CODE));
		 //设置清除手机号码的点击事件
		forget_phone_clear.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ed_account_mob.setText(null);
					}
				});
	    //设置清除验证码的点击事件
		forget_code_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ed_verification_code.setText(null);
			}
		});		
		
		btn_get_code=(Button) this.findViewById(R.id.btn_get_code);
		mBtnRegister=(Button) this.findViewById(R.id.btn_register);
		tv_register_agree1 = (TextView) findViewById(R.id.tv_register_agree1);
		tv_register_agree2 = (TextView) findViewById(R.id.tv_register_agree2);
				
		// Both fields share the register-button rule, so each gets its own watcher that re-checks
		// the two fields together.
		ed_account_mob.addTextChangedListener(new MyTextWatcher());
		ed_verification_code.addTextChangedListener(new MyTextWatcher());
		// One listener class serves all four views and dispatches on the view id.
		btn_get_code.setOnClickListener(new RegisterClickLis());
		mBtnRegister.setOnClickListener(new RegisterClickLis());
		tv_register_agree1.setOnClickListener(new RegisterClickLis());
		tv_register_agree2.setOnClickListener(new RegisterClickLis());
		
		// Must run after the views are found, since it writes into both edit texts and may start
		// the countdown.
		initSharedPreferences();
	    
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case REGISTER_CODE_OVER:
			mToast.show(getString(R.string.forget_get_code_over));
			break;
		case REGISTER_CODE_WRONG:
			mToast.show(getString(R.string.forget_get_code_wrong));
			break;
		case REGISTER_SUCESS:
			// Calls MainApplication.finishLoginActivities and then finishes this page, so going
			// back from the password page has to open a new RegisterActivity.
			MainApplication.finishLoginActivities();
			nextIntent.setClass(mContext, RegisterPWDActivity.class);
			nextIntent.putExtra(RegisterPWDActivity.PHONE_DATA, phone);
			startActivity(nextIntent);
			finish();
		    CommonUtils.overrideSlideIn(mContext);
			
			break;
		case REGISTER_HAVE:
			mToast.show(getString(R.string.register_have_num));
			goLogin();
			break;
		case REGISTER_FAIL:
			mToast.show(getString(R.string.register_fail));
			break;
		case MSG_ID_GET_VERIFY:
			getVerificationCode(ed_account_mob.getText().toString());
			break;
		// Each tick lowers the count and schedules the next one a second later. From 60 the button
		// shows 59s down to 1s, and when the count is 1 the next tick re-enables it with the retry
		// text, leaving countPercent at 1.
		case MSG_ID_UI_COUNT_MESSAGE:
			if (countPercent > 1) {
				countPercent--;

				btn_get_code.setEnabled(false);
				btn_get_code.setBackgroundResource(R.drawable.gray_code);
				btn_get_code.setText(countPercent + "s");

				mBaseHandler.sendEmptyMessageDelayed(MSG_ID_UI_COUNT_MESSAGE,
						1000);
			} else {
				btn_get_code.setEnabled(true);
				btn_get_code.setBackgroundResource(R.drawable.btn_green_selector);
				btn_get_code.setText(R.string.forget_get_code_again);

			}			
			break;
		default:
			break;
		}
	}
	/**
	 * Opens LoginActivity after the same finishLoginActivities call used on success, then closes
	 * this page.
	 */
	private void goLogin() {
		MainApplication.finishLoginActivities();
		Intent i=new Intent(mContext, LoginActivity.class);
		startActivity(i);
		finish();
		CommonUtils.overrideSlideIn(mContext);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so the handler does not update this page's button after
		// it is destroyed.
		mBaseHandler.removeMessages(MSG_ID_UI_COUNT_MESSAGE);
		MainApplication.removeActivity(this);
	}
	
	
	/**
	 * Validates the number, then makes two chained requests. If getAccountByPhone succeeds, the
	 * number already has an account. A failure with null data is shown as a network error, and any
	 * other failure means the number is free, so a code is requested. Only a successful code
	 * request starts the 60-second countdown, and the progress dialog is dismissed on every end
	 * path.
	 */
	private void getVerificationCode(String phone) {
		// Stored before validation so the later code request and the success hand-off use this
		// number.
		this.phone=phone;
		if (CommonUtils.isBlank(this.phone)) {
			mToast.show(getString(R.string.login_phone_no));
		}else if (!CommonUtils.isMobileNumber(this.phone)) {
			mToast.show(getString(R.string.login_phone_wrong));
		}else{
			loadProgressDialog(getString(R.string.wait));
			InteractService.getAccountByPhone(this.phone,new InteractService.OnInteractListener() { 
				@Override
				public void onResult(boolean success, Object data) {
					if (success) {
						dismissProgressDialog();
						mToast.show(getString(R.string.register_have_num));
					}else{
						if(data==null){
							
							dismissProgressDialog();
							mToast.show(getString(R.string.login_wrong_net));
						}else{
							InteractService.getVertificationCode(GeneralManager.getServiceName(),RegisterActivity.this.phone,new InteractService.OnInteractListener() { 
								@Override
								public void onResult(boolean success, Object data) {
									dismissProgressDialog();
									if (success) {
										countPercent=60;
										mBaseHandler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);
									}else{
										mToast.show(getString(R.string.update_paw_get_code_wrong));
									}
								}
							});
						}
					}
				}
			},mContext);
			
		}
	}
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// Hides the keyboard and plays the slide-left exit after the base back handling.
		CommonUtils.hideKeyboard(mContext, ll_title_left);
		CommonUtils.overrideSlideLeft(mContext);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses take the same path as the title back button; repeats from a held key are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
		
		// Saves the form and a timestamp only while a countdown is running; otherwise it stores
		// empty values so the next launch starts fresh.
		if(countPercent>0&&countPercent<60){
			PrefsUtil.putString(this, "register_phone_sp", ed_account_mob.getText()+"", "star_prefsname");
			PrefsUtil.putString(this, "register_code_sp", ed_verification_code.getText()+"", "star_prefsname");
			PrefsUtil.putLong(this, "register_time_sp", System.currentTimeMillis(), "star_prefsname");
			PrefsUtil.putInt(this, "register_countPercent_sp", countPercent, "star_prefsname");
		
		}else{
			
			PrefsUtil.putString(this, "register_phone_sp", "", "star_prefsname");
			PrefsUtil.putString(this, "register_code_sp", "", "star_prefsname");
			PrefsUtil.putLong(this, "register_time_sp", 0L, "star_prefsname");
			PrefsUtil.putInt(this, "register_countPercent_sp", 0, "star_prefsname");
		}
		
		
	}
	private void initSharedPreferences() {
		
		phone_sp = PrefsUtil.getString(this,"register_phone_sp", "","star_prefsname");
        time_sp = PrefsUtil.getLong(this,"register_time_sp","star_prefsname");
        code_sp = PrefsUtil.getString(this, "register_code_sp", "", "star_prefsname");
        countPercent_sp= PrefsUtil.getInt(this, "register_countPercent_sp", 0, "star_prefsname");
        
        //计算时间间隔秒数
		long disTime=(System.currentTimeMillis()-time_sp)/1000;
        Log.i("mytestt","distime="+disTime);
        
		if(countPercent_sp-disTime>1&&countPercent_sp-disTime<60){
			//恢复倒计时
			countPercent= (int) (countPercent_sp-disTime);
			Log.i("mytestt","countPercent="+countPercent);
			ed_account_mob.setText(phone_sp);
			ed_verification_code.setText(code_sp);
			ed_account_mob.setSelection(phone_sp.length());					
			mBaseHandler.sendEmptyMessage(MSG_ID_UI_COUNT_MESSAGE);			
			
		}else{
	        // Nothing to resume: both fields are cleared and the count is set back to 60, which
	        // onPause treats as idle.
	        ed_account_mob.setText("");
			ed_verification_code.setText("");
			countPercent=60;
		}
		
	}
	/**
	 * 监听事件
	 */
	@SuppressLint("NewApi")
	class MyTextWatcher implements TextWatcher{

		/**
		 * Enables the register button only when both trimmed fields are non-empty; format checks
		 * are left to the click handler.
		 */
		@Override
		public void afterTextChanged(Editable e) {
			String phone=ed_account_mob.getText().toString().trim();
			String vercode=ed_verification_code.getText().toString().trim();
			if(phone.length()>0&&vercode.length()>0){
				mBtnRegister.setEnabled(true);
				mBtnRegister.setTextColor(getResources().getColor(R.color.white));
			}else{
				mBtnRegister.setEnabled(false);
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
	
	private class RegisterClickLis implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Drops a click that isDoubleClick reports as too soon after the last one, so a
			// request is not sent twice.
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_get_code://获取验证码
					// While MainApplication.screenFlag is 0, a no-network notice is shown instead
					// of requesting a code.
					if(MainApplication.screenFlag==0){
						mToast.show(getString(R.string.no_net_notice_false));
					}else{
						phone=ed_account_mob.getText().toString();
						// The request goes through the handler, where MSG_ID_GET_VERIFY re-reads
						// the phone field and calls getVerificationCode.
						Message m=new Message();
						m.what=MSG_ID_GET_VERIFY;
						mBaseHandler.sendMessage(m);
					}				
				break;
			case R.id.btn_register://注册
				phone=ed_account_mob.getText().toString();
				String code=ed_verification_code.getText().toString();
				// The checks run in order: empty number, empty code, then number format, so only
				// the first problem is reported.
				if(phone.isEmpty()){
					mToast.show(getString(R.string.login_phone_no));
				}else if (code.isEmpty()) {
					mToast.show(getString(R.string.forget_code_wrong));
				}else if (!CommonUtils.isMobileNumber(phone)) {
					mToast.show(getString(R.string.login_phone_wrong));
				}else{
					loadProgressDialog("请稍候…");
					// The callback only posts message codes, and the toasts and navigation for
					// each result happen in handleBaseMessage. A failure with null data is
					// reported directly as a network error.
					InteractService.setVertificationCode(GeneralManager.getServiceGroup(),phone,code,new InteractService.OnInteractListener() { 
						@Override
						public void onResult(boolean success, Object data) {
							dismissProgressDialog();
							if (!success) {
								if(data==null){
									mToast.show(getString(R.string.login_wrong_net));
								}else if(data.toString().equals("")){
									//验证码过期
									mBaseHandler.sendEmptyMessage(REGISTER_CODE_OVER);
								}else{
									//验证码错误
									mBaseHandler.sendEmptyMessage(REGISTER_CODE_WRONG);
								}								
							} else {
								//注册成功
								mBaseHandler.sendEmptyMessage(REGISTER_SUCESS);
							}
						}
					});

				}
				break;
			case R.id.tv_register_agree1:
					// The two agreement links open WebPageActivity with index 0 and 1.
					WebPageActivity.startActivity(mContext, null, 0, false, null);
					CommonUtils.overrideSlideIn(mContext);
				
				break;
				
			case R.id.tv_register_agree2:
				WebPageActivity.startActivity(mContext, null, 1, false, null);
				CommonUtils.overrideSlideIn(mContext);
				
				break;

			default:
				break;
			}
			
		}
	}
	

}
