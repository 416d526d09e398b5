/*
 * Hosts a tabbed contact picker whose mode, a static viewType taken from the create_type intent
 * extra, decides three things: which tabs exist, how many picks the confirm button needs, and what
 * confirming does. Confirming either returns the picks as a result, creates a group chat, or
 * invites people into an existing room. Three fragments report taps through the listener
 * callbacks: an organization tree, a contact list, and phone contacts for types 5 and 9. Each
 * callback funnels into selectContact, which keeps the static selectContact list, each fragment's
 * static contactBeans list and the tree's nodes in step, then refreshes the head strip or count
 * label and the button. The selection lists, viewType and hasSelectPeople are static, so onCreate
 * must seed them from the intent before building the fragments, and onDestroy resets them for the
 * next use.
 */
package com.alverio.torvodex.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.multistage.tree.Node;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.HorizontalListView;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.MyFragmentPagerAdapter;
import com.alverio.torvodex.view.adapter.SelectHeadsAdapter;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.alverio.torvodex.view.fragment.PhoneContactFragment;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.Message;

/**
 * @Description:选择联系人
 */
public class SelectContactActivity extends FragmentActivity implements SelectHeadsAdapter.OnDeleteSelectedHeadListener,
		ContactListFragment.OnArticleSelectedListener, OrganizationFragment.OrgOnArticleSelectedListener,PhoneContactFragment.OnContactSelectedListener {
	Logger logger = Logger.getLogger(SelectContactActivity.class);

	/**
	 * create_type values compared in onCreate; each one picks a viewType (ADD_MEMBERS gives 3,
	 * CREATE_MULTI_ROOM gives 6, ADD_MULTI_ROOM_MEMBERS gives 7).
	 */
	public static String ADD_MEMBERS = "add_members";// 添加成员
	public static String CREATE_MULTI_ROOM = "create_multi_room";// 创建群聊
	public static String ADD_MULTI_ROOM_MEMBERS = "add_multi_room_members";// 添加群聊成员

	/**
	 * CREATE_DIS gives viewType 1, MSG_MEMBERS gives 4, CALL_MEMBERS gives 5 and CHOOSE_MEMBERS
	 * gives 9; any other create_type leaves the previous value, normally 0 after onDestroy.
	 */
	public static String CREATE_DIS = "create_dis";// 创建讨论组
	public static String MSG_MEMBERS = "msg_members";// 短信通知添加组成员
	public static String CALL_MEMBERS = "call_members";//  语音呼叫，选择成员
	public static String CHOOSE_MEMBERS = "choose_members";//  选择联系人，可单个、多个

	/**
	 * view类型: 0-默认;1-创建讨论组；2-创建工会消息；3-添加讨论组成员
	 */
	public static int viewType = 0;
	/**
	 * Both are filled by InitImage and read when MyOnPageChangeListener is constructed, so
	 * InitImage has to run first.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private View parent;
	private TextView tv_contact, tv_organization,tv_phone_contact;
	private LinearLayout ll_organization, ll_contact,ll_phone_contact;
	private LinearLayout ll_select_contact_tag, ll_rechange_cursor, ll_search;
	LayoutInflater inflater;
	private RelativeLayout rl_tag;
	private ImageView iv_contact, iv_organization,iv_phone_contact,image;
	private ViewPager mPager;
	/**
	 * Pager pages in tab order: organization at 0, contact list at 1, phone contacts at 2 only for
	 * types 5 and 9.
	 */
	private ArrayList<Fragment> fragmentList;
	// 二页
	private ContactListFragment btFragment;
	// 一页
	private OrganizationFragment thirdFragment;
	// 三页 手机通讯录
	private PhoneContactFragment threeFragment;

	MyFragmentPagerAdapter fragmentPagerAdapter;

	/**
	 * Static, so it outlives this instance. onCreate clears it and seeds it from the intent,
	 * selectContact edits it, and onDestroy empties it.
	 */
	public static List<SelectContactBean> selectContact = new ArrayList<>();// 存放选择的人员结果集
	/**
	 * Departments picked in the organization tree. getNums rebuilds it in type 2, and the confirm
	 * button returns a copy.
	 */
	public static List<SelectDeptBean> selectDeptBeens = new ArrayList<>();// 存放选择的部门结果集
	public TextView titleText, leftBtn, rightBtn, tv_peoples;
	public Button btn_start;
	private HorizontalListView hlv_peoples;
	private Context mContext;
	private SelectHeadsAdapter adapter;// 头像适配
	private RelativeLayout ll_bottom_add;

	protected Resources resource;
	public static boolean isSelect = false;

	public static boolean isResh = false;// 是否刷新
	/**
	 * Count of people already in the target, added to every displayed total: 1 for the creator in
	 * types 1, 6 and 9, or the current group size in types 3 and 7.
	 */
	public static int hasSelectPeople = 0;// 已经选择的联系人
	/**
	 * Set per mode in onCreate: the configured conference limit (default 50) for types 1, 3 and 9,
	 * 500 for types 6 and 7, and 999 otherwise.
	 */
	public static int maxSize = 5;// 勾选人员的数量

	public String create_type;
	/**
	 * Broadcast action that makes choiceNotice return the current selection and close.
	 */
	public static final String CHOICE_PERSON_NOTICE = "CHOICE_PERSON_NOTICE";

	private String groupName;
	private boolean verify;
	/**
	 * Scratch probe reused by getNums and the confirm handler to look up a tree node by its curId.
	 */
	Node node;

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags) throws IntentSender.SendIntentException {
		super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	/**
	 * Unchecks every bean in the fragments' static lists; onResume calls it before re-marking only
	 * the beans still selected.
	 */
	public void clearAllCheck() {
		for (SelectContactBean selectContactBean : ContactListFragment.contactBeans) {
			selectContactBean.setChecked(false);
		}
		for (SelectContactBean selectContactBean : PhoneContactFragment.contactBeans) {
			selectContactBean.setChecked(false);
		}
		for (SelectContactBean selectContactBean : PhoneContactFragment.contactBeans) {
			selectContactBean.setChecked(false);
		}
	}

	@SuppressLint("StringFormatMatches")
	public void selectContact(List<SelectContactBean> contactBeans, boolean isFragment) {
		for (SelectContactBean bean : contactBeans) {

			int index = ContactListFragment.contactBeans.indexOf(bean);
			if (index != -1) {
				ContactListFragment.contactBeans.get(index).setChecked(bean.isChecked());
			}
			int index2 = PhoneContactFragment.contactBeans.indexOf(bean);
			if (index2 != -1) {
				PhoneContactFragment.contactBeans.get(index2).setChecked(bean.isChecked());
			}

			if (bean.isChecked()) {
				if (!selectContact.contains(bean)) {
					selectContact.add(selectContact.size(), bean);
					notifyToNode(isFragment, bean);
				}

			} else {
				selectContact.remove(bean);
				notifyToNode(isFragment, bean);
			}
		}

		// Refreshes the display after the batch: the head strip scrolls to the last pick in all
		// modes but 2, while mode 2 recounts departments and people.
		int size = selectContact.size();
		if (viewType != 2) {
			int selectPostion = 0;
			if (size > 0) {
				selectPostion = size - 1;
			}
			hlv_peoples.scrollToPosition(selectPostion,
					(int) (MainApplication.scaleFactor * 38.33));
			hlv_peoples.requestLayout();
			if (adapter != null) {// type 5 (call) has no head strip
				adapter.notifyDataSetChanged();
			}
		} else {
			getNums(true);
		}

		// The button needs 2 picks normally and 1 in types 3 and 7, unless a roomJid is given. For
		// example, type 1 with one pick and no room stays disabled, while type 3 with one pick is
		// enabled.
		if (viewType != 2
				&& size < (viewType != 3 && viewType != 7 ? 2 : 1)
				&& CommonUtils.isBlank(roomJid)) {
			btn_start.setEnabled(false);
		} else {
			btn_start.setEnabled(true);
		}
		if (viewType == 9 && size > 0) {
			btn_start.setEnabled(true);
		}
		// Label total includes hasSelectPeople. Creating a discussion with 2 picks and
		// hasSelectPeople 1 shows 3.
		if (viewType != 2) {
			btn_start.setText(String.format(
					getString(R.string.select_affirm_peoples),
					size + hasSelectPeople));
		} else {
			btn_start.setText(R.string.update_paw_true);
		}
		// In type 9 any non-empty selection makes selectOnePerson return the list and finish at
		// once.
		if (selectContact.size() >= 1) {
			selectOnePerson();
		}
	}

	// 统计数目
	public void getNums(boolean isClear) {
		if (selectDeptBeens != null) {
			// 先加上所有部门数
			int local = 0;
			if (!isClear) {
				for (SelectDeptBean bean : selectDeptBeens) {
					local += bean.getPeoples();
				}
			}

			if (null != thirdFragment.listView && null != thirdFragment.listView.adapter) {

				List<Node> list = null;
				// Entries keyed "checks" carry the checked node list; any other entry replaces the
				// running total outright, including the department sum gathered above.
				Map<String, Object> map = thirdFragment.listView.adapter.getCheckedInfo();
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					if ("checks".equals(entry.getKey())) {
						list = (List<Node>) entry.getValue();
					} else {
						local = (Integer) entry.getValue();
					}
				}

				if (isClear) {
					selectDeptBeens.clear();
				}

				// Each checked node becomes a department entry and adds its member count only when
				// no equal entry is stored yet, so a department is counted once.
				for (Node node : list) {
					SelectDeptBean bean = new SelectDeptBean();
					bean.setOrgId(node.getOrgId());
					bean.setPeoples(node.getMembers());
					bean.setDeptId(node.getCurId());
					if (!selectDeptBeens.contains(bean)) {
						selectDeptBeens.add(bean);
						local += node.getMembers();
					}
				}

			}

			// A picked contact counts individually only if its curId matches no visible tree node
			// and it appears in the contact list fragment; this keeps people reached through the
			// tree from being counted twice.
			for (SelectContactBean contactBean : selectContact) {
				try {
					node = new Node();
					node.setCurId(contactBean.getCurId());
					if (thirdFragment.listView != null && thirdFragment.listView.adapter != null) {
						if (thirdFragment.listView.adapter.getVisibleNodes().indexOf(node) == -1) {
							if (ContactListFragment.contactBeans != null && ContactListFragment.contactBeans.size() > 0
									&& ContactListFragment.contactBeans.contains(contactBean)) {
								local++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (null != tv_peoples) {
				// Shows the total plus hasSelectPeople, with the number coloured through HTML font
				// markup.
				tv_peoples.setText(Html
						.fromHtml("已选<font color=#22D0B4>" + Integer.valueOf(local + hasSelectPeople) + "人</font>"));
			}
		}
	}

	/**
	 * 检查所有父节点的选中状态
	 *
	 * @param node
	 *            目标显示节点
	 * @return
	 */
	private boolean isParentChecked(Node node) {
		boolean isChecked = node.isChecked();
		Node parent = node.getParent();
		if (parent != null) {
			isChecked = parent.isChecked();
			if (isChecked) {
				return true;
			} else {
				// 继续向上找
				return isParentChecked(parent);
			}
		}
		return isChecked;
	}

	/**
	 * Builds a probe Node from the bean's person data and ids and looks it up in the tree's data
	 * nodes by equals. A match takes the bean's checked state, and in type 2 also goes through
	 * setNodeChecked before the tree redraws.
	 */
	private void notifyToNode(boolean isFragment, SelectContactBean bean) {
		if (!isFragment) {
			PersonInfo info = bean.getPersonInfo();

			Node node = new Node();
			node.setChecked(bean.isChecked());
			node.setIconUrl(info.getHeadIconUrl());
			node.setTitle(info.getName());
			node.setProfileId(String.valueOf(info.getProfileId()));
			node.setSex(info.getSex());
			node.setJID(info.getJid());
			node.setCurId(bean.getCurId());
			node.setOrgId(bean.getOrgId());

			if (thirdFragment.listView != null && thirdFragment.listView.adapter != null) {

				int index = thirdFragment.listView.adapter.getDataNodes().indexOf(node);
				if (index != -1) {
					Node node2 = thirdFragment.listView.adapter.getDataNodes().get(index);
					node2.setChecked(bean.isChecked());
					if (viewType == 2) {
						thirdFragment.listView.adapter.setNodeChecked(node2, node2.isChecked());
					}
					thirdFragment.listView.adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@SuppressLint("StringFormatMatches")
	@Override
	protected void onResume() {
		// Repeats the button rule from selectContact, except that type 9 forces it on only for
		// more than one pick here.
		if (null != btn_start) {
			int size = selectContact.size();
			if (viewType != 2
					&& size < (viewType != 3 && viewType != 7 ? 2 : 1)
					&& CommonUtils.isBlank(roomJid)) {
				btn_start.setEnabled(false);
			} else {
				btn_start.setEnabled(true);
			}
			if (viewType == 9 && size > 1) {
				btn_start.setEnabled(true);
			}
			if (viewType != 2) {
				btn_start.setText(String.format(getString(R.string.select_affirm_peoples),
						size + hasSelectPeople));
			} else {
				btn_start.setText(R.string.update_paw_true);
			}
		}
		if (viewType != 2 && adapter != null) {
			hlv_peoples.requestLayout();
			adapter.notifyDataSetChanged();
		}

		if (btFragment != null && btFragment.adapter != null) {
			btFragment.adapter.notifyDataSetChanged();
		}

		if (thirdFragment != null && thirdFragment.listView != null && thirdFragment.listView.adapter != null) {
			thirdFragment.listView.adapter.notifyDataSetChanged();
		}

		if (threeFragment != null && threeFragment.adapter != null) {
			threeFragment.adapter.notifyDataSetChanged();
		}
		// Re-applies the stored selection after returning from another screen: fragment flags are
		// cleared, then the surviving beans are marked checked and pushed back through
		// selectContact. The loop runs over a copy so it does not depend on the list selectContact
		// edits.
		List<SelectContactBean> selected = new ArrayList<>(selectContact);
		clearAllCheck();
		for (SelectContactBean bean : selected) {
			bean.setChecked(true);
		}
		selectContact(selected, false);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Tab click handler that moves the pager to the page index fixed at construction.
	 */
	public class LXListener implements View.OnClickListener {
		private int index = 0;

		public LXListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Fills the page list only on the first call and builds the adapter once; later calls only
	 * refresh it. The fragments must already exist, which onCreate arranges by creating them
	 * before InitTextView.
	 */
	public void InitViewPager() {

		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}

		if (fragmentList.size() == 0) {
			fragmentList.add(thirdFragment);
			fragmentList.add(btFragment);
			if (null != threeFragment  && (viewType == 5 || viewType == 9)){
				fragmentList.add(threeFragment);
			}
		}
		rl_tag.setVisibility(View.VISIBLE);

		if (fragmentPagerAdapter == null) {
			fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
			mPager.setAdapter(fragmentPagerAdapter);
		} else {
			fragmentPagerAdapter.refresh();
		}

		// 对viewpager的监听
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置默认
		mPager.setCurrentItem(0);
		// 设置预加载页数
		mPager.setOffscreenPageLimit(countIndex);
	}

	private List<SelectContactBean> selectContactBeans = null;
	private List<SelectDeptBean> selectDeptHasBeen  = null;
	/**
	 * A non-blank value means the picks join this existing room instead of creating a new one.
	 */
	private String roomJid = "";

	@SuppressLint("StringFormatMatches")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CommonUtils.fetchSystemConfig(mContext, new String[]{"conferenceMaxMember"});
		inflater = LayoutInflater.from(this);
		parent = inflater.inflate(R.layout.activity_select_contact, null);
		setContentView(parent);
		ActivityHelper.initActivity(this);
		mContext = this;
		resource = getResources();
		titleText = (TextView) findViewById(R.id.common_title_middle_text);
		leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
		rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
		tv_peoples = (TextView) findViewById(R.id.tv_peoples);
		titleText.setText(R.string.select_contact);
		showLeftTxtBtn(R.drawable.bg_back_selector);

		// Binds the confirm button and head strip before anything below uses them.
		initBaseView();

		// Starts from an empty static selection so leftovers from an earlier instance cannot leak
		// in.
		selectContact.clear();
		Intent intent = getIntent();
		
		if (intent != null) {
			SelectContactBean selectContactBean = (SelectContactBean) intent.getSerializableExtra("selectContactBean");
			selectContactBeans = (ArrayList<SelectContactBean>) intent.getSerializableExtra("selectContactBeans");
			selectDeptHasBeen = (ArrayList<SelectDeptBean>) intent.getSerializableExtra("departmentIds");
			roomJid = intent.getStringExtra("roomJid");
			// A single preselected bean replaces any list extra and is marked checked.
			if (selectContactBean != null) {
				selectContactBean.setChecked(true);
				selectContactBeans = new ArrayList<SelectContactBean>();
				selectContactBeans.add(selectContactBean);
			}
			create_type = intent.getStringExtra("create_type");

			if (!CommonUtils.isBlank(create_type) && CREATE_DIS.equals(create_type)) {// 创建讨论组
				viewType = 1;
			} else if ((!CommonUtils.isBlank(create_type) && CreateNoticeActivity.CREATE_TYPE.equals(create_type))
					|| WorklineEditOrSendActivity.CREATE_WORKLINE.equals(create_type)) {// 创建群公告
				viewType = 2;
				if (WorklineEditOrSendActivity.CREATE_WORKLINE.equals(create_type)) {
					rightBtn.setVisibility(View.VISIBLE);
					rightBtn.setText("所有人");
					rightBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The all-members choice returns empty person and department lists,
							// which the caller receives under the same keys as a normal confirm.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							selectContact.clear();
							selectDeptBeens.clear();
							bundle.putSerializable("selectContactBeans", (Serializable) selectContact);
							bundle.putSerializable("departmentIds", (Serializable) selectDeptBeens);
							intent.putExtra("bundle", bundle);
							setResult(RESULT_OK, intent);
							finish();
							upDateSelectContactBeans();
							CommonUtils.overrideSlideLeft(SelectContactActivity.this);
						}
					});
				}
			} else if (!CommonUtils.isBlank(create_type) && ADD_MEMBERS.equals(create_type)) {// 添加讨论组成员
				viewType = 3;
				Log.i("devuser", " 添加讨论组成员");
			} else if (!CommonUtils.isBlank(create_type) && MSG_MEMBERS.equals(create_type)) {// 短信通知添加组成员
				viewType = 4;
			}else if (!CommonUtils.isBlank(create_type) && CALL_MEMBERS.equals(create_type)) {// 语音呼叫，选人
				viewType = 5;
			} else if (!CommonUtils.isBlank(create_type) && CREATE_MULTI_ROOM.equals(create_type)) {// 创建群聊
				viewType = 6;
				groupName = intent.getStringExtra("group_name");
				verify = intent.getBooleanExtra("verify", true);
			} else if (!CommonUtils.isBlank(create_type) && ADD_MULTI_ROOM_MEMBERS.equals(create_type)) {// 添加群聊成员
				Log.i("devuser", " 添加群成员");
				viewType = 7;
			} else if (!CommonUtils.isBlank(create_type) && CHOOSE_MEMBERS.equals(create_type)) {// 选择联系人，可单个、多个
				viewType = 9;
			}
			// Seeds the shared lists from the caller's earlier picks so the fragments open with
			// them checked.
			if (selectContactBeans != null){
				selectContact.addAll(selectContactBeans);
			}
			if (selectDeptHasBeen != null){
				selectDeptBeens.addAll(selectDeptHasBeen);
			}
		}

		ll_bottom_add = (RelativeLayout) findViewById(R.id.ll_bottom_add);
		rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
		ll_phone_contact = (LinearLayout) findViewById(R.id.ll_phone_contact);
		boolean isVerify = false;
		// Types 5 and 9 add a third, phone-contacts tab; type 9 gets the other constructor with
		// true and also makes the fragments verify, while type 5 alone builds its fragments
		// without verification.
		if (viewType == 5 || viewType == 9){
			countIndex = 3;
			isVerify = viewType == 9;
			findViewById(R.id.v_phone_line).setVisibility(View.VISIBLE);
			ll_phone_contact.setVisibility(View.VISIBLE);
			if (viewType == 9){
				threeFragment = PhoneContactFragment.getInstance(true,viewType);
			}else if (viewType == 5){
				threeFragment = PhoneContactFragment.getInstance(viewType);

			}
		}else{
			isVerify = true;
		}
		// Both fragments are built here, before InitTextView runs InitViewPager, which puts them
		// into the page list.
		btFragment = ContactListFragment.getInstance(isVerify,selectContactBeans, isSelect, viewType);
		thirdFragment = new OrganizationFragment(isVerify,viewType,selectDeptBeens);
		InitTextView();
		// The call picker has no bottom bar and no head adapter, so the pager takes the freed
		// space.
		if (viewType == 5){
			ll_bottom_add.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
			layoutParams.bottomMargin = 0;
			mPager.setLayoutParams(layoutParams);
		}else{
			if (viewType == 1 || viewType == 3 || viewType == 9){
				HashMap<String, String> hashMap1 = (HashMap<String, String>) PrefsUtil.getPrefsObject(MainApplication.appContext, "system_config", "star_prefsname");
				// Reads the configured conference limit from stored preferences and falls back to
				// 50 when the key is absent.
				maxSize = Integer.parseInt(hashMap1.get("conferenceMaxMember") == null?"50":hashMap1.get("conferenceMaxMember"));
				if (viewType == 1 || viewType == 9){
					hasSelectPeople = 1;
				}else {
					hasSelectPeople = GroupSettingActivity.groupPreofiles.size();
				}
				if (viewType != 9){
					ll_bottom_add.setVisibility(View.VISIBLE);
				}else{
					ll_bottom_add.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
					layoutParams.bottomMargin = 0;
					mPager.setLayoutParams(layoutParams);
				}
			}else if (viewType == 6 || viewType == 7){
				maxSize = 500;
				if (viewType == 6){
					hasSelectPeople = 1;
				}else {
					hasSelectPeople = GroupSettingActivity.groupPreofiles.size();
				}
			}else {
				maxSize = 999;
			}

			// Every mode but 2 shows the head strip; mode 2 shows a text count instead, computed
			// once here from the preselected departments.
			if(viewType != 2){
				adapter = new SelectHeadsAdapter(this, this);
				hlv_peoples.setAdapter(adapter);
				hlv_peoples.setVisibility(View.VISIBLE);
				tv_peoples.setVisibility(View.GONE);

				btn_start.setText(String.format(getString(R.string.select_affirm_peoples),
						selectContact.size() + hasSelectPeople));
			}else{
				hlv_peoples.setVisibility(View.GONE);
				tv_peoples.setVisibility(View.VISIBLE);
				btn_start.setText(R.string.update_paw_true);
				getNums(false);
			}
		}
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(choiceNotice, new IntentFilter(CHOICE_PERSON_NOTICE));
		MainApplication.addActivity(SelectContactActivity.this);
	}

	protected void initBaseView() {
		btn_start = (Button) findViewById(R.id.btn_ok);
		hlv_peoples = (HorizontalListView) findViewById(R.id.hlv_peoples);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mode 2 may confirm with no one picked, since departments or the all-members
				// choice can stand alone.
				if (viewType != 2 && (selectContact == null || selectContact.size() == 0)) {
					ToastUtil.createToast(SelectContactActivity.this).show("请选择要添加的人！");
					return;
				}
				// A screenFlag of 0 blocks every action with a toast.
				if ((MainApplication.screenFlag == 0)) {
					ToastUtil.createToast(mContext).show("网络不给力,请检查!");
					return;
				}
				List<PersonInfo> selectProfile = new ArrayList<>();
				for (SelectContactBean info : selectContact) {
					selectProfile.add(info.getPersonInfo());
				}
				if (viewType == 2) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					List<SelectContactBean> list = new ArrayList();

						// In mode 2 a contact is returned individually only when its tree node has
						// no checked parent. If the probe matches no visible node it keeps no
						// parent, so the contact counts as a single person.
						for (SelectContactBean selectContactBean : selectContact) {
							try {
								node = new Node();
								node.setCurId(selectContactBean.getCurId());
								if (thirdFragment.listView != null && thirdFragment.listView.adapter != null) {
									int checkedIndex = thirdFragment.listView.adapter.getVisibleNodes().indexOf(node);
									if (checkedIndex != -1) {
										node = (Node) thirdFragment.listView.adapter.getVisibleNodes().get(checkedIndex);
									}
									if (node.getParent() != null) {
										if (!node.getParent().isChecked()) {
											list.add(selectContactBean);
										}

									} else {
										//单个人
										list.add(selectContactBean);
									}
								} else {
									//单个人
									list.add(selectContactBean);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					bundle.putSerializable("selectContactBeans", (Serializable) list);
					// a copy: onDestroy empties the static list, and a host that hands the result over by reference lost the departments
					bundle.putSerializable("departmentIds", new ArrayList<>(selectDeptBeens));
					intent.putExtra("bundle", bundle);
					setResult(RESULT_OK, intent);
					finish();
					upDateSelectContactBeans();
					CommonUtils.overrideSlideLeft(SelectContactActivity.this);

				} else {
					// Types 1 and 3 use the discussion-group call, while 6 and 7 use the
					// multi-group call with the name and verify flag; in each case a given roomJid
					// switches to inviting.
					if (viewType == 1 || viewType == 3) {
						GroupChatsManager groupChatsService = GroupChatsManager.getInstance(
								GeneralManager.getInstance().getConnection(), SelectContactActivity.this, GeneralManager.getUserJid());
						if (!CommonUtils.isBlank(roomJid)) {
							addMember(groupChatsService, selectProfile);
						} else {
							createGroup("", groupChatsService, selectProfile);
						}
					} else if (viewType == 6) {
						GroupChatsManager groupChatsService = GroupChatsManager.getInstance(
								GeneralManager.getInstance().getConnection(), SelectContactActivity.this, GeneralManager.getUserJid());
						if (!CommonUtils.isBlank(roomJid)) {
							addMember(groupChatsService, selectProfile);
						} else {
							Log.i("devuser","群名称: " + groupName + " ,是否需要管理员审核: " + verify);
							createMultiGroup("", groupChatsService, selectProfile, groupName,verify);
						}
					}else if (viewType == 7){
						GroupChatsManager groupChatsService = GroupChatsManager.getInstance(
								GeneralManager.getInstance().getConnection(), SelectContactActivity.this, GeneralManager.getUserJid());
						if (!CommonUtils.isBlank(roomJid)) {
							addMember(groupChatsService, selectProfile);
						} else {
							Log.i("devuser","群名称: " + groupName + " ,是否需要管理员审核: " + verify);
							createMultiGroup("", groupChatsService, selectProfile, groupName, verify);
						}
					}else if (viewType == 9){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectContact", (Serializable) selectContact);
						intent.putExtra("bundle", bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Shows a dialog and asks the manager to create the room asynchronously. On success it closes
	 * existing chat screens, opens the new room in ChatActivity and finishes; on failure it stays
	 * open and shows a toast.
	 */
	private void createMultiGroup(String orgId, GroupChatsManager groupChatsService, List<PersonInfo> selectProfile,
								  String groupChatName, boolean verify) {
		loadProgressDialog("请稍后…");
		groupChatsService.createMultiGroupChat(orgId, GeneralManager.getInstance().getConnection(), selectProfile, groupChatName,verify,
				new GroupChatsManager.CreateGroupOrInviteListener() {
					@Override
					public void onCreateGroupResult(boolean isSuccess, String orgId, String roomJid, String errorCode) {
						dismissProgressDialog();
						if (isSuccess) {
							MainApplication.finishChatActivities();
							ChatEntity chatEntity = new ChatEntity();
							// The conversation id joins the user's jid and the room jid with a
							// slash, for example "me@host/room@conf".
							chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + roomJid);
							chatEntity.setConversationType(Message.Type.groupchat.toString());
							chatEntity.setIconUrl("");
							chatEntity.setJid(roomJid);
							chatEntity.setName(orgId);
							chatEntity.setGroupType("0");
							Intent intent = new Intent();
							intent.putExtra("type_chat", 0);
							intent.putExtra("chat_data", chatEntity);
							intent.setClass(SelectContactActivity.this, ChatActivity.class);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
							upDateSelectContactBeans();
							CommonUtils.overrideSlideIn(SelectContactActivity.this);
							// Uncheck the returned beans so fragments reopened later do not show
							// them as picked.
							for (SelectContactBean selectContactBean : selectContact) {
								selectContactBean.setChecked(false);
							}
						} else {
							// An empty error code falls back to a generic network message.
							ToastUtil.createToast(SelectContactActivity.this).show("".equals(errorCode) ? "网络不给力,请重试!" : errorCode);
						}
					}
				});
	}

	// 添加成员
	private void addMember(GroupChatsManager groupChatsService, List<PersonInfo> selectProfile) {
		// Invites the picks into roomJid. The callback finishes the screen whether or not the call
		// succeeded, showing success text or an error message picked from three known codes, with
		// a generic failure for any other.
		loadProgressDialog("正在添加新成员！");
		groupChatsService.inviteMembers(GeneralManager.getInstance().getConnection(), selectProfile, roomJid,
				new GroupChatsManager.GroupOperateListener() {

					@Override
					public void onGroupOperateResult(boolean isSuccess, String errorCode) {
						dismissProgressDialog();
						String str = TextUtils.equals("0020512", errorCode)
								? mContext.getString(R.string.discussion_group_full)
								: (TextUtils.equals("0020513", errorCode)
										? mContext.getString(R.string.discussion_group_admin) : (TextUtils.equals("0020815", errorCode) ? "申请处理完成" : "操作失败"));
						ToastUtil.createToast(SelectContactActivity.this).show(isSuccess ? "添加新成员成功" : str);
						finish();
						upDateSelectContactBeans();
						CommonUtils.overrideSlideLeft(SelectContactActivity.this);
						for (SelectContactBean selectContactBean : selectContact) {
							selectContactBean.setChecked(false);
						}
					}
				});
	}

	// 创建群聊天
	private void createGroup(String orgId, GroupChatsManager groupChatsService, List<PersonInfo> selectProfile) {
		loadProgressDialog("请稍后…");
		groupChatsService.createMultiUserChat(orgId, GeneralManager.getInstance().getConnection(), selectProfile,
				new GroupChatsManager.CreateGroupOrInviteListener() {
					@Override
					public void onCreateGroupResult(boolean isSuccess, String orgId, String roomJid, String errorCode) {
						dismissProgressDialog();
						if (isSuccess) {
							MainApplication.finishChatActivities();
							ChatEntity chatEntity = new ChatEntity();
							chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + roomJid);
							chatEntity.setConversationType(Message.Type.groupchat.toString());
							chatEntity.setIconUrl("");
							chatEntity.setJid(roomJid);
							chatEntity.setName(orgId);
							chatEntity.setGroupType("0");
							Intent intent = new Intent();
							intent.putExtra("type_chat", 0);
							intent.putExtra("chat_data", chatEntity);
							intent.setClass(SelectContactActivity.this, ChatActivity.class);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
							upDateSelectContactBeans();
							CommonUtils.overrideSlideIn(SelectContactActivity.this);
							for (SelectContactBean selectContactBean : selectContact) {
								selectContactBean.setChecked(false);
							}
						} else {
							ToastUtil.createToast(SelectContactActivity.this).show(errorCode);
						}
					}
				});
	}

	protected void loadProgressDialog(String msg) {
		// Reuses a dialog that is still open, so the message of a second call is ignored until
		// dismissProgressDialog clears the field.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows the right title button; tapping it closes without setting a result and unchecks the
	 * picks.
	 */
	protected void showRightNavaBtn(String txt) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(txt);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				upDateSelectContactBeans();
				CommonUtils.overrideSlideLeft(SelectContactActivity.this);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the tabs and pager, sets the tab rows' weight sum to the tab count, then runs
	 * InitImage and InitViewPager in that order.
	 */
	public void InitTextView() {
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		ll_organization = (LinearLayout) findViewById(R.id.ll_organization);
		ll_select_contact_tag = (LinearLayout) findViewById(R.id.ll_select_contact_tag);

		ll_rechange_cursor = (LinearLayout) findViewById(R.id.ll_rechange_cursor);
		iv_contact = (ImageView) findViewById(R.id.iv_contact);
		iv_organization = (ImageView) findViewById(R.id.iv_organization);
		iv_phone_contact = (ImageView) findViewById(R.id.iv_phone_contact);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_organization = (TextView) findViewById(R.id.tv_organization);
		tv_phone_contact = (TextView) findViewById(R.id.tv_phone_contact);
		image = (ImageView) findViewById(R.id.cursor);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		ll_organization.setOnClickListener(new LXListener(0));
		ll_contact.setOnClickListener(new LXListener(1));
		ll_phone_contact.setOnClickListener(new LXListener(2));

		ll_select_contact_tag.setWeightSum(countIndex);
		ll_rechange_cursor.setWeightSum(countIndex);

		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Types other than 5 open the selection search with the mode, room and group
				// settings; type 5 opens the general search in its type 3 with an empty key.
				if(viewType != 5){
					intent.setClass(mContext, SearchSelectActivity.class);
					intent.putExtra("roomJid", roomJid);
					intent.putExtra("viewType", viewType);
					intent.putExtra("groupName", groupName);
					intent.putExtra("verify", verify);
				}else{
					intent.setClass(mContext, SearchAllActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("searchKey", "");
				}

				startActivity(intent);
				CommonUtils.overrideSlideIn(SelectContactActivity.this);
			}
		});
		InitImage();
		InitViewPager();
	}
	
	/**
	 * Tab count, 2 by default and 3 for types 5 and 9. onCreate sets it before InitTextView reads
	 * it.
	 */
	private int countIndex = 2;

	public void InitImage() {
		// Cursor width is one tab's share of the screen, for example 1080 / 3 = 360. Because bmpW
		// takes the whole share, offset always computes to 0.
		bmpW = MainApplication.screenWidth / countIndex;// 获取图片宽度
		offset = (MainApplication.screenWidth / countIndex - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 将图片移动到初始位置
		image.setImageMatrix(matrix);
	}

	/**
	 * ViewPager切换监听.
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between tab positions, which equals bmpW because offset is 0; it is fixed when
		 * InitViewPager creates the listener.
		 */
		private int pageOffset = offset * (countIndex-1) + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int i) {
			// Start and end are the same x, so the cursor jumps to tab i (page 2 of 360-wide tabs
			// lands at 720), and fill-after keeps it there.
			Animation animation = new TranslateAnimation(pageOffset * i, pageOffset * i, 0, 0);
			// 显示动画时后移动
			animation.setFillAfter(true);
			// 设定动画时长
			animation.setDuration(200);
			// 开始动画效果
			image.startAnimation(animation);
			switch (i) {
			case 0:
				if (SelectContactActivity.viewType == 2) {
					MobclickAgent.onEvent(mContext, "NotificationCreateAtOrganization");
				} else {
					MobclickAgent.onEvent(mContext, "CreateDiscussionSelectOrg");
				}
				iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
				iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_no));
				iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_up));
				tv_contact.setTextColor(getResources().getColor(R.color.gray));
				tv_phone_contact.setTextColor(getResources().getColor(R.color.gray));
				tv_organization.setTextColor(getResources().getColor(R.color.label_press));
				// 刷新列表
				thirdFragment.listView.adapter.notifyDataSetChanged();
				break;
			case 1:
				if (SelectContactActivity.viewType == 2) {
					MobclickAgent.onEvent(mContext, "NotificationCreateAtFriend");
				} else {
					MobclickAgent.onEvent(mContext, "CreateDiscussionSelectFriend");
				}
				iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_up));
				iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
				iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_no));
				tv_contact.setTextColor(getResources().getColor(R.color.label_press));
				tv_phone_contact.setTextColor(getResources().getColor(R.color.gray));
				tv_organization.setTextColor(getResources().getColor(R.color.gray));
				// 刷新列表
				btFragment.adapter.notifyDataSetChanged();
				break;
			case 2:
				MobclickAgent.onEvent(mContext, "PhoneContact");

				iv_contact.setImageDrawable(resource.getDrawable(R.drawable.contacts_no));
				iv_organization.setImageDrawable(resource.getDrawable(R.drawable.organization_no));
				iv_phone_contact.setImageDrawable(resource.getDrawable(R.drawable.phone_contact_icon_up));
				tv_contact.setTextColor(getResources().getColor(R.color.label_normal));
				tv_organization.setTextColor(getResources().getColor(R.color.label_normal));
				tv_phone_contact.setTextColor(getResources().getColor(R.color.label_press));
				break;
			}

		}

	}

	/**
	 * Static state outlives the activity, so the mode, selections and head count are reset here;
	 * maxSize and isSelect are left as they are.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		viewType = 0;
		isResh = false;
		selectContact.clear();
		selectDeptBeens.clear();
		hasSelectPeople = 0;
		if (choiceNotice != null) {
			unregisterReceiver(choiceNotice);
		}
		MainApplication.removeActivity(SelectContactActivity.this);
	}

	/**
	 * Unchecks each picked bean and writes it back over its equal entry in the contact list
	 * fragment's list.
	 */
	public void upDateSelectContactBeans() {
		for (SelectContactBean selectContactBean : selectContact) {
			selectContactBean.setChecked(false);
			int index = ContactListFragment.contactBeans.indexOf(selectContactBean);
			if (index != -1) {
				ContactListFragment.contactBeans.set(index, selectContactBean);
			}
		}
	}

	/**
	 * fragment点击事件
	 */
	@Override
	public void onArticleSelected(SelectContactBean bean) {
		// 通信录选择人员
		List<SelectContactBean> contactBeans = new ArrayList<>();
		contactBeans.add(bean);
		// isFragment false so the tap is mirrored into the organization tree.
		selectContact(contactBeans, false);
		selectOnePerson();
	}

	// 组织结构点击事件
	@Override
	public void orgOnArticleSelected(final List<SelectContactBean> contactBeans) {
		selectContact(contactBeans, true);
		selectOnePerson();
	}

	/**
	 * Only in type 9 does any pick end the screen, returning the shared list as the result.
	 */
	private void selectOnePerson() {
		if (viewType == 9) {
			Intent result = new Intent();
			Bundle extra = new Bundle();
			extra.putSerializable("selectContact", (Serializable) SelectContactActivity.selectContact);
			result.putExtra("bundle", extra);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * On CHOICE_PERSON_NOTICE it returns the current selection under "selectContactBeans" and
	 * closes, like a confirm without the per-mode handling.
	 */
	BroadcastReceiver choiceNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(CHOICE_PERSON_NOTICE, intent.getAction())) {
				List<PersonInfo> selectProfile = new ArrayList<PersonInfo>();

				Intent intent2 = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectContactBeans", (Serializable) selectContact);
				intent2.putExtra("bundle", bundle);
				SelectContactActivity.this.setResult(RESULT_OK, intent2);
				finish();
				upDateSelectContactBeans();
				CommonUtils.overrideSlideLeft(SelectContactActivity.this);
			}
		}
	};

	private CustomProgressDialog progressDialog = null;

	/**
	 * Removal from the head strip goes through selectContact, where the bean's own checked flag
	 * decides whether it leaves the list, then all three tabs redraw.
	 */
	@Override
	public void OnDeleteSelectedHead(SelectContactBean bean) {
		List<SelectContactBean> contactBeans = new ArrayList<>();
		contactBeans.add(bean);
		selectContact(contactBeans, false);
		btFragment.adapter.notifyDataSetChanged();
		thirdFragment.listView.adapter.notifyDataSetChanged();
		if (threeFragment != null && threeFragment.adapter != null){
			threeFragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onContactSelected(SelectContactBean bean) {
		// 通信录选择人员
		List<SelectContactBean> contactBeans = new ArrayList<>();
		contactBeans.add(bean);
		selectContact(contactBeans, false);
		selectOnePerson();
	}

	/**
	 * Variant whose cancelable flag, like the message, applies only when a new dialog is created;
	 * failures while showing it are only printed.
	 */
	protected void loadProgressDialog(String msg, boolean cancle) {
		try {
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.create(this);
				progressDialog.setMessage(msg);
				progressDialog.setCancelable(cancle);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showLeftTxtBtn(String txt) {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(txt);
		leftBtn.setOnClickListener(leftNavBtnListener);
	}

	/**
	 * Shows an icon instead of text. Bounds are set from the drawable's minimum size because
	 * setCompoundDrawables draws nothing without them.
	 */
	protected void showLeftTxtBtn(int id) {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("");
		Drawable left = getResources().getDrawable(id);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		leftBtn.setCompoundDrawables(left, null, null, null);
		leftBtn.setOnClickListener(leftNavBtnListener);
	}

	private View.OnClickListener leftNavBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored, so the handler runs once.
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			HandleLeftNavBtn();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a press is handled, so holding back does not call the
			// handler again.
			if (event.getRepeatCount() == 0) {
				HandleLeftNavBtn();
			}
		}
		return false;
	}

	protected void HandleLeftNavBtn() {
		// Type 9 returns whatever is selected even on back; other types finish without setting a
		// result, so the caller sees RESULT_CANCELED.
		if (viewType == 9) {
			Intent result = new Intent();
			Bundle extra = new Bundle();
			extra.putSerializable("selectContact", (Serializable) SelectContactActivity.selectContact);
			result.putExtra("bundle", extra);
			setResult(RESULT_OK, result);
			finish();
		}
		finish();
		upDateSelectContactBeans();
		CommonUtils.overrideSlideLeft(this);
	}
}
