/*
 * Shows one organization membership of the current user and lets them edit their contact details
 * or leave the organization. The launching intent supplies an organization type plus a bundle
 * holding the member record and department list. initIntent copies these into fields, and initView
 * then shows the company, school or family panel from them, so initIntent must run first. Edits go
 * to a child activity, come back through onActivityResult, and are sent to the server by
 * updataMsg. Server callbacks post message codes to mBaseHandler, and handleBaseMessage shows
 * toasts, saves the member locally, or drops the organization from MainApplication.orgList and
 * closes the screen.
 */
package com.alverio.torvodex.view.activity.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.NoticeHandler;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.adapter.OrganDapertApdater;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.OrganListView;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

public class OrganizationInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "organ_type" extra; ORGRAN_COMPANY and any value other than the two below
	 * select the company panel in initIntent and initView.
	 */
	public static final int ORGRAN_COMPANY = 0;
	public static final int ORGRAN_SCHOOL = 1;
	public static final int ORGRAN_FAMILY = 2;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHONE_COMPANY = 151; //修改手机电话号码
	private static final int PHONE_SCHOOL = 152;
	private static final int PHONE_FAMILY = 153;
	private static final int EMAIL_COMPANY = 150; //修改邮箱
	/**
	 * These and the OUT_ORG_ codes are msg.what values for handleBaseMessage; OUT_ORG_ reuses 0 to
	 * 2, the same numbers as the ORGRAN_ types, but they are only ever compared with msg.what.
	 */
	private static final int SHOW_UPDATE_SUCCESS = 154;
	private static final int SHOW_UPDATE_FAIL = 155;
	private static final int OUT_ORG_SUCCESS = 0;
	private static final int OUT_ORG_FAIL = 1;
	private static final int OUT_ORG_ADMIN_FAIL = 2;
	private String str_msg_phone_school;
	private String str_msg_name2_school; // 姓名(管理员备注名)
	private String str_msg_phone_company, str_msg_email_company,
		str_msg_name2_company, str_msg_name2_family, str_msg_phone_family,	str_msg_relation_family;
	private TextView tv_msg_child_school, tv_msg_class_school,// 儿童(班级)
		tv_msg_name2_school, tv_msg_phone_school, tv_msg_name2_company, tv_msg_phone_company,
				tv_msg_email_company, tv_msg_name2_family, tv_msg_phone_family, tv_msg_relation_family;
	private LinearLayout ll_msg_name2_school, ll_msg_phone_family, ll_msg_phone_company, ll_msg_email_company, ll_msg_phone_school;
	private View line_below_ll_msg_phone_school, hengxian_downschool;
	private LinearLayout show_schooltofamily;
	private LinearLayout ll_organ_company, ll_organ_school, ll_organ_family;
	private OrganListView listview_dapertment_cpmpany, listview_class_school;
	/**
	 * Filled from the bundle in initIntent; an auth of 2 keeps the leave button hidden, and type
	 * starts as the company value.
	 */
	private int auth = -1;
	private int type = 0;
	private String organId;
	private String organName;
	private static final int LINE_COUNTOVER_ONE = 2222;
	private PersonInfoDaoImp personInfoDaoImp = null;
	private OrgMember orgMember = null;
	private List<OrgMembDept> orgMembDepts = null;
	private List<DepartmentInfo> departmentInfos = null;
  	Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_info);
		ActivityHelper.init(this);
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		// initIntent must come before initView, which reads type, organName and the string fields
		// that initIntent fills.
		initIntent();
		initView();
        // Registered here and removed again in onDestroy.
        MainApplication.addActivity(this);
	}

	/**
	 * Runs the UI side of each server callback; the base class sees the same message first.
	 */
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case SHOW_UPDATE_SUCCESS:
				mToast.show(getString(R.string.update_paw_success));
				OrgMemberDaoImp orgMemberDaoImp = null;
				try {
					// If the DAO cannot be obtained because of a login or account exception, the
					// success toast is still shown but the local member record is not updated.
					orgMemberDaoImp = OrgMemberDaoImp.getInstance(mContext);
				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				}
				if (orgMemberDaoImp != null) {
					orgMemberDaoImp.updateOrgMemb((OrgMember) msg.obj);
				}
				break;
			case SHOW_UPDATE_FAIL:
				mToast.show(getString(R.string.update_paw_fail));
				break;
			case LINE_COUNTOVER_ONE:
				// msg.obj is the TextView that IsOverOneLine found wrapping past one line.
				TextView tv = (TextView) msg.obj;
				tv.setGravity(Gravity.LEFT);
				break;
			case OUT_ORG_SUCCESS:
				dismissProgressDialog();
				// If IndexActivity.isOutOrg is already set, nothing is removed and the screen
				// stays open; otherwise the flag is held for the removal and cleared before
				// finish().
				if (IndexActivity.isOutOrg) {
					return;
				}
				IndexActivity.isOutOrg = true;
				// Removes only the first entry whose org id equals organId, clearing the admin
				// status first if it was the user's admin org. With no match there is no toast,
				// but the screen still closes.
				for (int i = 0; i < MainApplication.orgList.size(); i++) {
					if (!organId.equals(MainApplication.orgList.get(i).getOrgId())) {
						continue;
					}
					if (organId
							.equals(MainApplication.loginStatus.getAdminOrg())) {
						MainApplication.loginStatus.setAdminCount(0);//更新管理员状态
						MainApplication.loginStatus.setAdminOrg("");
					}
					MainApplication.orgList.remove(i);
					LogUtil.log("organ", "当前加入组织的大小===" + MainApplication.orgList.size());
					mToast.show(getString(R.string.out_org_success));
					break;
				}
				IndexActivity.isOutOrg = false;
				finish();
				CommonUtils.overrideSlideLeft(mContext);
				break;
			case OUT_ORG_FAIL:
				mToast.show(getString(R.string.out_org_fail));
				break;
			case OUT_ORG_ADMIN_FAIL:
				DialogUtil.showSureDialog(mContext, getString(R.string.update_apk_dialog_title),
						getString(R.string.out_org_admin_fail), mContext, new DialogUtil.SureCallback() {
							@Override
							public void sure() {
							}
						});
				break;

		}

	}

	@SuppressLint("NewApi")
	public void initIntent() {
		// Throws if the extras or the "bundle" extra are absent; auth is unboxed from an Integer,
		// so a missing "auth" key fails with a NullPointerException.
		type = getIntent().getExtras().getInt("organ_type");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		auth = (Integer) bundle.get("auth");
		organName = (String) bundle.get("organName");
		organId = (String) bundle.get("organId");
		orgMember = (OrgMember) bundle.get("orgMember");
		orgMembDepts = (List<OrgMembDept>) bundle.get("orgMembDepts");
		// Copies only the fields the chosen panel shows; orgMember must be non-null here.
		switch (type) {
			case ORGRAN_SCHOOL:
				str_msg_name2_school = orgMember.getRemarkName();
				str_msg_phone_school = orgMember.getPhoneNum();
				break;
			case ORGRAN_FAMILY:
				str_msg_relation_family = orgMember.getChildRelationship();//宝宝与自己的关系
				str_msg_name2_family = orgMember.getRemarkName();
				str_msg_phone_family = orgMember.getPhoneNum();
				break;
			default:
				// The leave button appears only for the company panel, when auth is not 2 and this
				// org is not the user's admin org. The "" + prefix turns a null admin org into the
				// text "null", so equals never throws: for admin org null and organId "12", "null"
				// is compared with "12" and the button shows.
				if (MainApplication.loginStatus != null && !(auth == 2) && !("" + MainApplication.loginStatus.getAdminOrg()).equals(organId)) {
					showRightNavaBtn(R.drawable.out_organ);
				}
				str_msg_name2_company = orgMember.getRemarkName();
				str_msg_phone_company = orgMember.getPhoneNum();
				str_msg_email_company = orgMember.getEmail();
				break;
		}
	}

	public void initView() {
		ll_organ_company = (LinearLayout) findViewById(R.id.ll_organ_company);
		ll_organ_school = (LinearLayout) findViewById(R.id.ll_organ_school);
		ll_organ_family = (LinearLayout) findViewById(R.id.ll_organ_family);
		titleText.setText(organName);
		switch (type) {
			case ORGRAN_SCHOOL:
				ll_organ_company.setVisibility(View.GONE);
				ll_organ_school.setVisibility(View.VISIBLE);
				ll_organ_family.setVisibility(View.GONE);
				listview_class_school = (OrganListView) findViewById(R.id.listview_class_school);
				show_schooltofamily = (LinearLayout) findViewById(R.id.show_schooltofamily);

				tv_msg_child_school = (TextView) findViewById(R.id.tv_msg_child_school);// 儿童(班级)
				tv_msg_class_school = (TextView) findViewById(R.id.tv_msg_class_school);// 儿童(班级)
				tv_msg_name2_school = (TextView) findViewById(R.id.tv_msg_name2_school);// 昵称2
				tv_msg_phone_school = (TextView) findViewById(R.id.tv_msg_phone_school);
				ll_msg_name2_school = (LinearLayout) findViewById(R.id.ll_msg_name2_school);// 昵称2
				hengxian_downschool = (View) findViewById(R.id.hengxian_downschool);
				ll_msg_phone_school = (LinearLayout) findViewById(R.id.ll_msg_phone_school);
				line_below_ll_msg_phone_school = (View) findViewById(R.id.line_below_ll_msg_phone_school);

				// Set before the role check, although each of the three role branches below hides
				// the phone row.
				tv_msg_phone_school.setText(str_msg_phone_school);

				View view = (View) findViewById(R.id.line_view_school);
				// Branches on the member's role name. The first role shows the children, the
				// remark name and the class list; the other two hide the name row and show only
				// the class list. Any other role name leaves the layout's default visibility.
				if ("家长".equals(orgMember.getPriorityIdName())) {
					ll_msg_phone_school.setVisibility(View.GONE);
					line_below_ll_msg_phone_school.setVisibility(View.GONE);
					show_schooltofamily.setVisibility(View.GONE);
					listview_class_school.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
					// getChildrenName must be non-null; "A|B" is shown as "A、B".
					tv_msg_child_school.setText(orgMember.getChildrenName().replace("|", "、"));
					tv_msg_name2_school.setText(str_msg_name2_school);
					// The one-line check runs after layout, through IsOverOneLine.
					IsOverOneLine(tv_msg_name2_school);
					listview_class_school.setAdapter(new OrganDapertApdater(this, ORGRAN_SCHOOL, orgMembDepts, organId));
				} else if ("老师".equals(orgMember.getPriorityIdName())) {
					ll_msg_phone_school.setVisibility(View.GONE);
					line_below_ll_msg_phone_school.setVisibility(View.GONE);
					show_schooltofamily.setVisibility(View.GONE);
					listview_class_school.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
					ll_msg_name2_school.setVisibility(View.GONE);
					hengxian_downschool.setVisibility(View.GONE);
					listview_class_school.setAdapter(new OrganDapertApdater(this, ORGRAN_SCHOOL, orgMembDepts, organId));
				} else if ("学生".equals(orgMember.getPriorityIdName())) {
					ll_msg_phone_school.setVisibility(View.GONE);
					line_below_ll_msg_phone_school.setVisibility(View.GONE);
					show_schooltofamily.setVisibility(View.GONE);
					listview_class_school.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
					ll_msg_name2_school.setVisibility(View.GONE);
					hengxian_downschool.setVisibility(View.GONE);
					listview_class_school.setAdapter(new OrganDapertApdater(this, ORGRAN_SCHOOL, orgMembDepts, organId));
				}
				// Attached even when a branch above hid the phone row, so it can only fire for
				// roles that keep the row visible.
				ll_msg_phone_school.setOnClickListener(this);




				break;
			case ORGRAN_FAMILY:
				ll_organ_company.setVisibility(View.GONE);
				ll_organ_school.setVisibility(View.GONE);
				ll_organ_family.setVisibility(View.VISIBLE);

				tv_msg_relation_family = (TextView) findViewById(R.id.tv_msg_relation_family);//与宝宝关系
				tv_msg_name2_family = (TextView) findViewById(R.id.tv_msg_name2_family);
				tv_msg_phone_family = (TextView) findViewById(R.id.tv_msg_phone_family);
				ll_msg_phone_family = (LinearLayout) findViewById(R.id.ll_msg_phone_family);
				// The family panel only displays values; no click listeners are attached to it.
				tv_msg_relation_family.setText(str_msg_relation_family);
				tv_msg_phone_family.setText(str_msg_phone_family);
				tv_msg_name2_family.setText(str_msg_name2_family);
				break;
			default:
				ll_organ_company.setVisibility(View.VISIBLE);
				ll_organ_school.setVisibility(View.GONE);
				ll_organ_family.setVisibility(View.GONE);
				listview_dapertment_cpmpany = (OrganListView) findViewById(R.id.listview_dapertment_cpmpany);
				tv_msg_name2_company = (TextView) findViewById(R.id.tv_msg_name2_company);
				tv_msg_phone_company = (TextView) findViewById(R.id.tv_msg_phone_company);
				tv_msg_email_company = (TextView) findViewById(R.id.tv_msg_email_company);

				ll_msg_phone_company = (LinearLayout) findViewById(R.id.ll_msg_phone_company);
				ll_msg_email_company = (LinearLayout) findViewById(R.id.ll_msg_email_company);

				tv_msg_name2_company.setText(str_msg_name2_company);
				tv_msg_phone_company.setText(str_msg_phone_company);
				tv_msg_email_company.setText(str_msg_email_company);
				ll_msg_phone_company.setOnClickListener(this);
				ll_msg_email_company.setOnClickListener(this);

				listview_dapertment_cpmpany.setAdapter(new OrganDapertApdater(this, ORGRAN_COMPANY, orgMembDepts, organId));

				break;
		}
	}

	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first key-down of a back press and ignores auto-repeat; false is
		// returned for every key, so the framework's default handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// A new Intent per click; the currently shown text is sent as the editor's starting value.
		Intent intent = new Intent();
  		switch (v.getId()) {
 			case R.id.ll_msg_phone_company:
				intent.setClass(mContext, EditHomePhoneActivity.class);
				intent.putExtra("phone", tv_msg_phone_company.getText());
				startActivityForResult(intent, PHONE_COMPANY);
				CommonUtils.overrideSlideIn(mContext);
				break;
 			case R.id.ll_msg_email_company:
				intent.setClass(mContext, EmailAddressActivity.class);
				intent.putExtra("email", tv_msg_email_company.getText());
				startActivityForResult(intent, EMAIL_COMPANY);
				CommonUtils.overrideSlideIn(mContext);
				break;
 			case R.id.ll_msg_phone_school:
				intent.setClass(mContext, EditHomePhoneActivity.class);
				intent.putExtra("phone", tv_msg_phone_school.getText());
				startActivityForResult(intent, PHONE_SCHOOL);
				CommonUtils.overrideSlideIn(mContext);
				break;

			default:
				break;
		}
	}

	@Override
	public void HandleRightNavBtn() {
		// Asks for confirmation first; only the dialog's confirm action sends the leave request,
		// with the current profile id and this membership's member id.
		DialogUtil.showOutDialog(mContext, "退出" + organName+"\n（将清除该组织所有相关记录，请慎重考虑）" , "确认退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is closed below on failure, and in handleBaseMessage on
				// success.
				loadProgressDialog();
				InteractService.exitOrg(String.valueOf(MainApplication.currentPerson.getProfileId()), String.valueOf(orgMember.getMemberId()), new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object datas) {
						if (success) {
							// The success message is queued before local notice records are
							// cleared. MsgFragment is then told, with RE_MSG_LIST_SUCESS and the org id, to
							// drop that organization.
							mBaseHandler.sendEmptyMessage(OUT_ORG_SUCCESS);
							try {
								// Either exception skips the MsgFragment notification, but
								// OUT_ORG_SUCCESS has already been queued by then.
								NoticeHandler.clearDB(mContext, organId);
								Message message = new Message();
								message.what = MsgFragment.RE_MSG_LIST_SUCESS;
								message.obj = organId;
								MsgFragment.handler.sendMessage(message);
							} catch (UnloginException e) {
								e.printStackTrace();
							} catch (AccountException e) {
								e.printStackTrace();
							}
						} else {
							dismissProgressDialog();
							// A null result, or any code other than this exact one, gives the
							// generic failure toast; only an exact match shows the admin dialog.
							if (datas == null) {
								mBaseHandler.sendEmptyMessage(OUT_ORG_FAIL);
							} else {
								if ("0070703".equals(datas)) {
									mBaseHandler.sendEmptyMessage(OUT_ORG_ADMIN_FAIL);
								} else {
									mBaseHandler.sendEmptyMessage(OUT_ORG_FAIL);
								}
							}
						}
					}
				}, mContext);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits change nothing; on RESULT_OK, data is read without a null check.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// Each case updates both the shown text and orgMember, then sends the whole member
			// record, so the server receives every field, not only the edited one.
			case PHONE_COMPANY:
				tv_msg_phone_company.setText(data.getStringExtra("phone"));
				orgMember.setPhoneNum(data.getStringExtra("phone"));
				updataMsg();
				break;
			case EMAIL_COMPANY:
				tv_msg_email_company.setText(data.getStringExtra("email"));
				orgMember.setEmail(data.getStringExtra("email"));
				updataMsg();
				break;
			case PHONE_SCHOOL:
				tv_msg_phone_school.setText(data.getStringExtra("phone"));
				orgMember.setPhoneNum(data.getStringExtra("phone"));
				updataMsg();
				break;
			case PHONE_FAMILY:
				tv_msg_phone_family.setText(data.getStringExtra("phone"));
				orgMember.setPhoneNum(data.getStringExtra("phone"));
				updataMsg();
				break;
		}
	}

	/**
	 * 更新个人信息
	 */
	public void updataMsg() {
		// 请求服务器
		InteractService.setOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), null, orgMember, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener()
		{

			@Override
			public void onResult(boolean success, Object _data) {
				// Success needs the success flag, non-null data, and data whose text is not
				// exactly "falied!". The message carries orgMember so the handler can store it in
				// the local database.
				if (success && _data != null) {
					if (!_data.toString().equals("falied!")) {
						Message msg = new Message();
						msg.what = SHOW_UPDATE_SUCCESS;
						msg.obj = orgMember;
						mBaseHandler.sendMessage(msg);
						LogUtil.log("testtt", "SHOW_UPDATE_SUCCESS");
					} else {
						mBaseHandler.sendEmptyMessage(SHOW_UPDATE_FAIL);
					}
				} else {
					mBaseHandler.sendEmptyMessage(SHOW_UPDATE_FAIL);
				}

			}
		});
	}

	/**
	 * Posting defers the check until the view is laid out, when getLineCount reflects the wrapped
	 * text; read earlier it can return 0. Text that runs past one line is then left-aligned
	 * through the handler.
	 */
	public void IsOverOneLine(final TextView text) {
		final int line_count = 1;
		text.post(new Runnable() {
					@Override
					public void run() {
						int lineCount = text.getLineCount();
						if (lineCount > line_count) {
							Message msg = new Message();
							msg.what = LINE_COUNTOVER_ONE;
							msg.obj = text;
							mBaseHandler.sendMessage(msg);
						}
					}
				}
		);
	}

	/**
	 * 转全角的函数(SBC case)
	 *
	 *全角空格为12288，半角空格为32
	 *其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	 * @return String
	 */
	public static String halfToFull(String input) {
		// Works on a char copy: "a1" becomes chars 65345 and 65297, and a space becomes 12288. All
		// other chars are kept as they are, and null input throws.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) //半角空格
			{
				c[i] = (char) 12288;
				continue;
			}

			if (c[i] > 32 && c[i] < 127)	//其他符号都转换为全角
				c[i] = (char)(c[i] + 65248);
		}
		return new String(c);
	}



}
