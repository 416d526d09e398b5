/*
 * Shows one phone-book contact's details: avatar, name, company and job, one row per phone number
 * with call, SMS and add or invite actions, and lists of addresses and emails. When launched with
 * the "hasCheckBox" extra it becomes a picker instead, and tapping a number returns it as the
 * activity result. onCreate reads the contact from the intent, builds the views and queues
 * SHOW_DATA so setDataShow renders the cached data. It then starts a dedicated looper thread that
 * runs getRelation, which asks the server about each number, writes the results into the same
 * relation objects the activity holds, persists them and queues SHOW_DATA again so the rows
 * redraw. Server callbacks reach the UI through mBaseHandler messages handled in
 * handleBaseMessage, and onDestroy quits the worker's Looper.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.account.MyAccountActivity;
import com.alverio.torvodex.view.activity.mine.SwitchPhoneAccountActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QuerySmsBalancePacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class PContactDetailsActivity extends BaseActivity {

	/**
	 * Deserialized from the "phoneContact" intent extra. getRelation may replace its avatar in
	 * place, so later renders pick that up.
	 */
	private PhoneContact phoneContact;
	/**
	 * The same list object that phoneContact.getPhoneContactRelations() returns, so changes
	 * getRelation makes to its elements on the worker thread appear the next time setDataShow
	 * runs.
	 */
	private List<PhoneContactRelation> phoneContactRelations;

	private ImageView iv_pcontact_head;
	private TextView tv_pcontact_name;
	private TextView tv_pcontact_company;
	private LinearLayout ll_phones;
	private LinearLayout ll_content_phones;
	private LinearLayout ll_emils;
	private LinearLayout ll_content_emails;
	private LinearLayout ll_address;
	private LinearLayout ll_content_address;

	/**
	 * Labels chosen by row position: the first address gets index 0, the second index 1, and the
	 * third and every later one index 2.
	 */
	String[] addressDetails = {"公司地址","家庭地址" ,"其他地址"};
	/**
	 * Chosen by position the same way as addressDetails: rows past the third all reuse index 2.
	 */
	String[] emailsDetails = {"工作邮箱", "个人邮箱", "其他邮箱"};

	private ImageLoader imageLoader;

	/**
	 * What codes posted to mBaseHandler and dispatched in handleBaseMessage. The first four come
	 * from the SMS button's balance check.
	 */
	private static final int SMS_FAIL_NOT_SETTING = 4372; // 短信发送失败，用户未设置短信账户
	private static final int CLICK_TOSMS_SUCCESS = 4373;
	private static final int SMS_FAIL_LACK_OF_MONEY = 4374;
	private static final int SMS_FAIL_NOT_UNKNOW = 4375;
	/**
	 * Posted once from initView and again after getRelation has stored the server data. Each post
	 * rebuilds the whole screen.
	 */
	private static final int SHOW_DATA = 4376;
	/**
	 * Carries the phone number in obj for opening the device's SMS app.
	 */
	private static final int SMS_LOCTION = 4377;

	/**
	 * Filled by the SMS button's click handler and read later in the CLICK_TOSMS_SUCCESS branch.
	 * One instance serves every row, so it holds whichever row was tapped last.
	 */
	ChatEntity chatEntity = new ChatEntity();
	/**
	 * Selection mode: hides the per-row actions, addresses and emails, and makes a row tap return
	 * the number.
	 */
	private boolean hasCheckBox = false;
	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile. It
	 * stays null until the worker has called Looper.prepare.
	 */
	private volatile Looper relationLooper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcontact_details);
		MainApplication.addActivity(this);
		imageLoader = ImageLoader.getInstance();
		// Absent extra means normal detail mode.
		hasCheckBox = getIntent().getBooleanExtra("hasCheckBox", false);
		phoneContact = (PhoneContact) getIntent().getSerializableExtra("phoneContact");
		phoneContactRelations = phoneContact.getPhoneContactRelations();
		// A contact without an id closes the screen.
		if(CommonUtils.isBlank(phoneContact.getContactId())){
			finish();
		}

		initView();

		// On API 23 and above, CALL_PHONE is requested at runtime with request code 805, which
		// onRequestPermissionsResult matches. The return only ends onCreate; the screen is already
		// built and the worker already started by this point.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 兼容android6.0及以上的权限管理
			String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
			PermissionsChecker pc = new PermissionsChecker(mContext);
			if (pc.lacksPermissions(permissions)) {
				requestPermissions(permissions, 805);
				return;
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText("联系人详情");
		
		iv_pcontact_head = (ImageView) findViewById(R.id.iv_pcontact_head);
		tv_pcontact_name = (TextView) findViewById(R.id.tv_pcontact_name);
		tv_pcontact_company = (TextView) findViewById(R.id.tv_pcontact_company);

		ll_content_phones = (LinearLayout) findViewById(R.id.ll_content_phones);
		ll_phones = (LinearLayout) findViewById(R.id.ll_phones);
		ll_content_emails = (LinearLayout) findViewById(R.id.ll_content_emails);
		ll_emils = (LinearLayout) findViewById(R.id.ll_emils);
		ll_content_address = (LinearLayout) findViewById(R.id.ll_content_address);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);

		//获取通讯录联系人信息
		mBaseHandler.sendEmptyMessage(SHOW_DATA);
		// The worker runs getRelation off the main thread; it touches views only by posting
		// SHOW_DATA.
		BackgroundTask backgroundTask = new BackgroundTask(){
			@Override
			public void run() {
				super.run();
				// Looper.prepare() gives this thread a message queue before getRelation runs,
				// so anything it creates that needs a Looper can receive callbacks here.
				// Looper.loop() then blocks this thread and dispatches those messages until the
				// looper is quit in onDestroy. The thread is its own, as a pool thread would keep the
				// quit Looper and throw at its next Looper.prepare().
				Looper.prepare();
				relationLooper = Looper.myLooper();
				getRelation(mContext,phoneContact);
				Looper.loop();
			}
		};
		// A fresh thread for every activity instance, matching the comment above about not reusing
		// pool threads.
		new Thread(backgroundTask).start();
	}

	/**
	 * Can run more than once, because each container is cleared with removeAllViews before its
	 * rows are added again.
	 */
	private void setDataShow() {

		String displayName = "";
		// A blank avatar is passed to the loader as an empty string, together with the options
		// from getGroupIconOptions(-1).
		imageLoader.displayImage(CommonUtils.isBlank(phoneContact.getAvator()) ? ""
				: phoneContact.getAvator(), iv_pcontact_head,
				CommonUtils.getGroupIconOptions(-1));
		if(null != phoneContactRelations && phoneContactRelations.size()>0){
			ll_content_phones.setVisibility(View.VISIBLE);
			// The first number serves as the header text until a non-blank contact name replaces
			// it further down.
			displayName = phoneContactRelations.get(0).getMobile();//第一个	
			ll_phones.removeAllViews();
			for (final PhoneContactRelation phoneContactRelation1 : phoneContactRelations) {

				RelativeLayout phone_root = (RelativeLayout) mContext.getLayoutInflater().inflate(R.layout.item_pcontact_details_phones, null);
				final CheckBox cb_select_people = (CheckBox) phone_root.findViewById(R.id.cb_select_people);
                 // This local shadows the field of the same name, so setting its text changes only
                 // this row, not the header.
                 TextView tv_pcontact_name = (TextView) phone_root.findViewById(R.id.tv_pcontact_name);

				final int finalRelation = phoneContactRelation1.getRelation();
				final ImageView iv_add = (ImageView) phone_root.findViewById(R.id.iv_add);
				Button ibtn_phone = (Button) phone_root.findViewById(R.id.ibtn_phone);
				Button ibtn_message = (Button) phone_root.findViewById(R.id.ibtn_message);
				final LinearLayout ll_add = (LinearLayout) phone_root.findViewById(R.id.ll_add);
                final TextView tv_add = (TextView) phone_root.findViewById(R.id.tv_add);
				final String finalPhone = phoneContactRelation1.getMobile();

				// The key is per account and per mobile. The value has the form
				// "<relation>_<millis>" and is written when an add or invite succeeds.
				String phoneStatus =  PrefsUtil.getString(mContext, "jkey_contact_onclick_relation" + GeneralManager.getAccount() + "_" + phoneContactRelation1.getMobile(), "", "star_prefsname");
					long offTime = 0L;
                    int statusInt = -1;
				if (!CommonUtils.isBlank(phoneStatus)) {
					// Example: a stored "1_5000" read when the clock is at 8000 gives statusInt 1
					// and offTime 3000. A stored time in the future is clamped to 0, which
					// switches off the wait-confirm label below.
					String[] statusParts = phoneStatus.split("_");
					statusInt = Integer.parseInt(statusParts[0]);
					offTime = System.currentTimeMillis() - Long.parseLong(statusParts[1]);
					if (offTime < 0) {
						offTime = 0;
					}
				}
				// A bean is built only when a profile id exists; that id must parse as a long.
				FriendBean bean = null;
				if(null != phoneContactRelation1 &&  null != phoneContactRelation1.getProfileID()){
					bean = new FriendBean();
					bean.setProfileId(Long.parseLong(phoneContactRelation1.getProfileID()));
				}
				// A row counts as a friend when its relation is 0 or when its profile id is in
				// ContactListFragment.friendBeans. The membership test goes through
				// FriendBean.equals.
				if (finalRelation == 0 || (null  != bean && ContactListFragment.friendBeans.contains(bean))) {//朋友
					ll_add.setVisibility(View.GONE);
					iv_add.setImageResource(R.drawable.phone_contact_friend);
					iv_add.setVisibility(View.VISIBLE);
				} else if (finalRelation == 1) {//移动
					ll_add.setVisibility(View.VISIBLE);
					tv_add.setText(R.string.add);
					iv_add.setVisibility(View.VISIBLE);
					iv_add.setImageResource(R.drawable.phone_contact_logo);
                   	ll_add.setBackgroundResource(R.drawable.white_button);

                    tv_add.setTextColor(getResources().getColor(R.color.label_normal));
				} else {//本地或关系未知的，如果ProfileId不为空，显示邀请按钮
					if (phoneContactRelation1.getProfileID() != null) {
						iv_add.setVisibility(View.GONE);
						ll_add.setVisibility(View.VISIBLE);
						tv_add.setText("邀请");
						ll_add.setBackgroundResource(R.drawable.btn_green_selector);
						tv_add.setTextColor(getResources().getColor(R.color.white));
					} else {
						iv_add.setVisibility(View.GONE);
						ll_add.setVisibility(View.GONE);
					}
				}

				// The label shows wait_confirm only when the stored request is less than 24 hours
				// old (86,400,000 ms) and was made for the row's current relation. Example: a
				// stored "1_…" from two hours ago on a relation-1 row shows wait_confirm; if the
				// row has since become relation 0, it does not.
				if (offTime != 0 && offTime < (1000 * 60 * 60 * 24) && statusInt == finalRelation) {
					tv_add.setText(R.string.wait_confirm);
				}
				tv_pcontact_name.setText(phoneContactRelation1.getShowMobile());

				// Picker mode: every action is hidden and only the check box remains.
				if (hasCheckBox) {
					cb_select_people.setVisibility(View.VISIBLE);
					ll_add.setVisibility(View.GONE);
					ibtn_message.setVisibility(View.GONE);
					ibtn_phone.setVisibility(View.GONE);

					// Tapping the row returns the contact id and this row's display number with
					// RESULT_OK, then closes the screen.
					phone_root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cb_select_people.setChecked(!cb_select_people.isChecked());
							//点击进行返回
							Intent intent = new Intent();
							intent.putExtra("phoneContactId", phoneContact.getContactId());
							intent.putExtra("phoneContactMobile", phoneContactRelation1.getShowMobile());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				} else {
					cb_select_people.setVisibility(View.GONE);
					// Normal mode: tapping the row and tapping the phone button both place a call
					// through CallManager with the same PersonInfo. Sex -1 means it is not set
					// here.
					phone_root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PersonInfo buddyInfo = new PersonInfo();
							buddyInfo.setName(phoneContact.getName());
							buddyInfo.setMobile(phoneContactRelation1.getMobile());
							buddyInfo.setSex(-1);
							buddyInfo.setHeadIconUrl(phoneContact.getAvator());
							CallManager.getInstance().call(buddyInfo, mContext);
						}
					});

					ibtn_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							PersonInfo buddyInfo = new PersonInfo();
							buddyInfo.setName(phoneContact.getName());
							buddyInfo.setMobile(phoneContactRelation1.getMobile());
							buddyInfo.setSex(-1);
							buddyInfo.setHeadIconUrl(phoneContact.getAvator());
							CallManager.getInstance().call(buddyInfo, mContext);
						}
					});


					//  在通讯录详情中，点击短信图标时弹出建聊窗口
					ibtn_message.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The conversation id is the user JID, a slash, then the contact's
							// JID, which is profileId@serviceName.
							chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + phoneContactRelation1.getProfileID() + "@" + GeneralManager.getServiceName());
							chatEntity.setConversationType(Message.Type.chat.toString());
							chatEntity.setJid(phoneContactRelation1.getProfileID() + "@" + GeneralManager.getServiceName());
							chatEntity.setName(phoneContact.getName());
							chatEntity.setIconUrl(phoneContact.getAvator());
							chatEntity.setSex(-1);

							// Both values come from per-account prefs. The local one defaults to
							// "phone" when it is absent.
							String s = PrefsUtil.getValue(MainApplication.getAppContext(), "phone_account_default" + GeneralManager.getAccount(), "star_prefsname");
							String default_send_phone = PrefsUtil.getString(MainApplication.getAppContext(), "phone_account_local" + GeneralManager.getAccount(), "phone", "star_prefsname");

							// The device SMS app is used when both prefs are blank or when the
							// local pref equals "phone"; otherwise the account balance is checked
							// first.
							boolean isSendWithOutCharge = (CommonUtils.isBlank(s) && CommonUtils.isBlank(default_send_phone)) || default_send_phone.equals("phone");

							if(isSendWithOutCharge){//发短信未设置
								android.os.Message message = new android.os.Message();
								message.what = SMS_LOCTION;
								message.obj = phoneContactRelation1.getMobile();
								mBaseHandler.sendMessage(message);
							}else{
								// On success, a returned QuerySmsBalancePacket with more than 0
								// SMS opens the in-app chat, and 0 or less shows the top-up
								// dialog. On failure the object is an error-code string, and two
								// known codes map to their own messages.
								InteractService.clickSmsBalance(GeneralManager.getUserJid(), GeneralManager.getServiceRecord(), new InteractService.OnInteractListener() {
									@Override
									public void onResult(boolean success, Object object) {
										android.os.Message msg = new android.os.Message();
										if (success) {
											if(object instanceof QuerySmsBalancePacket){
												QuerySmsBalancePacket packet = (QuerySmsBalancePacket)object;
												int sms = packet.getItem().getSms();
												if(sms > 0 ){//如果短信账户有余额，点击进去
													msg.what = CLICK_TOSMS_SUCCESS;
												}else{
													msg.what = SMS_FAIL_LACK_OF_MONEY;
												}
											}
										} else {
											String err = (String)object;
											if(TextUtils.equals("0140112", err)){//短信未设置
												msg.what = SMS_FAIL_NOT_SETTING;
											}else if(TextUtils.equals("0000001", err)){
												msg.what = SMS_FAIL_NOT_UNKNOW;
											}
										}
										// The listener thread only builds the message;
										// mBaseHandler handles it.
										mBaseHandler.sendMessage(msg);//通知ui线程
									}
								}, mContext);
							}
						}
					});

					ll_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// A zero screenFlag skips the request and shows the no-network notice.
							if (MainApplication.screenFlag != 0) {
								String mark;
								String targetId;
								// Relation 2 sends an invite addressed by mobile number. Every
								// other relation sends an add addressed by JID.
								final boolean isUser = finalRelation != 2;
								if (isUser) {
									mark = "add";
									targetId = phoneContactRelation1.getProfileID() + "@" + GeneralManager.getServiceName();
								} else {
									mark = "invite";
									targetId = phoneContactRelation1.getMobile();
								}
								InteractService.inviteBuddy(mark, targetId, new InteractService.OnInteractListener() {
									@Override
									public void onResult(final boolean success, final Object object) {
										// Moved to the UI thread because the result updates tv_add
										// and shows toasts.
										mContext.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Success requires a non-null result whose text is
												// not "falied!". It stores "<relation>_<now>" under
												// the same pref key read above, so the wait-confirm
												// label survives a redraw.
												if (success && object != null && !object.toString().equals("falied!")) {
													PrefsUtil.putString(mContext, "jkey_contact_onclick_relation" + GeneralManager.getAccount() + "_" + finalPhone, finalRelation + "_" + System.currentTimeMillis(), "star_prefsname");
													tv_add.setText(R.string.wait_confirm);
												} else {
													// On failure any server text is shown first, then a
													// generic add-failed or invite-failed toast.
													if (object != null) {
														ToastUtil.getInstance(mContext).show(object.toString());
													}
													ToastUtil.getInstance(mContext).show(isUser ? "添加失败" : "邀请失败");
												}
											}
										});
									}
								});
							} else {
								mToast.show(getString(R.string.no_net_notice));
							}
						}
					});
				}

				// Rows are appended in list order, so the first relation stays on top.
				ll_phones.addView(phone_root);
			}	
		}else{
			// With no numbers at all, the whole phone section is hidden.
			ll_content_phones.setVisibility(View.GONE);
		}

		// A non-blank contact name wins over the first number set earlier.
		String displayName0 = phoneContact.getName();
		if (!CommonUtils.isBlank(displayName0)) {
			displayName = displayName0;
		}
		tv_pcontact_name.setText(displayName);

		String company = phoneContact.getCompany();
		String job = phoneContact.getJob();

		// The line hides only when both company and job are blank. If company is blank the text is
		// empty even when a job exists; otherwise it reads company, four spaces, then the job.
		if ((CommonUtils.isBlank(company) && CommonUtils.isBlank(job))) {
			tv_pcontact_company.setVisibility(View.GONE);
		}
		tv_pcontact_company.setText(CommonUtils.isBlank(company) ? ""
				: company + "    " + (CommonUtils.isBlank(job) ? "" : job));

		String address = phoneContact.getAddress();
		if(!CommonUtils.isBlank(address)){
			// Addresses are left out in picker mode.
			if(!hasCheckBox){
				ll_content_address.setVisibility(View.VISIBLE);
				// String.split treats the separator as a regular expression. The replace then
				// removes any literal separator still left in a piece. Example: three pieces get
				// labels 0, 1 and 2, and a fourth piece also gets label 2.
				String[] address_array = address.split(ContactLoader.addressSeparator);
				ll_address.removeAllViews();
				for(int i = 0; i<address_array.length; i++){
					RelativeLayout address_root = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_pcontact_details_email_address, null);
					TextView tv_pcontact_name = (TextView) address_root.findViewById(R.id.tv_pcontact_name);
					TextView tv_pcontact_details = (TextView) address_root.findViewById(R.id.tv_pcontact_details);
					tv_pcontact_name.setText(address_array[i].replace(ContactLoader.addressSeparator, ""));
					if(i<addressDetails.length){
						tv_pcontact_details.setText(addressDetails[i]);
					}else{
						tv_pcontact_details.setText(addressDetails[2]);
					}

					ll_address.addView(address_root);
				}
			}else{
		    	ll_content_address.setVisibility(View.GONE);
			}
		}else{
			ll_content_address.setVisibility(View.GONE);
		}
		
		String emails = phoneContact.getEmails();
		
		if(!CommonUtils.isBlank(emails)){
			// Emails are left out in picker mode.
			if(!hasCheckBox){
				ll_content_emails.setVisibility(View.VISIBLE);
				// Split, cleaned and labelled in the same way as the addresses above.
				String[] emils_arrays = emails.split(ContactLoader.addressSeparator);
				ll_emils.removeAllViews();
				for(int i = 0; i<emils_arrays.length; i++){
					RelativeLayout email_root = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_pcontact_details_email_address, null);
					TextView tv_pcontact_name = (TextView) email_root.findViewById(R.id.tv_pcontact_name);
					TextView tv_pcontact_details = (TextView) email_root.findViewById(R.id.tv_pcontact_details);
					tv_pcontact_name.setText(emils_arrays[i].replace(ContactLoader.addressSeparator, ""));
					if(i < emailsDetails.length){
						tv_pcontact_details.setText(emailsDetails[i]);
					}else{
						tv_pcontact_details.setText(emailsDetails[2]);
					}

					ll_emils.addView(email_root);
				}
			}else{
				ll_content_emails.setVisibility(View.GONE);
			}
		}else{
			ll_content_emails.setVisibility(View.GONE);
		}
	}


	/**
	 * 获取联系人关系
	 */
   public void getRelation(Context context,PhoneContact phoneContact){
        // Runs on the worker thread from initView. It gets both DAOs, and either lookup can throw
        // a login or account exception, which is logged here and not rethrown.
        LogUtil.debug("contactload", "开始读取手机联系人信息   getRelation");
        PhoneContactRelationDaoImp phoneContactRelationDao = null;
        PhoneContactDaoImp phoneContactDao = null;
        try {
            phoneContactRelationDao = PhoneContactRelationDaoImp.getInstance(context);
            phoneContactDao = PhoneContactDaoImp.getInstance(context);
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
        // Without the relation DAO nothing is queried.
        if(null != phoneContactRelationDao){
            // The same list as the activity field, so the matching below changes the rows that
            // setDataShow draws.
            final List<PhoneContactRelation> phoneContactRelations = phoneContact.getPhoneContactRelations();
            LogUtil.debug("contactload", "读取本地数据結束   getRelation");
            if(phoneContactRelations != null && phoneContactRelations.size() > 0){
                final List<PhoneContactRelation> updatePhoneContactRes = new ArrayList<>();
                final List<String> mobiles = new ArrayList<>();
                // Example: numbers [A, A, own] give mobiles [A], provided A passes isMobileNumber.
                for (int i = 0; i < phoneContactRelations.size(); i++) {
                    String mobile = phoneContactRelations.get(i).getMobile();
                    if (mobile != null) {
                        // The current user's own number is never queried.
                        // MainApplication.currentPerson and its mobile must be non-null here.
                        // Numbers are sent once each even when several rows share them.
                        if (!MainApplication.currentPerson.getMobile().equals(mobile)) {
                            if (!mobiles.contains(mobile) && CommonUtils.isMobileNumber(mobile)) {
                                mobiles.add(mobile);
                            }
                        }
                    }
                }
                LogUtil.debug("contactload", "判断需要加载的手机号码结束   getRelation");
                // No server call is made when no number qualifies.
                if(mobiles != null && mobiles.size() > 0 ){
                	final PhoneContactRelationDaoImp finalPhoneContactRelationDaoImp = phoneContactRelationDao;
                	final PhoneContactDaoImp finalPhoneContactDaoImp = phoneContactDao;
                	// One lookup covers all collected numbers and is scoped to the service group.
                	// The listener captures final copies of both DAOs.
                	InteractService.getPersonInfoMobiles(mobiles, GeneralManager.getServiceGroup(), new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object object) {
                            // Only a successful, non-null result is processed.
                            if (success && object != null) {
                                LogUtil.debug("contactload", "开始读取手机联系人信息*******服务器返回");
                                PersonInfoResponse personInfoResponse = (PersonInfoResponse) object;
                                List<PersonInfo> persons = personInfoResponse.getNewOrgPersonInfos();
                                if (persons != null) {
                                    // Each returned person is matched against every row with an
                                    // equal mobile, so duplicate rows for one number are all
                                    // updated. Each row's mobile must be non-null for equals.
                                    for (PersonInfo personInfo : persons) {
                                        String mobile = personInfo.getMobile();
                                        for(PhoneContactRelation phoneContactRelation : phoneContactRelations){
                                            String mobile1 = phoneContactRelation.getMobile();
                                            if(mobile1.equals(mobile)){
                                                phoneContactRelation.setAppName(personInfo.getName());
                                                phoneContactRelation.setNameSortKey1(personInfo.getNameSortKey1());
                                                phoneContactRelation.setNameSortKey2(personInfo.getNameSortKey2());
                                                phoneContactRelation.setProfileID("" + personInfo.getProfileId());
                                                phoneContactRelation.setSex(personInfo.getSex());
                                                int relationTemp;
                                                // An invalid flag of 0 maps to relation 1, 1 maps to
                                                // 2, and anything else to 4. Membership in the
                                                // friend list then overrides the result to 0. These
                                                // are the values setDataShow branches on.
                                                if (personInfo.getInvalid() == 0) {
                                                    relationTemp = 1;//移动账号
                                                } else if (personInfo.getInvalid() == 1) {
                                                    relationTemp = 2;//手机未注册
                                                } else {
                                                    relationTemp = 4;//手机账号未知
                                                }
                                                FriendBean bean = new FriendBean();
                                                bean.setProfileId(personInfo.getProfileId());
                                                if (ContactListFragment.friendBeans.contains(bean)) {
                                                    relationTemp = 0;
                                                }
                                                phoneContactRelation.setRelation(relationTemp);
                                                //读取服务器信息为了设置头像
                                                if (CommonUtils.isBlank(phoneContact.getLocalAvator())) {
                                                    phoneContact.setAvator(personInfo.getHeadIconUrl());
                                                }
                                                updatePhoneContactRes.add(phoneContactRelation);
                                            }
                                        }
                                    }
                                    LogUtil.debug("contactload", "开始读取手机联系人信息*******数据拼接完成");
                                    // Rows and contact are persisted before SHOW_DATA redraws the
                                    // screen, and a broadcast then tells other listeners that
                                    // phone contact data changed.
                                    finalPhoneContactRelationDaoImp.updatePhoneContactRelations(updatePhoneContactRes);
                                    finalPhoneContactDaoImp.updateLocalPhoneContact(phoneContact);
                                    mBaseHandler.sendEmptyMessage(SHOW_DATA);//通知ui线程
                                    LogUtil.debug("contactload", "开始读取手机联系人信息*******修改数据库完成");
                                    context.sendBroadcast(new Intent("action_phone_contact_loading"));
                                    LogUtil.debug("contactload", "开始读取手机联系人信息*******修改数据库完成");
                                }
                            }
                        }
                    },context);
                }

            }
        }
    }
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,int[] grantResults) {
		// Request code 805 matches onCreate's request. A grant needs no action; a denial or an
		// empty result shows the missing-permission dialog.
		switch (requestCode) {
			case 805:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
				} else {
					showMissingPermissionDialog("缺少电话权限",false);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	@Override
	protected void handleBaseMessage(android.os.Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case CLICK_TOSMS_SUCCESS:
				// Closes the open chat and notice screens, then opens ChatActivity with type_chat
				// 3 and the chatEntity filled by the SMS button, closes this screen and records an
				// analytics event.
				MainApplication.finishChatActivities();
				MainApplication.finishGroupSettingActivities();
				MainApplication.finishDetailsNoticeActivities();
				MainApplication.finishNoticeShowActivities();
				MainApplication.finishNoticePersonReadActivities();
				Intent intent = new Intent();
				intent.putExtra("type_chat", 3);
				intent.putExtra("chat_data", chatEntity);
				intent.setClass(mContext, ChatActivity.class);
				startActivity(intent);
				PContactDetailsActivity.this.finish();
				CommonUtils.overrideSlideIn(mContext);
				MobclickAgent.onEvent(mContext, "PersonProfileSms");
				break;
			case SMS_FAIL_NOT_SETTING:
				// The positive button opens the account switcher so a default paying account can
				// be chosen.
				DialogUtil.showCommonDialog("你尚未选择默认消费账号", "去设置", "取消", mContext, new DialogUtil.SureCancelCallback() {
					@Override
					public void sure() {
						Intent intent = new Intent();
						intent.setClass(mContext, SwitchPhoneAccountActivity.class);
						mContext.startActivity(intent);
						CommonUtils.overrideSlideIn(mContext);
					}

					@Override
					public void cancel() {

					}
				});
				break;
			case SMS_FAIL_LACK_OF_MONEY:
				// The positive button opens the account switcher. The negative button opens
				// MyAccountActivity and also finishes this screen.
				DialogUtil.showCommonDialog("当前消费账户余额为0，无法发短信", "设置", "充值", mContext, new DialogUtil.SureCancelCallback() {
					@Override
					public void sure() {
						Intent intent = new Intent();
						intent.setClass(mContext, SwitchPhoneAccountActivity.class);
						mContext.startActivity(intent);
						CommonUtils.overrideSlideIn(mContext);
					}

					@Override
					public void cancel() {
						Intent intent = new Intent();
						intent.setClass(mContext, MyAccountActivity.class);
						mContext.startActivity(intent);
						mContext.finish();
						CommonUtils.overrideSlideIn(mContext);
					}
				});
				break;
			case SMS_FAIL_NOT_UNKNOW:
				// Shown for the second mapped error code.
				Toast.makeText(mContext, "服务器内部错误", Toast.LENGTH_SHORT).show();
				break;
			case SHOW_DATA:
				// Rebuilds the whole screen from the current phoneContact.
				setDataShow();
				break;
			case SMS_LOCTION:
				// Hands the number to the device's SMS app through the "address" extra, using
				// request code 1002.
				Uri uri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("address", (String) msg.obj);//收件人: 这位联系人的号码
				startActivityForResult(sendIntent, 1002);//启动短信程序
				CommonUtils.overrideSlideIn(mContext);
				break;
		}
	}
	
	@Override
	protected void HandleLeftNavBtn() {
		// Adds the slide-left transition on top of the base class's back handling.
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	protected void onDestroy() {
		// Quitting lets Looper.loop() return, so the worker thread started in initView can end.
		Looper looper = relationLooper;
		if (looper != null) {
			looper.quit();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
