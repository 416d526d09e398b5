/*
 * Lets the user fill in a form to create an organisation and, once the server confirms it, updates
 * the app's shared organisation state and restarts the index screen. Text watchers on every form
 * field copy the trimmed values into fields and enable the submit button only when they pass basic
 * checks. The type and industry labels are filled from a bottom dialog and a two-level picker,
 * whose choice comes back through the base handler. Submitting validates the email, posts a
 * 10-second timeout message and calls createOrg; a successful reply triggers getOrg for the new
 * id, and that result updates MainApplication.loginStatus, MainApplication.orgList and the local
 * database before the activity stack is replaced. Failures and the timeout arrive as handler
 * messages that show a toast or close the progress dialog.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.wheel.widget.CityData;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.org.response.CreateOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses mContext, mToast, mBaseHandler and the progress dialog methods inherited from BaseFragment.
 */
public class CreateOrgFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView and passed to initView in onActivityCreated, so widgets
	 * are looked up only after inflation.
	 */
	private View parent;
	private static final int SELECT_INDUSTRY = 1;
	public static final String DATA_PROFILE_ID = "profileId";
	private TextView tv_register_agree1, tv_register_agree2;// 协议
	
	private Button btn_create_org;// 创建组织按钮
	// 未注册 视图
	private EditText ed_org_name;// 公司名称
	private EditText ed_org_short;// 公司简称
	private EditText ed_org_contact;// 联系人
	private EditText ed_org_email;// 邮箱
	private TextView tv_org_type;// 组织类型
	private TextView tv_org_industry;// 所属行业
	/**
	 * Snapshot of the form, refreshed by MyTextWatcher on every change and read by onClick to
	 * build the OrgInfo; org_industry already has its ideographic spaces replaced.
	 */
	private String org_name,org_short,org_contact,org_email,org_industry; 
	/**
	 * Code from getOrgType, or -1 while the type label shows no known type.
	 */
	private int org_type;
	
	/**
	 * Shown instead of the form when the user already administers an organisation or has joined at
	 * least three; see onActivityCreated.
	 */
	private RelativeLayout view_has_admin;
	private ScrollView view_not_admin;
	
	private Intent it = new Intent();	
	/**
	 * Last industry chosen in the picker; it is passed back to showTwoLevelPicker on each opening
	 * and is empty until the first choice.
	 */
	private String industry = "";
	
	/**
	 * Message code the two-level picker replies with; handleBaseMessage reads the chosen industry
	 * string from msg.obj.
	 */
	public static final int ORG_INDUSTRY_SELECT = 3000;
	
	/**
	 * Sent after the new organisation is stored; handleBaseMessage here takes no action of its own
	 * for it.
	 */
	public static final int HANDLER_OTHER_DATA_FINISH = 3;
	
	/**超时报错*/
	public static final int ORG_OUT_TIME_FAIL = 5;
	/***创建组织成功，UI上反馈用户***/
	public static final int CREATE_ORG_SUCCESS = 6;
	/**创建组织失败*/
	public static final int CREATE_ORG_FAIL = 4;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parent = inflater.inflate(R.layout.fragment_create_org, container,false);
		return parent;
	}

	
	private CityData industryXmlParser;
	/***
	 * 当前用户的profileId
	 */
	private String profileId;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(parent);
		// 初始化 三级联动List数据
		industryXmlParser = CityData.getInstance(getActivity());
		// Loads the picker's list data before any industry picker can be opened.
		industryXmlParser.initData();
		// Without an intent the method stops after the widgets are wired, leaving profileId null
		// and both views at their layout defaults.
		if (getActivity().getIntent() == null) {
			return;
		}
		// Appending "" turns the profile id into the string passed to createOrg.
		profileId = MainApplication.currentPerson.getProfileId() + "";
		// 判断是否有组织,根据是否有组织显示不同的主页：
		if (MainApplication.loginStatus != null
				&& (MainApplication.loginStatus.getAdminCount() > 0 || MainApplication.loginStatus
						.getJoinCount() >= 3)) {
			view_has_admin.setVisibility(View.VISIBLE);
			view_not_admin.setVisibility(View.GONE);
		} else {
			view_has_admin.setVisibility(View.GONE);
			view_not_admin.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View root) {
		view_has_admin = (RelativeLayout) root.findViewById(R.id.view_has_admin);
		view_not_admin = (ScrollView) root.findViewById(R.id.view_not_admin);
		ed_org_name = (EditText) root.findViewById(R.id.ed_org_name);
		ed_org_short = (EditText) root.findViewById(R.id.ed_org_short);
		ed_org_contact = (EditText) root.findViewById(R.id.ed_org_contact);
		ed_org_email = (EditText) root.findViewById(R.id.ed_org_email);
		tv_org_type = (TextView) root.findViewById(R.id.tv_org_type);
		tv_org_industry = (TextView) root.findViewById(R.id.tv_org_industry);
		
		tv_register_agree1 = (TextView) root.findViewById(R.id.tv_register_agree1);
		tv_register_agree2 = (TextView) root.findViewById(R.id.tv_register_agree2);
		btn_create_org = (Button) root.findViewById(R.id.btn_create_org);
		
		// Each field gets its own watcher, but every watcher re-reads all fields, so any change
		// re-evaluates the whole form.
		ed_org_name.addTextChangedListener(new MyTextWatcher());
		ed_org_short.addTextChangedListener(new MyTextWatcher());
		ed_org_contact.addTextChangedListener(new MyTextWatcher());
		ed_org_email.addTextChangedListener(new MyTextWatcher());
		tv_org_type.addTextChangedListener(new MyTextWatcher());
		tv_org_industry.addTextChangedListener(new MyTextWatcher());
		
		// Setting the name fires the watcher once, so the checks run on the empty form and the
		// button starts disabled with the idle background.
		ed_org_name.setText("");
		btn_create_org.setOnClickListener(this);
		tv_register_agree1.setOnClickListener(this);
		tv_register_agree2.setOnClickListener(this);
		tv_org_type.setOnClickListener(this);
		tv_org_industry.setOnClickListener(this);
	}

	/**
	 * 输入框输入字符监听类
	 */
	class MyTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			org_name = ed_org_name.getText().toString().trim();
			org_short = ed_org_short.getText().toString().trim();
			org_contact = ed_org_contact.getText().toString().trim();
			org_email = ed_org_email.getText().toString().trim();
			// Each ideographic space U+3000 in the label becomes "@/", so parts A and B joined by
			// U+3000 are sent as A@/B.
			org_industry = tv_org_industry.getText().toString().replaceAll("\u3000", "@/");
			org_type = getOrgType(tv_org_type.getText().toString());
			
			// The create button is enabled only when the name has at least 2 characters, the short
			// name and contact are non-empty, the email has at least 8 characters, the type label
			// maps to a code and an industry is set. This check runs when one of the four edit
			// fields or the type or industry label changes.
			if(org_name.length() > 1 &&
					org_short.length() > 0 && 
					org_contact.length() > 0 && 
					org_email.length() > 7 && 
					(org_type != -1) &&
					org_industry.length() > 0){
				btn_create_org.setEnabled(true);
				btn_create_org.setBackgroundResource(R.drawable.btn_green_selector);
				btn_create_org.setTextColor(getResources().getColor(R.color.white));
			}else{
				// The disabled branch swaps only the background and leaves the text colour as last
				// set.
				btn_create_org.setEnabled(false);
				btn_create_org.setBackgroundResource(R.drawable.login_btn_up);
			}
		}
	}
	
	/**
	 * 获取组织类型
	 */
	private int getOrgType(String name){
		// Compares the label with the six type strings from resources; e.g. the org_type2 text
		// gives 3 and org_type6 gives 99, while any other text gives -1, which keeps the create
		// button disabled.
		if(getString(R.string.org_type1).equals(name)){
			return 0;
		}else if(getString(R.string.org_type2).equals(name)){
			return 3;
		}else if(getString(R.string.org_type3).equals(name)){
			return 4;
		}else if(getString(R.string.org_type4).equals(name)){
			return 5;
		}else if(getString(R.string.org_type5).equals(name)){
			return 6;
		}else if(getString(R.string.org_type6).equals(name)){
			return 99;
		}
		
		return -1;
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches by clicked view id; the create button path sends two server requests in
		// sequence.
		switch (v.getId()) {
		case R.id.tv_register_agree1:
			WebPageActivity.startActivity(mContext, null, 0, false, null);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.tv_register_agree2:
			WebPageActivity.startActivity(mContext, null, 1, false, null);
			CommonUtils.getStatusBarHeight(mContext);
			break;
		case R.id.btn_create_org://创建组织
			// The analytics event is logged on every submit tap, before any validation.
			MobclickAgent.onEvent(mContext, "CreateOrganizationSubmit");
			try {
				// The progress dialog is shown before validation, so the early return below
				// dismisses it itself.
				loadProgressDialog(false);
				final OrgInfo orgInfo = new OrgInfo();
				orgInfo.setName(org_name);
				orgInfo.setAbbrName(org_short);
				orgInfo.setContact(org_contact);
				orgInfo.setEmail(org_email);
				orgInfo.setType(org_type);
				orgInfo.setIndustry(org_industry);
				
				if(!CommonUtils.isEmail(org_email)){
					mToast.show(getString(R.string.email_address_wrong));
					dismissProgressDialog();
					return;
				}
				
				// After 10000 ms the handler closes the progress dialog even if no callback has
				// arrived.
				mBaseHandler.sendEmptyMessageDelayed(ORG_OUT_TIME_FAIL, 10000);
				InteractService.createOrg(orgInfo, profileId,
						new InteractService.OnInteractListener() {
							@Override
							public void onResult(boolean isSuccess, final Object obj) {
								// Success needs both the flag and a non-null object, which is then
								// cast to CreateOrgResponse.
								if (isSuccess && obj != null) {
									final CreateOrgResponse response = (CreateOrgResponse) obj;
									
									// getOrg takes a list of ids; here it holds only the new
									// organisation's id.
									List<String> app = new ArrayList<String>();
									app.add(String.valueOf(response.getOrgId()));
									// 发送通知到UI
									mBaseHandler.sendEmptyMessage(CREATE_ORG_SUCCESS);
									
									// Fetches the created organisation; this result, not
									// createOrg's, decides whether local state is updated and the
									// index screen restarted.
									InteractService.getOrg(app, MainApplication.currentPerson.getProfileId()
											+ "", new InteractService.OnInteractListener() {

												@Override
												public void onResult(boolean success, Object obj) {
													
													// Closed first so every outcome clears the dialog;
													// if the object is not an OrgResponse or its list is
													// empty, nothing else happens.
													dismissProgressDialog();
													
													if (success) {
														if (obj instanceof OrgResponse) {
															OrgResponse or = (OrgResponse) obj;
															List<OrgInfo> list = or.getOrgInfos();
															if (list.size() > 0) {// 根据组织ID查询组织信息，有返回数据则认为创建成功

																if (MainApplication.loginStatus == null) {
																	MainApplication.loginStatus = new LoginStatusEntity();
																}

																// Marks the user as admin of the new organisation,
																// replacing the earlier admin count and admin id.
																MainApplication.loginStatus.setAdminCount(1);
																MainApplication.loginStatus.setAdminOrg(response.getOrgId());
																OrgInfo org = list.get(0);// 获取查询返回的org
																// 把org对象添加到组织集合中
																MainApplication.orgList.remove(org);
																MainApplication.orgList.add(org);
																OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
																try {
																	// Login or account errors from the database update
																	// are only logged, and the flow still goes on to
																	// restart the index screen.
																	OrgInfoDaoImp.getInstance(mContext).updateWithId(org, null,null);
																} catch (UnloginException e) {
																	e.printStackTrace();
																} catch (AccountException e) {
																	e.printStackTrace();
																} // 把新获取的组织信息更新到数据库
																mBaseHandler.sendEmptyMessage(HANDLER_OTHER_DATA_FINISH);
																Intent mIntent = new Intent();
																// Every activity is finished and IndexActivity
																// started with extras that flag the new organisation
																// and point it at the contact fragment.
																MainApplication.finishAllActivities();
																mIntent.setClass(mContext, IndexActivity.class);
																mIntent.putExtra("join_new_org", true);
																mIntent.putExtra("index", "contactFragment");
																startActivity(mIntent);
																
																getActivity().finish();
																CommonUtils.getStatusBarHeight(mContext);
															}
														}
													} else {
														mBaseHandler.sendEmptyMessage(CREATE_ORG_FAIL);
													}
												}
											});
									
									// Refreshes the person's info alongside getOrg; its callback
									// ignores the result.
									InteractService.getPersonInfo(MainApplication.currentPerson.getJid(), 
											MainApplication.currentPerson.getProfileId() + "",
											GeneralManager.getServiceGroup(), 
											new InteractService.OnInteractListener() { 
												@Override 
												public void onResult(boolean result, Object obj) { 

												} 
											},
											mContext);
									
								} else {
									dismissProgressDialog();
									// A failure whose object text equals this code shows the
									// account_num message filled with an organisation name instead
									// of the generic failure toast.
									if(obj!=null&&obj.toString().equals("0070713")){
										String name="";
										if(MainApplication.orgList != null && MainApplication.loginStatus != null
												&& MainApplication.loginStatus.getAdminOrg() != null){
											// adminOrg holds ids separated by ";", and each listed
											// org whose id is among them overwrites name, so the
											// last match wins: adminOrg "12;34" with orgs 12 "A"
											// then 34 "B" gives "B", and no match leaves "".
											for(int i =0;i<MainApplication.orgList.size();i++){
												if(Arrays.asList(MainApplication.loginStatus.getAdminOrg().split(";")).contains(
														MainApplication.orgList.get(i).getOrgId())){
													name = MainApplication.orgList.get(i).getName();
												}
											}
										}
										ToastUtil.getInstance(mContext).show(
												String.format(getString(R.string.account_num),name));
										return;
									}
									// Any other failure, including a null object, is reported as
									// CREATE_ORG_FAIL.
									mBaseHandler.sendEmptyMessage(CREATE_ORG_FAIL);
								}
							}
						}, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}

					
			break;
		case R.id.tv_org_type:
			showOrgSelectDialog();
			break;
			
		case R.id.tv_org_industry://选择组织行业
			// The chosen value comes back on mBaseHandler as ORG_INDUSTRY_SELECT.
			DialogUtil.showTwoLevelPicker(industry, ORG_INDUSTRY_SELECT, mContext, mBaseHandler);
			break;
		default:
			
			break;
		}
	}
	
		/**
		 * 显示选择组织类型
		 */
		public void showOrgSelectDialog() {
			// Each of the six buttons writes its label into tv_org_type, which fires the watcher,
			// so a button text gets a code other than -1 only when it matches an org_type string.
			final Dialog dialog = new Dialog(mContext,
					R.style.CommonDialogStyle);
			LayoutInflater li = LayoutInflater.from(mContext);
			View view = li.inflate(R.layout.dialog_pop_select_org, null);
			
			final Button btn_type1 = (Button) view.findViewById(R.id.dialog_org_type1);
			final Button btn_type2 = (Button) view.findViewById(R.id.dialog_org_type2);
			final Button btn_type3 = (Button) view.findViewById(R.id.dialog_org_type3);
			final Button btn_type4 = (Button) view.findViewById(R.id.dialog_org_type4);
			final Button btn_type5 = (Button) view.findViewById(R.id.dialog_org_type5);
			final Button btn_type6 = (Button) view.findViewById(R.id.dialog_org_type6);
			
			Button btnCancel = (Button) view.findViewById(R.id.dialog_sex_cancel);
			
			btn_type1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isDoubleClick ignores rapid repeat taps, here and on the other buttons.
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type1.getText().toString());
					dialog.dismiss();
				}
			});
			
			btn_type2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type2.getText().toString());
					dialog.dismiss();
				}
			});
			
			btn_type3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type3.getText().toString());
					dialog.dismiss();
				}
			});
			
			btn_type4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type4.getText().toString());
					dialog.dismiss();
				}
			});
			
			btn_type5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type5.getText().toString());
					dialog.dismiss();
				}
			});
			
			btn_type6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					tv_org_type.setText(btn_type6.getText().toString());
					dialog.dismiss();
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isDoubleClick())
						return;
					
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
	
			// 获取对话框window属性设置
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// 设置窗口出现的位置
			window.setGravity(Gravity.TOP);
			wl.x = 0;
	
			// 初始化显示
			DisplayMetrics dm = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Measuring with UNSPECIFIED specs gives the content's natural height before showing,
			// which sets both y and height.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			wl.y = MainApplication.screenHeight - view.getMeasuredHeight();
			wl.width = MainApplication.screenWidth;
			wl.height = view.getMeasuredHeight();
	
			wl.alpha = 1.0f;
	
			window.setAttributes(wl);
			// Slides the content up from screenHeight pixels below its place to its final place
			// over 500 ms.
			TranslateAnimation trans_a =new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
			trans_a.setDuration(500);
			view.startAnimation(trans_a);
			dialog.show();
			// Cancelling by back or an outside touch also dismisses the dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface code) {
					dialog.dismiss();
					dialog.cancel();
				}
			});
		}
	
		@Override
		protected void HandleLeftNavBtn() {
			super.HandleLeftNavBtn();
			// After the base back handling, person names are refreshed.
			CommonUtils.refreshPersonNames(mContext);
		}
		
		@Override
		protected void handleBaseMessage(Message msg) {
			super.handleBaseMessage(msg);
			switch (msg.what) {
			case ORG_INDUSTRY_SELECT:
				// The choice is kept for the next picker opening and shown in the label, which
				// fires the watcher.
				industry = (String) msg.obj;
				tv_org_industry.setText(industry);
				break;
			case ORG_OUT_TIME_FAIL:
				// The timeout only closes the progress dialog and shows no message.
				dismissProgressDialog();
				break;
			case CREATE_ORG_SUCCESS:
				mToast.show("创建组织成功");
				break;
			case CREATE_ORG_FAIL:
				mToast.show("创建组织失败");
				break;
			default:
				break;
			}
		}

		
}
