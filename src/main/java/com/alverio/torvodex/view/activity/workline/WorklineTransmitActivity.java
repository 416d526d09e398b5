/*
 * Lets the user forward a work-circle entry (pushType 1) or share a rich-text entry (pushType 2),
 * with optional text, emoji and a chosen audience. onCreate reads the entry from the intent, fills
 * the preview and builds the emoji pager. The send button calls InteractService.pubWorklinMsg,
 * whose callback reports back through mBaseHandler so that handleBaseMessage updates the screen.
 * The keyboard state (isInputOn) comes from a global layout listener and decides whether the emoji
 * bar is shown. The audience (selectContactBeans, departmentIds, hasFriends, departmentInfos)
 * starts as everyone and is replaced by the result of SelectContactActivity.
 */
package com.alverio.torvodex.view.activity.workline;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.InteractService.OnInteractListener;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.EmojiResources;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.adapter.ViewPagerAdapter;
import com.alverio.torvodex.view.view.ChatTextView;
import com.alverio.torvodex.view.view.ExpressionGridView;
import com.alverio.torvodex.view.view.ExpressionView;
import com.alverio.torvodex.view.view.GifImageSpan;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.PubWorklinMsgPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文化墙转发消息
 */
public class WorklineTransmitActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private RelativeLayout layout;
	private ImageLoader imageLoader;
	private WorkLine workLine;
 	/**
 	 * Request code for SelectContactActivity; onActivityResult reads the picker's bundle only for
 	 * this code.
 	 */
 	public static final int CHOICE_PERSON = 2231;
	private ImageView img_workine_transmit;
	private ImageView img_workline_gif;
	/**
	 * Message codes the activity sends to itself: the first shows the emoji panel, the second
	 * syncs the emoji bar with the keyboard state.
	 */
	private static final int SHOW_EXPRESSION = 2222;
	private static final int SHOW_RL_WORKLINE_EXPRESSION = 2223;
	// 表情列表
	private ArrayList<ExpressionView> views;
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private EditText ed_workline_text_content;
	private RelativeLayout rl_workline_expression;
	private RelativeLayout workline_expression;

	private RelativeLayout rl_workline_person_choice;
	private ChatTextView tv_workline_content;
	private TextView tv_workline_share_content;
	private TextView tv_workline_description;
	private RelativeLayout rl_img_send_workline_ptop;
	TextView tv_person_numbers;
	/**
	 * Threshold for keyboard detection: a hidden area taller than the status bar is taken to be
	 * the soft keyboard.
	 */
	private int statusBarHeight;

	public static final int WORKLINE_SEND_SUCCEED = 2234;
	// 发送文化墙失败
	public static final int WORKLINE_SEND_FAIL = 2235;
	
	//分享文化墙成功
	private static final int WORKLINE_SHARE_SUCCEED = 2236;
	
	//分享文化墙失败
	private static final int WORKLINE_SHARE_FAIL = 2237;
	
	
	/**
	 * True while the soft keyboard is taken to be open; set by the layout listener in onCreate and
	 * read by the emoji handling.
	 */
	private boolean isInputOn = false;

	/**
	 * Contacts chosen in the picker. Together with departmentIds they form the audience when
	 * hasFriends is false.
	 */
	private List<SelectContactBean> selectContactBeans = new ArrayList<SelectContactBean>();
	/**
	 * 选择部门的ids集合
	 */
	ArrayList<SelectDeptBean> departmentIds = new ArrayList<SelectDeptBean>();

	/**
	 * 所有好友部门
	 */
	private List<DepartmentInfo> departmentInfos;

	/**
	 * 是否分享给所有好友
	 */
	private boolean hasFriends;
	// 文化墙类型1、文化墙2、富文本文化墙
	private int pushType;
	/**
	 * The rich-text entry being shared; set only when pushType is 2.
	 */
	private RichTextMsg richTextMsg;
	/**
	 * The views are built (initView) before the intent data is read, because initViewData and
	 * initRichTextData write into those views. The audience starts as all friends. An unknown
	 * pushType, or a missing entry, leaves the preview empty but still runs the delayed focus
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_workline_transmit, null);
		setContentView(layout);
		MainApplication.addActivity(this);
		ActivityHelper.setupActivity(this);
		initBaseView();
		titleText.setText(R.string.transmit_workline);
		showLeftTxtBtn(getString(R.string.cancel));
		showRightNavaBtn(getString(R.string.send_workline));
		imageLoader = ImageLoader.getInstance();
		statusBarHeight = CommonUtils.getStatusBarHeight(getApplicationContext());
		// Runs on every layout pass, so it also fires when the keyboard opens or closes and the
		// visible frame shrinks or grows.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				layout.getWindowVisibleDisplayFrame(r);
				int screenHeight = layout.getRootView().getHeight();

				// The part of the root view outside the visible frame. Example: root 1920, frame
				// top 75, bottom 1920 gives 75; with a status bar of 75 this counts as no
				// keyboard. With bottom 1100 it gives 1920 - 1025 = 895, which counts as keyboard
				// open.
				int keypadHeight = screenHeight - (r.bottom - r.top);
				// The flag only flips when the height crosses the threshold, so repeated passes in
				// the same state leave it unchanged.
				if (isInputOn) {
					if (keypadHeight <= statusBarHeight) {
						isInputOn = false;
					}
				} else {
					if (keypadHeight > statusBarHeight) {
						isInputOn = true;
					}
				}
				// Handled synchronously through handleBaseMessage rather than posted, so the emoji
				// bar follows the keyboard in the same layout pass.
				Message msg = new Message();
				msg.what = SHOW_RL_WORKLINE_EXPRESSION;
				handleBaseMessage(msg);
			}
		});
		initView();
		initChoicePerson(true);
		Intent intent = getIntent();
		// 1 forwards a WorkLine from the "workline" extra, 2 shares a RichTextMsg from the
		// "richTextWorkLink" extra; any other value fills no preview.
		pushType = intent.getIntExtra("pushType", 0);
		switch (pushType) {
		case 1:// 文化墙
			workLine = (WorkLine) intent.getSerializableExtra("workline");
			if (workLine == null) {
				return;
			}
			initViewData();
			break;
		case 2:// 富文本文化墙
			richTextMsg = (RichTextMsg) intent.getSerializableExtra("richTextWorkLink");
			if (richTextMsg == null) {
				return;
			}
			initRichTextData();
			break;
		}
		
		// Focus is requested after a 100 ms delay, once the first layout has run.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.getAppVersionName(mContext);
				ed_workline_text_content.setFocusable(true);
				ed_workline_text_content.setFocusableInTouchMode(true);
				ed_workline_text_content.requestFocus();
			}
		}, 100);
	}

	/**
	 * Fills the preview for a forwarded entry. If its first rich-text item is non-null, it shows a
	 * share card (title, abstract, icon). Otherwise it shows the publisher's words with the
	 * publisher's avatar. The picture marker shows whenever the entry has files.
	 */
	public void initViewData() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		String userName = workLine.getPublicjid();
		// Expects the publisher jid to contain "@"; the display key is the part before it, e.g.
		// "user01@host" gives "user01". That key is resolved to a user record, and the key itself
		// is the name when no record is found.
		String contactName = userName.substring(0, userName.indexOf("@"));
		UserInfo userInfo = CommonUtils.getUserOrPersonInfo(contactName, mContext);
		String name = userInfo != null ? userInfo.getName() : contactName;
		List<RichTextMsg> richTextMsgs = workLine.getRichTextMsgs();
		// Only the first rich-text item is used; a null first item falls back to the plain-words
		// layout below.
		if (richTextMsgs != null && richTextMsgs.size() > 0) {
				
				RichTextMsg richTextMsg = richTextMsgs.get(0);
				if(richTextMsg != null){
				// 设置文化墙 分享内容
				tv_workline_content.setVisibility(View.GONE);
				tv_workline_share_content.setVisibility(View.VISIBLE);

				if (!CommonUtils.isBlank(richTextMsg.getTitle())) {
					// 分享内容
					String title = richTextMsg.getTitle() ;
					tv_workline_share_content.setText(title);
				} else {
					// A blank title is replaced by a link-coloured "<name>的文化墙分享" caption built as
					// HTML.
					tv_workline_share_content.setText(Html.fromHtml("<font color=#4173aa>" + name + "的文化墙分享</font>"));
				}
				if (!CommonUtils.isBlank(richTextMsg.getAbstractText())) {
					tv_workline_description.setVisibility(View.VISIBLE);
					// 简介
					tv_workline_description.setText(richTextMsg.getAbstractText());
				}
				
				// With no icon URL, the card falls back to the publisher's avatar. Sex 0 picks the
				// female default options and any other value the male ones. An unknown user gets
				// the default work-circle drawable.
				if(!CommonUtils.isBlank(richTextMsg.getIconUrl())){
					// 分享icon
					imageLoader.displayImage(richTextMsg.getIconUrl(), img_workine_transmit,
							MainApplication.workCircleLoadOptions);
				}else{
					if (userInfo != null) {
						String avatarUrl = userInfo.getAvatar();
						avatarUrl = avatarUrl == null ? "" : avatarUrl;
						if (userInfo.getSex() == 0) {
							imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.femaleAvatarOptions);
						} else {
							imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.maleAvatarOptions);
						}
					} else {
						img_workine_transmit.setImageResource(R.drawable.workcircle_default);
					}
				}

				}else{
					// 文化墙内容
					String content = CommonUtils.unwrapCData(workLine.getWords());
					// Only the words are HTML-escaped, so angle brackets the user typed stay
					// visible text. The name prefix keeps its colour markup.
					if (!CommonUtils.isBlank(content)) {
						tv_workline_content.setVisibility(View.VISIBLE);
						String strcontent = "<font color=#007AEB>" + name + "：</font>" + CommonUtils.escapeHtml(content);
						tv_workline_content.setSpanRemindText(strcontent);
					} else {
						tv_workline_content.setVisibility(View.GONE);
					}
					
					// 头像
					if (userInfo != null) {
						String avatarUrl = userInfo.getAvatar();
						avatarUrl = avatarUrl == null ? "" : avatarUrl;
						if (userInfo.getSex() == 0) {
							imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.femaleAvatarOptions);
						} else {
							imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.maleAvatarOptions);
						}
					} else {
						img_workine_transmit.setImageResource(R.drawable.workcircle_default);
					}
			}
		} else {
			// 文化墙内容
			String content = CommonUtils.unwrapCData(workLine.getWords());
			if (!CommonUtils.isBlank(content)) {
				tv_workline_content.setVisibility(View.VISIBLE);
				String strcontent = "<font color=#007AEB>" + name + "：</font>" + CommonUtils.escapeHtml(content);
				tv_workline_content.setSpanRemindText(strcontent);
			} else {
				tv_workline_content.setVisibility(View.GONE);
			}
			// 头像
			if (userInfo != null) {
				String avatarUrl = userInfo.getAvatar();
				avatarUrl = avatarUrl == null ? "" : avatarUrl;
				if (userInfo.getSex() == 0) {
					imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.femaleAvatarOptions);
				} else {
					imageLoader.displayImage(avatarUrl, img_workine_transmit, MainApplication.maleAvatarOptions);
				}
			} else {
				img_workine_transmit.setImageResource(R.drawable.workcircle_default);
			}
		}
		
		//文化墙图片
		List<?> imgs = workLine.getFiles();
		// The marker only tells the reader that the entry carries pictures; the files themselves
		// are not shown here.
		if(imgs != null && imgs.size() > 0){
			rl_img_send_workline_ptop.setVisibility(View.VISIBLE);
		}else{
			rl_img_send_workline_ptop.setVisibility(View.GONE);
		}
	}
	/**
	 * setBackground below needs API 16 (Jelly Bean), which this annotation marks for the method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initRichTextData(){
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		//文化墙分享标题
		String title = CommonUtils.unwrapCData(richTextMsg.getTitle());
		//文化墙分享简介
		String abstractText = CommonUtils.unwrapCData(richTextMsg.getAbstractText());
		//文化墙分享图标
		String iconUrl = CommonUtils.unwrapCData(richTextMsg.getIconUrl());
		
		tv_workline_content.setVisibility(View.GONE);
		// A non-blank abstract makes the card's title and description visible and bolds the title.
		// Without one, the title line stays in whatever visibility the layout gives it.
		if(!CommonUtils.isBlank(abstractText)){
			tv_workline_description.setVisibility(View.VISIBLE);
			tv_workline_share_content.setVisibility(View.VISIBLE);
			tv_workline_content.setVisibility(View.GONE);
			tv_workline_description.setText(abstractText);
			tv_workline_share_content.getPaint().setFakeBoldText(true); // 应用字体加粗
		}
		
		String roomJid = richTextMsg.getRoomJid();
		String rJid = CommonUtils.unwrapCData(roomJid);
		// A group share overrides any abstract with the fixed group text. This test uses the raw
		// room jid, while the icon test below uses the unwrapped one.
		if(!CommonUtils.isBlank(roomJid)){
			tv_workline_description.setVisibility(View.VISIBLE);
			tv_workline_description.setText(getString(R.string.share_group_abstract));
		}
		
		if(!CommonUtils.isBlank(title)){
			tv_workline_share_content.setText(title);
			tv_workline_share_content.getPaint().setFakeBoldText(true); // 应用字体加粗
		}
		
		// An icon URL wins. With no icon but a group jid, the background is cleared and the loader
		// gets the group-icon display options. With neither, the view keeps its layout image.
		if(!CommonUtils.isBlank(iconUrl)){
			String icon = iconUrl == null ? "":iconUrl;
			imageLoader.displayImage(icon, img_workine_transmit, MainApplication.workCircleLoadOptions);
		}else{
			if(!CommonUtils.isBlank(rJid)){
				img_workine_transmit.setBackground(null);
				String icon = iconUrl == null ? "":iconUrl;
				imageLoader.displayImage(icon, img_workine_transmit, MainApplication.groupIconOptions);
			}
		}
	}

	/**
	 * 初始化选择人的列表
	 */
	private void initChoicePerson(boolean hasFriends) {

		// true means share with everyone: every department is loaded and sent along with
		// hasFriends. false drops the department list so that only the explicit selection is used.
		// On a login or account error the stack trace is printed and departmentInfos stays as it
		// was.
		if (hasFriends) {
			this.hasFriends = true;
			try {
				departmentInfos = DepartmentInfoDaoImp.getInstance(mContext).getAll();
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		} else {
			this.hasFriends = false;
			departmentInfos = null;
		}
	}

	/**
	 * Binds the views and builds one emoji page per EmojiResources page. Each page is a grid whose
	 * item clicks come back to onItemClick, with a delete button. Each page also gets one dot in
	 * the indicator row.
	 */
	private void initView() {
		img_workine_transmit = (ImageView) findViewById(R.id.img_workine_transmit);
		tv_workline_content = (ChatTextView) findViewById(R.id.tv_workline_content);
		//分享文化墙 标题
		tv_workline_share_content =(TextView) findViewById(R.id.tv_workline_share_content);
		//分享文化墙简介
		tv_workline_description = (TextView) findViewById(R.id.tv_workline_description);
		rl_img_send_workline_ptop = (RelativeLayout) findViewById(R.id.rl_img_send_workline_ptop);

		tv_person_numbers = (TextView) findViewById(R.id.tv_person_numbers);
		rl_workline_expression = (RelativeLayout) findViewById(R.id.rl_workline_expression);
		rl_workline_expression.setOnClickListener(this);
		rl_workline_expression.setVisibility(View.GONE);
		rl_workline_person_choice = (RelativeLayout) findViewById(R.id.rl_workline_person_choice);
		rl_workline_person_choice.setOnClickListener(this);
		indicatorLayout = (LinearLayout) findViewById(R.id.char_expression_indicator);
		workline_expression = (RelativeLayout) findViewById(R.id.workline_expression);
		workline_expression.setVisibility(View.GONE);
		workline_expression.setOnClickListener(this);
		img_workline_gif = (ImageView) findViewById(R.id.img_workline_gif);
		img_workline_gif.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.chat_expression_viewPager);
		ed_workline_text_content = (EditText) findViewById(R.id.ed_workline_text_content);
		views = new ArrayList<ExpressionView>();
		indicatorLayout.removeAllViews();
		
		// Dot margin of 2.5 scaled units; with scaleFactor 2 this truncates to 5 px on each side.
		int margin = (int) (2.5 * MainApplication.scaleFactor);
		android.widget.LinearLayout.LayoutParams lPar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lPar.gravity = Gravity.CENTER;
		lPar.setMargins(margin, margin, margin, margin);
		int count = EmojiResources.EXP_PAGE_COUNT;
		for (int i = 0; i < count; i++) {
			int[] images = EmojiResources.getExpressionPageDrawables(i);
			ExpressionGridView g = new ExpressionGridView(this, images, this);
			g.setGravity(Gravity.CENTER);
			ExpressionView expressionView = new ExpressionView(this, g, new OnClickListener() {
				@Override
				/** 删除键响应 */
				public void onClick(View arg0) {
					// Delete is done by sending a synthetic KEYCODE_DEL down event to the editor,
					// so it removes one character or one whole emoji span the way the keyboard
					// does.
					if (ed_workline_text_content != null) {
						KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						ed_workline_text_content.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
					}
				}
			});
			views.add(expressionView);
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(lPar);
			// test_othr marks the current page and test_cur the others, so page 0 starts
			// highlighted.
			if (i == 0) {
				image.setBackgroundResource(R.drawable.test_othr);
			} else {
				image.setBackgroundResource(R.drawable.test_cur);
			}
			indicatorLayout.addView(image);
		}
		viewPagerAdapter = new ViewPagerAdapter(this, views);
		viewPager.setAdapter(viewPagerAdapter);
		// Only the selected dot and its direct neighbours are reset, which matches a move of one
		// page at a time. Page 0 touches dot 1, so the row needs at least two pages.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 + 1).setBackgroundResource(R.drawable.test_cur);
				} else if (arg0 == EmojiResources.EXP_PAGE_COUNT - 1) {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 - 1).setBackgroundResource(R.drawable.test_cur);
				} else {
					indicatorLayout.getChildAt(arg0).setBackgroundResource(R.drawable.test_othr);
					indicatorLayout.getChildAt(arg0 + 1).setBackgroundResource(R.drawable.test_cur);
					indicatorLayout.getChildAt(arg0 - 1).setBackgroundResource(R.drawable.test_cur);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Publishes the forward or share with the current audience. Nothing is sent while screenFlag
	 * is 0; a toast is shown instead.
	 */
	@Override
	public void HandleRightNavBtn() {
		// BaseActivity's title button listener has dropped a second tap that comes too soon
		String content = ed_workline_text_content.getText().toString();

		if (MainApplication.screenFlag == 0) {
			mToast.show(getString(R.string.no_net_notice_false));
			return;
		}
		// 点击发送

		// 文化墙
		if (pushType == 1) {
			// A forward with blank text goes out with the default words "转发...". A rich-text share
			// sends the text as typed, even if it is empty.
			final String words = CommonUtils.isBlank(content) ? "转发..." : content;
			loadProgressDialog();
			InteractService.pubWorklinMsg(words, null, null, selectContactBeans, departmentIds, workLine, null,
					departmentInfos, hasFriends, new OnInteractListener() {

						@Override
						public void onResult(boolean success, Object msg) {
							// Success is decided from the returned packet, not the boolean. Text
							// "OK" or code "0000000" counts as sent; any other packet or object is
							// passed on as the failure payload.
							if (msg instanceof PubWorklinMsgPacket) {
								PubWorklinMsgPacket pubWorklinMsgPacket = (PubWorklinMsgPacket) msg;
								if (TextUtils.equals(pubWorklinMsgPacket.getText(), "OK")
										|| TextUtils.equals(pubWorklinMsgPacket.getCode(), "0000000")) {
									Message msgHandler = new Message();
									msgHandler.what = WORKLINE_SEND_SUCCEED;
									mBaseHandler.sendMessage(msgHandler);
								} else {
									Message data = new Message();
									data.obj = msg;
									data.what = WORKLINE_SEND_FAIL;
									mBaseHandler.sendMessage(data);
								}
							} else {
								// 出现错误，提示用户
								Message data = new Message();
								data.obj = msg;
								data.what = WORKLINE_SEND_FAIL;
								mBaseHandler.sendMessage(data);
							}
						}
					}, mContext);
		}
		// 富文本文化墙
		else if(pushType == 2){
			loadProgressDialog();
			// The same call as for a forward, except that the WorkLine slot is null and the
			// rich-text entry is filled in. The results map to the share message codes.
			InteractService.pubWorklinMsg(content, null, null, selectContactBeans, departmentIds, null, 
					richTextMsg, departmentInfos, hasFriends, new OnInteractListener() {

						@Override
						public void onResult(boolean success, Object msg) {
							if (msg instanceof PubWorklinMsgPacket) {
								PubWorklinMsgPacket pubWorklinMsgPacket = (PubWorklinMsgPacket) msg;
								if (TextUtils.equals(pubWorklinMsgPacket.getText(), "OK")
										|| TextUtils.equals(pubWorklinMsgPacket.getCode(), "0000000")) {
									Message msgHandler = new Message();
									msgHandler.what = WORKLINE_SHARE_SUCCEED;
									mBaseHandler.sendMessage(msgHandler);
								} else {
									Message data = new Message();
									data.obj = msg;
									data.what = WORKLINE_SHARE_FAIL;
									mBaseHandler.sendMessage(data);
								}
							} else {
								// 出现错误，提示用户
								Message data = new Message();
								data.obj = msg;
								data.what = WORKLINE_SHARE_FAIL;
								mBaseHandler.sendMessage(data);
							}
						}
					}, mContext);
		}
	}

	/**
	 * Replaces the audience with the picker's result. Example: departments with 3 and 5 people
	 * plus 2 contacts give 10, shown as "10人", with hasFriends false. A total of 0 goes back to
	 * everyone ("所有人").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == WorklineTransmitActivity.CHOICE_PERSON) {
			Bundle bundle = data.getBundleExtra("bundle");
			// The old lists are cleared before the fields are pointed at the picker's lists.
			// Either field may become null if the bundle lacks that key.
			if (selectContactBeans != null) {
				selectContactBeans.clear();
			}
			if (departmentIds != null) {
				departmentIds.clear();
			}
			int selectNum = 0;
			departmentIds = (ArrayList<SelectDeptBean>) bundle.getSerializable("departmentIds");
			if (departmentIds != null) {
				for (SelectDeptBean bean : departmentIds) {
					selectNum += bean.getPeoples();
				}
			}
			selectContactBeans = (List<SelectContactBean>) bundle.get("selectContactBeans");
			if (selectContactBeans != null) {
				selectNum += selectContactBeans.size();
			}
			// A non-empty selection turns off the everyone mode, so departmentInfos is dropped and
			// only the chosen people receive the entry.
			if (selectNum != 0) {
				initChoicePerson(false);
			}

			if (selectNum == 0) {
				initChoicePerson(true);
				tv_person_numbers.setText("所有人");
			} else {
				tv_person_numbers.setText(selectNum + "人");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		MainApplication.removeActivity(this);
	}

	/**
	 * Cancel runs the base handling and then refreshes the stored person names.
	 */
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.refreshPersonNames(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back (first press only, no auto-repeat) runs the same path as the cancel button. Every
		// key returns false, so none is reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_workline_expression:
			if (isInputOn) {
				CommonUtils.hideKeyboard(this, v);
			}
			if (workline_expression.getVisibility() == View.VISIBLE) {
				rl_workline_expression.setVisibility(View.GONE);
				workline_expression.setVisibility(View.GONE);
			}
			break;

		case R.id.rl_workline_person_choice:
			Intent intent = new Intent();
			intent.setClass(this, SelectContactActivity.class);
			// The current selection is passed to the picker so that it opens with those people and
			// departments already checked.
			intent.putExtra("selectContactBeans", (Serializable) selectContactBeans);

			intent.putExtra("create_type",
					WorklineEditOrSendActivity.CREATE_WORKLINE);

			if (departmentIds != null) {
				intent.putExtra("departmentIds", departmentIds);
			}
			// The picker's answer arrives in onActivityResult under CHOICE_PERSON.
			startActivityForResult(intent, CHOICE_PERSON);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.img_workline_gif:
			onClickExpression();
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the page whose grid was tapped, then inserts that emoji's code text at the cursor. The
	 * code text carries an image span, so the field shows the picture while its text holds the
	 * code.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		for (View view : views) {
			if (view instanceof ExpressionView) {
				ExpressionView expressionView = (ExpressionView) view;
				// Grids are matched by identity with the adapter view that sent the click, and the
				// page index then selects the drawable and code arrays.
				if (arg0 == expressionView.getExpressionGridView()) {
					LogUtil.logInfo("", "点击第 " + views.indexOf(view) + " 表情界面的  " + arg2 + " 表情");
					final int viewPosition = views.indexOf(view);
					final int[] icons = EmojiResources.getExpressionPageDrawables(viewPosition);
					final String[] codes = EmojiResources.getExpressionPagePngDrawables(viewPosition);
					if (icons != null && codes != null) {
						// The drawable is scaled to a square of about 23.3 dp so that it sits in
						// line with the text.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icons[arg2]);
						Bitmap imgBitmap = Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(23.331001F),
								DensityUtil.dpToPx(23.331001F), true);
						GifImageSpan span = new GifImageSpan(mContext, imgBitmap);
						SpannableString expression = new SpannableString(codes[arg2]);
						expression.setSpan(span, 0, expression.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Inserted at the selection start; with a selection range, the emoji goes
						// before it and nothing is replaced.
						ed_workline_text_content.getText().insert(ed_workline_text_content.getSelectionStart(),
								expression);
					} else {
						return;
					}
				}
			}
		}

	}

	/**
	 * The base handling runs first. Then the activity's own codes drive the emoji UI and the
	 * outcome of sending.
	 */
	@Override
	protected void handleBaseMessage(Message message) {
		super.handleBaseMessage(message);
		switch (message.what) {
		// Opening the panel also ensures the bar around it is visible and switches the button to
		// its active image.
		case SHOW_EXPRESSION:
			workline_expression.setVisibility(View.VISIBLE);
			img_workline_gif.setBackgroundResource(R.drawable.opt_expression_current);
			if (rl_workline_expression.getVisibility() == View.GONE) {
				rl_workline_expression.setVisibility(View.VISIBLE);
			}
			break;
		// Keyboard open: the bar shows but the panel hides. Keyboard closed: the bar stays only
		// while the panel is open.
		case SHOW_RL_WORKLINE_EXPRESSION:
			if (isInputOn) {
				rl_workline_expression.setVisibility(View.VISIBLE);
				workline_expression.setVisibility(View.GONE);
				img_workline_gif.setBackgroundResource(R.drawable.opt_expression_style);
			} else {
				if (workline_expression.getVisibility() == View.VISIBLE) {
					rl_workline_expression.setVisibility(View.VISIBLE);
					img_workline_gif.setBackgroundResource(R.drawable.opt_expression_current);
				} else {
					rl_workline_expression.setVisibility(View.GONE);
					img_workline_gif.setBackgroundResource(R.drawable.opt_expression_style);
				}

			}
			break;
			
		// After a 1 s success dialog, existing WorkLineActivity instances are finished before a
		// new one is started, so the list is rebuilt with the new entry.
		case WORKLINE_SEND_SUCCEED:
			dismissProgressDialog();
			loadOkProgressDialog(getString(R.string.send_notice_ok));
			mBaseHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					MainApplication.finishActivitiesOfClass(WorkLineActivity.class);
					Intent intent = new Intent();
					intent.setClass(mContext, WorkLineActivity.class);
					startActivity(intent);
					ed_workline_text_content.setText("");
					finish();
					CommonUtils.getStatusBarHeight(mContext);
				}
			}, 1000);

			break;

		case WORKLINE_SEND_FAIL:
			dismissProgressDialog();
			// Only a String payload is shown as a toast. A failure packet just closes the progress
			// dialog.
			if (message.obj instanceof String) {
				mToast.show((String) message.obj);
			}
			break;
			
		// A share returns to WorkLineActivity after 1 s as well, but without finishing the
		// instances already open.
		case WORKLINE_SHARE_SUCCEED:
			dismissProgressDialog();
			loadOkProgressDialog(getString(R.string.share_worklink_ok));
			mBaseHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setClass(mContext, WorkLineActivity.class);
					startActivity(intent);
					ed_workline_text_content.setText("");
					finish();
					CommonUtils.getStatusBarHeight(mContext);
				}
			}, 1000);
			
			break;
		case WORKLINE_SHARE_FAIL:
			dismissProgressDialog();
			if (message.obj instanceof String) {
				mToast.show((String) message.obj);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the emoji panel. Opening it first hides the keyboard, and closing it gives focus
	 * back to the editor.
	 */
	private void onClickExpression() {
		if (workline_expression.getVisibility() == View.GONE) {
			if (isInputOn) {
				CommonUtils.hideKeyboard(mContext, ed_workline_text_content);
			}
			// The delay lets the keyboard close first. Its layout pass runs
			// SHOW_RL_WORKLINE_EXPRESSION while the panel is still hidden, and SHOW_EXPRESSION
			// then shows the panel and bar.
			mBaseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBaseHandler.sendEmptyMessage(SHOW_EXPRESSION);
				}
			}, 100);
		} else {
			// Only the panel is hidden here; the bar stays until the next layout pass or tap
			// updates it.
			workline_expression.setVisibility(View.GONE);
			CommonUtils.getAppVersionName(mContext);
			ed_workline_text_content.setFocusable(true);
			ed_workline_text_content.setFocusableInTouchMode(true);
			ed_workline_text_content.requestFocus();
		}
	}

}
