/*
 * Collects a feedback text and sends it, together with the current person's profile id, through
 * InteractService.commitFeedBack. A TextWatcher keeps a "typed/500" counter and enables submit
 * only for non-empty text. Submit is ignored on a double click or when screenFlag reports no
 * network. On success, message 0x00 shows a success dialog and closes the screen a second later.
 * When opened from chat ("feed_chat" true), every exit path returns the submitted text under
 * FEEDBACK_MSG with RESULT_OK.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	public static final String FEEDBACK_MSG = "feed_back_msg";
	private TextView feedbackCount;// 剩余数量
	private EditText feedback_content_edittext;
	private Button btn_feedback_submit;
	/**
	 * Set from the "feed_chat" extra and reset to false once the result is set, so a later exit
	 * takes the non-chat path.
	 */
	boolean isChatFeed = false;// 聊天页面跳
	/**
	 * Stays empty until a submit succeeds, so leaving without submitting returns "" to the chat
	 * screen.
	 */
	private String feedback_messgae = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ActivityHelper.applyTheme(this);
		isChatFeed = getIntent().getBooleanExtra("feed_chat", false);
		initView();
		MainApplication.addActivity(this);
	}

	/**
	 * The counter shows the length only while it is within this limit: 120 characters gives
	 * "120/500", and 501 leaves it blank. This code does not shorten the text.
	 */
	private int LENGTH_LIMIT = 500;

	/**
	 * 初始化VIEW
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.feed_back));
		feedbackCount = (TextView) findViewById(R.id.rl_feedback_count);
		feedback_content_edittext = (EditText) findViewById(R.id.feedback_content_edittext);
		btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
		btn_feedback_submit.setOnClickListener(this);
		feedback_content_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (LENGTH_LIMIT - s.length() >= 0) {
					feedbackCount.setText(s.length() + "/" + LENGTH_LIMIT);
				} else {
					feedbackCount.setText("");
				}
				// Clearing all text disables submit again.
				if (s.length() > 0) {
					btn_feedback_submit.setEnabled(true);
				} else {
					btn_feedback_submit.setEnabled(false);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// 0x00 is sent only by the success branch of the submit callback.
		if (msg.what == 0x00) {
			loadOkProgressDialog("提交成功");
			// The one-second delay keeps the success dialog on screen before the activity closes.
			mBaseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isChatFeed) {
						Intent intent = new Intent();
						intent.putExtra(FEEDBACK_MSG, feedback_messgae);
						setResult(RESULT_OK, intent);
						isChatFeed = false;
						finish();
						CommonUtils.ensureCurrentAccount(mContext);
					} else {
						mContext.finish();
					}
				}
			}, 1000);

		}
	}

	@Override
	public void onClick(View v) {
		// A quick second tap is dropped, so one press sends one request.
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_feedback_submit:
			// Appending "" turns the Editable into a String; text made only of spaces is not empty
			// and still passes.
			String content = feedback_content_edittext.getText() + "";
			if ("".equals(content)) {
				mToast.showWithDuration("内容不能为空", 0);
			} else {
				submitToService(content);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交到服务器
	 */
	private void submitToService(final String feedbackContent) {
		// A screenFlag of 0 is treated as no network: a toast is shown and nothing is sent.
		if (MainApplication.screenFlag == 0) {
			mToast.show(mContext.getString(R.string.no_net_notice));
			return;
		}
		loadProgressDialog("正在提交……");
		InteractService.commitFeedBack(feedbackContent, MainApplication.currentPerson.getProfileId() + "",
				new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object result) {
						// The dialog is dismissed before the branch, so it closes on both success
						// and failure.
						dismissProgressDialog();
						if (success) {
							feedback_messgae = feedbackContent;
							mBaseHandler.sendEmptyMessage(0x00);
						} else {
							mToast.show("很抱歉，提交失败");
						}
					}
				}, this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		// On the chat path the result is set directly and the base back handling is not called.
		if (isChatFeed) {
			Intent intent = new Intent();
			intent.putExtra(FEEDBACK_MSG, feedback_messgae);
			setResult(RESULT_OK, intent);
			isChatFeed = false;
			finish();
			CommonUtils.ensureCurrentAccount(mContext);
		} else {
			super.HandleLeftNavBtn();
			CommonUtils.refreshPersonNames(mContext);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The text is cleared first, which also resets the counter and disables submit. The
			// chat path then returns the result; otherwise HandleLeftNavBtn takes its non-chat
			// branch.
			feedback_content_edittext.setText("");
			if (isChatFeed) {
				Intent intent = new Intent();
				intent.putExtra(FEEDBACK_MSG, feedback_messgae);
				setResult(RESULT_OK, intent);
				isChatFeed = false;
				finish();
				CommonUtils.ensureCurrentAccount(mContext);
			} else {
				HandleLeftNavBtn();
			}
		}
		// Returns false for every key, including the back key handled above.
		return false;
	}
}
