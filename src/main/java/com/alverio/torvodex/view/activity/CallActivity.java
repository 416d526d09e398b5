/*
 * Shows a call screen for the contact passed in the intent and asks InteractService to start a
 * click-to-call from the current user's number to that contact. onCreate reads both people,
 * initView fills the views and, only when both are present, calls initCallName to send the
 * request. The request result comes back as a message code on mBaseHandler; handleBaseMessage
 * updates the status text and schedules CALL_OVER, which closes the screen and refreshes contact
 * names.
 */
package com.alverio.torvodex.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.alverio.torvodex.protocol.call.packet.ClickToCallPacket;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;

import java.util.ArrayList;

/**
 * 通话界面
 *
 */
public class CallActivity extends BaseActivity {

	private ImageLoader imageLoader;

	private TextView tv_call_msg;
	private ImageView iv_call_head;
	private TextView tv_call_name;
	private TextView tv_call_to;
	private TextView tv_call_go;

	/**
	 * The three codes only need to be distinct; they are widened from char to int when set as
	 * Message.what and matched in handleBaseMessage.
	 */
	private final char CLICK_TOCALL_SUCCESS = 10;
	private final char CLICK_TOCALL_FAIL = 20;
	private final char CALL_OVER = 30;

	/**
	 * personInfo is the callee from the "personInfo" extra; personInfo_self is the logged-in user
	 * taken from MainApplication.currentPerson.
	 */
	private PersonInfo personInfo;
	private PersonInfo personInfo_self;
	private ArrayList<String> torvodexTels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		imageLoader = ImageLoader.getInstance();
		personInfo = (PersonInfo) getIntent().getSerializableExtra("personInfo");// 对方
		personInfo_self = MainApplication.currentPerson;// 自己
		// initView still runs after this, but its own null check skips the call request, so the
		// screen only waits for CALL_OVER.
		if (personInfo == null || personInfo_self == null) {
			mBaseHandler.sendEmptyMessage(CALL_OVER);
		}

		initView();

		MainApplication.addActivity(this);

	}

	/**
	 * Precondition: personInfo and personInfo_self are non-null, which initView checks before
	 * calling this.
	 */
	public void initCallName() {
		String phoneNum = personInfo.getMobile();
		// For type 1 the tel number is preferred, e.g. type 1 with an empty tel falls back to the
		// mobile number.
		if (personInfo.getType() == 1) {
			phoneNum = personInfo.getTel();
			if (phoneNum == null || "".equals(phoneNum)) {
				phoneNum = personInfo.getMobile();
			}
		}
		InteractService.clickToCall(personInfo_self.getJid(), personInfo_self.getMobile(), phoneNum, 0, new InteractService.OnInteractListener() {

			@Override
			public void onResult(boolean success, Object object) {
				if (success) {
					// When the result packet carries a non-blank number, it is saved as a phone
					// contact under the torvodex_tel string label.
					if (object instanceof ClickToCallPacket) {// 是我的威联通 保存我的威联通
						ClickToCallPacket ctcp = (ClickToCallPacket) object;
						String torvodex_tel = ctcp.getTorvodex_tel();
						if (!CommonUtils.isBlank(torvodex_tel)) {
							CommonUtils.saveContact(mContext, mContext.getString(R.string.torvodex_tel), torvodex_tel);
						}
					}

					// The result is not applied to views here; it is passed as a what code to
					// handleBaseMessage.
					Message message = new Message();
					message.what = CLICK_TOCALL_SUCCESS;// 返回成功
					mBaseHandler.sendMessage(message);
				} else {// 返回失败
					Message message = new Message();
					// The failure object is passed on as the payload and read as display text in
					// handleBaseMessage.
					message.obj = object;
					message.what = CLICK_TOCALL_FAIL;
					mBaseHandler.sendMessage(message);
				}
			}
		}, mContext);
	}

	private void initView() {

		iv_call_head = (ImageView) findViewById(R.id.iv_call_head);
		tv_call_name = (TextView) findViewById(R.id.tv_call_name);
		tv_call_msg = (TextView) findViewById(R.id.tv_call_msg);
		tv_call_to = (TextView) findViewById(R.id.tv_call_to);
		tv_call_go = (TextView) findViewById(R.id.tv_call_go);

		if (personInfo != null && personInfo_self != null) {
			String headUrl = personInfo.getHeadIconUrl();

			if (CommonUtils.isBlank(headUrl)) {
				headUrl = "";
			}
			imageLoader.displayImage(headUrl, iv_call_head, CommonUtils.getChatAvatarOptions(personInfo.getSex()));
			tv_call_name.setText(CommonUtils.isBlank(personInfo.getName()) ? "" : personInfo.getName());

			tv_call_msg.setText(getString(R.string.call_load_server));
			tv_call_msg.setTextColor(getResources().getColor(R.color.call_bule));

			tv_call_to.setText("去电号码：" + (CommonUtils.isBlank(personInfo_self.getMobile()) ? "" : personInfo_self.getMobile()));
			tv_call_go.setText("U脉商务电话：" + (CommonUtils.isBlank(personInfo.getMobile()) ? "" : personInfo.getMobile()));

			initCallName();
		}

	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case CLICK_TOCALL_SUCCESS :

				// After success the screen closes itself after 10000 ms; after failure the delay
				// is 3000 ms.
				mBaseHandler.sendEmptyMessageDelayed(CALL_OVER, 10000);

				tv_call_msg.setText(getString(R.string.call_load_server_success));
				tv_call_msg.setTextColor(getResources().getColor(R.color.call_green));
				tv_call_msg.setShadowLayer(2, 0, 3, getResources().getColor(R.color.call_green_shadow));

				break;
			case CLICK_TOCALL_FAIL :
				String info = (String) msg.obj;
				mBaseHandler.sendEmptyMessageDelayed(CALL_OVER, 3000);
				// A blank info falls back to the generic failure string; otherwise the server text
				// gets the "please redial" suffix.
				if (CommonUtils.isBlank(info)) {
					tv_call_msg.setText(getString(R.string.call_load_server_fail));
				} else {
					tv_call_msg.setText(info + "，请重新拨打");
				}
				tv_call_msg.setTextColor(getResources().getColor(R.color.out_red));
				tv_call_msg.setShadowLayer(2, 0, 3, getResources().getColor(R.color.call_red_shadow));

				break;
			case CALL_OVER :
				finish();
				CommonUtils.refreshPersonNames(mContext);
				break;
			default :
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
		// Only the first press of Back runs the left-nav handling, so key repeats from holding it
		// are ignored; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

}
