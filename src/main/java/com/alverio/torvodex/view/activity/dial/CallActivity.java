/*
 * Shows an outgoing-call screen for the person passed in the intent, with their avatar, name, a
 * status line and a pulsing animation, and lets the user hang up. onCreate checks the intent and
 * the signed-in user, may first ask for permission to write contacts and save the given number,
 * and then builds the screen in initView. On the permission path, initView runs from
 * onRequestPermissionsResult instead. Hang-up results, missing data and a 15-second timer all
 * become handler messages, and handleBaseMessage closes the screen and refreshes person names for
 * each of them.
 */
package com.alverio.torvodex.view.activity.dial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.view.CircleImageView;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import java.util.ArrayList;

/**
 *  呼叫界面
 *
 */
public class CallActivity extends BaseActivity {
	/**
	 * Message codes for mBaseHandler. As char constants they widen to int in the switch on
	 * msg.what, so CALL_OVER matches 30 and CALL_OVER_FAIL matches 40.
	 */
	private final char CLICK_TOCALL_FAIL = 20;
	private final char CALL_OVER = 30;//挂断成功或超时后关闭界面
	private final char CALL_OVER_FAIL = 40;

	private CircleImageView iv_call_head;
	private ImageView iv_call_up;
	private ImageButton ib_call;
	private TextView tv_call_name;
	private TextView tv_call_msg;//显示呼叫状态

	private int sex;
	private String name;
	private String headurl;
	private ImageLoader imageLoader;
	private PersonInfo personInfo;//传递过来的用户信息
	private String torvodex_tel;
	private String callid;
	private String state;
	private PersonInfo personInfo_self;
	private ArrayList<String> torvodexTels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		ActivityHelper.setupActivity(this);

		imageLoader = ImageLoader.getInstance();

		Intent intent = getIntent();
		personInfo = (PersonInfo)intent.getSerializableExtra("personInfo");
		state = intent.getStringExtra("state");
		personInfo_self = MainApplication.currentPerson;
		if(personInfo == null || personInfo_self == null){
			// The message takes effect only when the handler runs, so the rest of onCreate is
			// skipped here.
			mBaseHandler.sendEmptyMessage(CALL_OVER);
			return;
		}
		// The number and call id are read only after the null check; callid is what the hang-up
		// button sends to cancel the call.
		torvodex_tel = intent.getStringExtra("torvodex_tel");
		callid = intent.getStringExtra("callid");

		if(personInfo != null){// 以防万一对传过来的 personinfo进行判空
			headurl = personInfo.getHeadIconUrl();
			sex = personInfo.getSex();
			name = personInfo.getName();

			//检测写通讯录 权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permission = {Manifest.permission.WRITE_CONTACTS};

				boolean lacksPermission = new PermissionsChecker(mContext).lacksPermissions(permission);
				if (lacksPermission) {
					// Request code 800 routes the answer to onRequestPermissionsResult, which
					// saves the contact if granted and builds the view either way, so returning
					// here leaves initView to that callback.
					requestPermissions(permission, 800);
					MainApplication.addActivity(this);
					return;
				}
			}

			// Stores torvodex_tel as a contact named by the R.string.torvodex_tel resource; a
			// blank number is skipped.
			if(!CommonUtils.isBlank(torvodex_tel)){
				CommonUtils.saveContact(mContext, mContext.getString(R.string.torvodex_tel), torvodex_tel);
			}
		}

		initView();

		MainApplication.addActivity(this);

	}

	private void initView() {

		iv_call_head = (CircleImageView)findViewById(R.id.iv_call_head);
		iv_call_up = (ImageView) findViewById(R.id.iv_call_up);
		ib_call = (ImageButton) findViewById(R.id.ib_call);
		tv_call_name = (TextView) findViewById(R.id.tv_call_name);
		tv_call_msg = (TextView) findViewById(R.id.tv_call_msg);
		if (CommonUtils.isBlank(headurl)){
			headurl = "";
		}
		// Picks the number to show when the name is blank: the mobile by default, but for type 1
		// the tel field unless it is null or empty. Example: type 1 with an empty tel and a set
		// mobile falls back to the mobile.
		String txt = personInfo.getMobile();
		if(personInfo.getType() == 1){
			txt = personInfo.getTel();
			if (txt == null || "".equals(txt)){
				txt = personInfo.getMobile();
			}
		}
		if(CommonUtils.isBlank(name)) {
			name = txt;
		}
		tv_call_name.setText(CommonUtils.isBlank(name) ? "" : name);
		imageLoader.displayImage(headurl, iv_call_head, CommonUtils.getChatAvatarOptions(sex));

		// Only the exact state "success" gives the yellow text; null or any other value shows the
		// red failure text.
		if("success".equals(state)){
			tv_call_msg.setText(getString(R.string.call_load_server));
			tv_call_msg.setTextColor(getResources().getColor(R.color.yellow));
		}else{
			tv_call_msg.setText(getString(R.string.call_load_server_fail));
			tv_call_msg.setTextColor(getResources().getColor(R.color.call_red));
		}


		ib_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When CommonUtils.isDoubleClick reports a repeat tap, the tap is dropped, so one
				// press sends one cancelCall.
				if(CommonUtils.isDoubleClick()){
					return;
				}
				// Both outcomes close the screen; only a failure adds a toast, through
				// CALL_OVER_FAIL.
				InteractService.cancelCall(callid, new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object obj) {
						if(success) {
							mBaseHandler.sendEmptyMessage(CALL_OVER);
						}else {
							mBaseHandler.sendEmptyMessage(CALL_OVER_FAIL);
						}
					}
				});

			}
		});

		// Closes the screen after 15000 ms even if the user never hangs up.
		mBaseHandler.sendEmptyMessageDelayed(CALL_OVER,15000);

		//设置animation
		AnimationSet animationSet = new AnimationSet(true);
		// Pulse effect: each 900 ms cycle grows the image from 1x to 1.8x around its centre while
		// fading from opaque to transparent. An INFINITE repeat count repeats forever.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.8f, 1f, 1.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(900);
		scaleAnimation.setRepeatMode(ScaleAnimation.RESTART);
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(900);
		alphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
		alphaAnimation.setRepeatCount(Animation.INFINITE);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);

		iv_call_up.setAnimation(animationSet);

		animationSet.start();
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what){
			case CALL_OVER:
				finish();

				CommonUtils.refreshPersonNames(mContext);
				break;
			case CALL_OVER_FAIL:
				finish();

				CommonUtils.refreshPersonNames(mContext);
				mToast.show("挂断失败");
				break;
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not auto-repeats, triggers HandleLeftNavBtn. Returning
		// false leaves every key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 800://通讯录
				// The contact is saved only when permission is granted, but initView runs either
				// way, so a denial still shows the call screen without saving the number.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(!CommonUtils.isBlank(torvodex_tel)){
						CommonUtils.saveContact(mContext, mContext.getString(R.string.torvodex_tel), torvodex_tel);
					}
				}
				initView();
				break;
			case 805://电话
				// Code 805 dials personInfo through CallManager when permission is granted and
				// otherwise shows a dialog about the missing phone permission.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					CallManager.getInstance().dialPerson(personInfo, mContext);
				} else {
					showMissingPermissionDialog("缺少电话权限", false);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
