/*
 * Hosts the add screen: a title bar with back and QR-scan buttons over a ViewPager of four
 * search/create fragments, with a row of tab headers and a cursor image beneath them. onCreate
 * inflates the layout, then initView wires the headers, sizes the cursor in InitImage and builds
 * the pager in InitViewPager, in that order because the page listener reads the cursor sizes when
 * it is created. The scan button starts CaptureActivity for result after a camera permission
 * check. A refused permission leads to a dialog that can open system settings and sets
 * isRequireCheck, so onResume retries the scan. Results come back through onActivityResult, which
 * hands scan results to ScanResultHandler.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.scan.ScanResultHandler;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.adapter.MyFragmentPagerAdapter;
import com.alverio.torvodex.view.fragment.CreateOrgFragment;
import com.alverio.torvodex.view.fragment.SearchContactFragment;
import com.alverio.torvodex.view.fragment.SearchMoosOrClassFragment;
import com.alverio.torvodex.view.fragment.SearchOrgFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;

import java.util.ArrayList;
import java.util.List;

public class AddContactsActivity extends FragmentActivity implements OnClickListener {


	/**
	 * Cursor under the tab row; onPageSelected moves it with a TranslateAnimation.
	 */
	private ImageView image;// 动画图片
	/**
	 * Set in InitImage to screenWidth / countIndex, one tab's width; e.g. 1080 / 4 = 270 px.
	 */
	private int bmpW;//动画图片宽度
	/**
	 * Computed in InitImage as (screenWidth / countIndex - bmpW) / 2, which comes to 0 since bmpW
	 * equals the first term; it is used as the cursor's initial matrix translation.
	 */
	private int offset = 0;//动画图片偏移量
	private LinearLayout ll_rechange, ll_rechange_cursor;//切换按钮布局

	/**
	 * Request code for CaptureActivity; results with it fall through to ScanResultHandler in
	 * onActivityResult.
	 */
	private final int BARCODE_REQUST = 1;//扫码

	private LinearLayout ll_search_contact, ll_search_org, ll_create_org, ll_search_moos_classs;//按钮布局
	private ImageView iv_search_contact, iv_search_org, iv_create_org, iv_search_moos_classs;//按钮，显示被切换到的位置
	private TextView tv_search_contact, tv_search_org, tv_create_org, tv_search_moos_classs;//按钮 标题

	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment列表
	/**
	 * Controls the tab weights, the cursor width, the offscreen limit and whether the third tab
	 * gets a listener. Only 2 and 4 are handled.
	 */
	private int countIndex = 4;  //fragment数量

	/**
	 * Created with the activity and put into fragmentList once, in InitViewPager, in this tab
	 * order 0 to 3.
	 */
	SearchContactFragment firstFragment = new SearchContactFragment();//通讯录搜索
	SearchOrgFragment secondFragment = new SearchOrgFragment();//组织搜索
	CreateOrgFragment thirdFragment = new CreateOrgFragment();//创建组织
	SearchMoosOrClassFragment fouthFragment = new SearchMoosOrClassFragment();//在线课堂搜索
	private LayoutInflater inflater;
	private View parent;
	private Activity mContext;
	boolean isonActivityResult = false;
	private PersonInfo searchPerson = null;
	/**
	 * Set when the permission dialog sends the user to app settings; onResume then rechecks the
	 * camera permission and clears it.
	 */
	public boolean isRequireCheck = false;
	public TextView titleText;
	public TextView rightBtn;
	public TextView leftBtn;

	/**
	 * Built on the first InitViewPager call; later calls only refresh it.
	 */
	MyFragmentPagerAdapter fragmentPagerAdapter;

	protected Resources resource;//获取资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as window features can't be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		parent = inflater.inflate(R.layout.activity_add_relation, null);
		// Content has to be set before initView, because initBaseView looks up the title bar
		// through the activity's own findViewById.
		setContentView(parent);

		ActivityHelper.setup(this);
		mContext = this;
		resource = getResources();


		initView(parent);

		MainApplication.addActivity(this);
	}

	/**
	 * 初始化页卡内容
	 */
	private void initView(View curRootView) {
		initBaseView();

		ll_rechange = (LinearLayout) curRootView.findViewById(R.id.ll_rechange);
		ll_rechange_cursor = (LinearLayout) curRootView.findViewById(R.id.ll_rechange_cursor);


		ll_search_contact = (LinearLayout) curRootView.findViewById(R.id.ll_search_contact);
		ll_search_org = (LinearLayout) curRootView.findViewById(R.id.ll_search_org);
		ll_create_org = (LinearLayout) curRootView.findViewById(R.id.ll_create_org);
		ll_search_moos_classs = (LinearLayout) curRootView.findViewById(R.id.ll_search_moos_classs);

		iv_search_contact = (ImageView) curRootView.findViewById(R.id.iv_search_contact);
		iv_search_org = (ImageView) curRootView.findViewById(R.id.iv_search_org);
		iv_create_org = (ImageView) curRootView.findViewById(R.id.iv_create_org);
		iv_search_moos_classs = (ImageView) curRootView.findViewById(R.id.iv_search_moos_classs);

		tv_search_contact = (TextView) curRootView.findViewById(R.id.tv_search_contact);
		tv_search_org = (TextView) curRootView.findViewById(R.id.tv_search_org);
		tv_create_org = (TextView) curRootView.findViewById(R.id.tv_create_org);
		tv_search_moos_classs = (TextView) curRootView.findViewById(R.id.tv_search_moos_classs);


		image = (ImageView) curRootView.findViewById(R.id.cursor);
		mPager = (ViewPager) curRootView.findViewById(R.id.viewpager);

		// Each header passes its zero-based page index, so index 3 is the fourth tab.
		ll_search_contact.setOnClickListener(new LXListener(0));
		ll_search_org.setOnClickListener(new LXListener(1));
		ll_search_moos_classs.setOnClickListener(new LXListener(3));
		//fragment数量为3时才响应第三栏点击

		if (countIndex == 4)
			ll_create_org.setOnClickListener(new LXListener(2));

		// InitImage must precede InitViewPager, because the MyOnPageChangeListener built there
		// computes its step width from offset and bmpW when constructed.
		InitImage();
		InitViewPager();
		// Runs after InitViewPager, which resets the pager to page 0. Action 1 opens the org
		// search page, action 2 the create page, and any other value keeps page 0.
		if (getIntent().getIntExtra("action", 0) == 1) {
			mPager.setCurrentItem(1);

		} else if (getIntent().getIntExtra("action", 0) == 2) {
			mPager.setCurrentItem(2);
		}
	}

	private void initBaseView() {
		leftBtn = (TextView) findViewById(R.id.common_title_left_btn);
		rightBtn = (TextView) findViewById(R.id.common_title_right_btn);
		titleText = (TextView) findViewById(R.id.common_title_middle_text);
		titleText.setText("添加");
		// The right button shows the scan icon and launches the scanner; the left one is the back
		// button.
		showRightNavaBtn(R.drawable.bg_scan_qr_selector);

		showLeftTxtBtn(R.drawable.bg_back_selector);
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {

		// The list is filled only while empty, so repeated calls don't add the fragments twice.
		if (null == fragmentList) {
			fragmentList = new ArrayList<Fragment>();
		}
		if (fragmentList.size() == 0) {
			fragmentList.add(firstFragment);
			fragmentList.add(secondFragment);
			fragmentList.add(thirdFragment);

			fragmentList.add(fouthFragment);
		}
		//fragment数量  countIndex
		if (countIndex != 2) {
			int size = fragmentList.size();

			// The weight sums match the tab count, so each header and each cursor slot takes an
			// equal share of the width.
			ll_rechange.setWeightSum(countIndex);
			ll_rechange_cursor.setWeightSum(countIndex);

			ll_create_org.setVisibility(View.VISIBLE);
			ll_search_org.setVisibility(View.VISIBLE);
		} else {
			if (fragmentList.size() == 3) {
				fragmentList.remove(2);
			}
			ll_rechange.setWeightSum(2);
			ll_rechange_cursor.setWeightSum(2);
		}

		if (fragmentPagerAdapter == null) {
			fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
			mPager.setAdapter(fragmentPagerAdapter);
		} else {
			fragmentPagerAdapter.refresh();
		}

		// A new listener is set on every call, and it computes its step width at that moment.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
		// With a limit of countIndex, all four pages are kept alive instead of destroying those
		// away from the current one.
		mPager.setOffscreenPageLimit(countIndex);
	}


	/**
	 * 设置右导航按钮显示及点击按钮事件
	 *
	 * @param resId
	 */
	protected void showRightNavaBtn(int resId) {
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("");
		Drawable drawable = getResources().getDrawable(resId);
		// Compound drawables need explicit bounds; the drawable's minimum size is used.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightBtn.setCompoundDrawables(drawable, null, null, null);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Repeated taps that isDoubleClick reports are dropped here.
				if (CommonUtils.isDoubleClick()) {
					return;
				}

				// Below API 10 the scanner isn't launched, and a dialog tells the user instead.
				// From API 23 the camera permission is checked at run time first.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
						if (new PermissionsChecker(mContext).lacksPermissions(mPermissionList)) {
							// The request code 0x32c must match the case in
							// onRequestPermissionsResult, which resumes the launch once permission
							// is granted.
							requestPermissions(mPermissionList, 0x32c);
							return;
						}
					}

					Intent intent = new Intent();
					intent.setClass(MainApplication.getAppContext(), CaptureActivity.class);
					startActivityForResult(intent, BARCODE_REQUST);
					CommonUtils.overrideSlideIn(AddContactsActivity.this);
				} else {
					DialogUtil.showSureDialog(MainApplication.getAppContext(), "二维码", "安卓2.3以下版本不支持", AddContactsActivity.this, new DialogUtil.SureCallback() {
						@Override
						public void sure() {

						}
					});
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the camera request is handled here; any other request code goes to super.
		switch (requestCode) {
			case 0x32c:
				// An empty grantResults array counts as refused. Refusal shows the settings dialog
				// without closing the activity (isFinish false).
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setClass(mContext, CaptureActivity.class);
					startActivityForResult(intent, BARCODE_REQUST);
					CommonUtils.overrideSlideIn(mContext);

				} else {
					showMissingPermissionDialog("缺少相机权限", false);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}


	/**
	 * 设置左导航按钮显示及点击按钮事件
	 *
	 * @param resId
	 */
	protected void showLeftTxtBtn(int resId) {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("");
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		leftBtn.setCompoundDrawables(drawable, null, null, null);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish runs before the slide-left transition override, the same order the back
				// key uses in onKeyDown.
				finish();
				CommonUtils.overrideSlideLeft(AddContactsActivity.this);
			}
		});

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Fixed at construction as offset * (countIndex - 1) + bmpW. With screenWidth 1080 and 4
		 * tabs this is 0 * 3 + 270 = 270, so page 2 places the cursor at 540 px.
		 */
		private int one = offset * (countIndex - 1) + bmpW;//每个页卡的偏移量

		@Override
		public void onPageSelected(int arg0) {

			// Hides the soft keyboard from whichever view has focus, so the keyboard from one page
			// doesn't stay open over the next.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				if (getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Start and end X are both one * arg0, so the cursor is put straight at the page's
			// slot; setFillAfter keeps it there after the 200 ms run.
			Animation animation = new TranslateAnimation(one * arg0, one * arg0, 0, 0);
			animation.setFillAfter(true);//True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);

			// every title back to normal first; the page's own title is then pressed
			for (TextView title : new TextView[]{tv_search_contact, tv_search_org, tv_create_org, tv_search_moos_classs}) {
				title.setTextColor(resource.getColor(R.color.label_normal));
			}
			// Page 0 also logs the ContactAddFindFriend analytics event each time it is selected.
			switch (arg0) {
				case 0:
					MobclickAgent.onEvent(mContext, "ContactAddFindFriend");
					tv_search_contact.setTextColor(resource.getColor(R.color.label_press));
					break;

				case 1:
					tv_search_org.setTextColor(resource.getColor(R.color.label_press));
					break;

				case 2:
					tv_create_org.setTextColor(resource.getColor(R.color.label_press));
					break;

				case 3:
					tv_search_moos_classs.setTextColor(resource.getColor(R.color.label_press));
					break;

			}


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 头标点击监听, 皆从0开始
	 */
	public class LXListener implements OnClickListener {
		/**
		 * Zero-based page index that is passed to setCurrentItem.
		 */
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
	 * 动画图片偏移量初始化
	 */
	public void InitImage() {

		// Integer division drops any leftover pixels of the screen width, e.g. 1081 / 4 = 270.
		bmpW = MainApplication.screenWidth / countIndex;
		offset = (MainApplication.screenWidth / countIndex - bmpW) / 2;//计算偏移量
		Matrix matrix = new Matrix();
		// Translating by offset places the cursor at its starting slot before any page is
		// selected.
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);//设置动画初始位置
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		isonActivityResult = true;
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the Umeng share SDK first, whatever the request code.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// Request code 0x783D only shows a toast: RESULT_OK and RESULT_CANCELED each have a
		// message, and other result codes show none. All other request codes, including
		// BARCODE_REQUST, go to ScanResultHandler.
		if (requestCode == 0x783D) {
			if (resultCode == RESULT_OK) {
				//授权成功
				ToastUtil.get(this).show("授权登录成功");

			} else if (resultCode == RESULT_CANCELED) {
				//授权失败
				ToastUtil.get(this).show("授权登录失败");
			}
		} else {
			ScanResultHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 根据编号查询组织信息
	 * @param code
	 */
	private void processBarcode(String code) {
		// The code is sent as a one-element list, with the current person's profile id as a
		// string. On success the first org returned goes to joinOrg.
		List<String> codes = new ArrayList<String>();
		codes.add(code);

		InteractService.getOrgSum(codes, "" + MainApplication.currentPerson.getProfileId(), new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean result, Object object) {
				if (result) {
					List<OrgInfo> orgInfos = ((OrgSumResponse) object).getOrgInfos();
					if (orgInfos != null && orgInfos.size() > 0) {
						OrgInfo orgInfo = orgInfos.get(0);
						joinOrg(orgInfo);
					} else {
						if (object != null) {
							String error = (String) object;
							if ("0070710".equals(error)) {
								ToastUtil.get(MainApplication.getAppContext()).show(getString(R.string.more_org_not_join));
							} else {
								ToastUtil.get(MainApplication.getAppContext()).show("获取组织信息失败");
							}
						} else {
							ToastUtil.get(MainApplication.getAppContext()).show("获取组织信息失败");
						}
					}
				} else {
					ToastUtil.get(MainApplication.getAppContext()).show("获取组织信息失败");
				}
			}
		});


	}


	/**
	 * 加入组织
	 *
	 * @param orgInfo
	 */
	private void joinOrg(OrgInfo orgInfo) {
		Intent intent = new Intent();
		intent.putExtra("OrgInfo", orgInfo);
		// Agree type 1 opens JoinOrgActivity with the OrgInfo extra. Any other type sends the join
		// request directly, passing the agree type and an empty string.
		if (orgInfo.getAgreeType() == 1) {
			intent.setClass(MainApplication.getAppContext(), JoinOrgActivity.class);
			mContext.startActivity(intent);
			CommonUtils.overrideSlideIn(mContext);
		} else {
			InteractService.joinOrg(orgInfo.getAgreeType(), "",
					String.valueOf(orgInfo.getOrgId()),
					String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
						@Override
						public void onResult(boolean isSuccess, Object obj) {

							// On failure, the code 0070709 gets the waiting message; any other
							// message, or a null one, gets the generic join-failure text.
							if (isSuccess) {
								ToastUtil.get(MainApplication.getAppContext()).show(getString(R.string.join_result_de));
							} else {
								String msg = (String) obj;
								if (msg != null) {
									if ("0070709".equals(msg)) {
										ToastUtil.get(MainApplication.getAppContext()).show(MainApplication.getAppContext().getString(R.string.wait_resulting));
									} else {
										ToastUtil.get(MainApplication.getAppContext()).show(MainApplication.getAppContext().getString(R.string.search_join_fail));
									}
								} else {
									ToastUtil.get(MainApplication.getAppContext()).show(MainApplication.getAppContext().getString(R.string.search_join_fail));
								}
							}
						}
					}, MainApplication.getAppContext());
		}
	}

	//退出activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes with the slide-left transition, so repeats while the
		// key is held are ignored. super isn't called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			CommonUtils.overrideSlideLeft(this);

		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared whether or not the permission is now granted, so the scan is retried
		// only once per visit to settings.
		if (isRequireCheck) {
			String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
			if (new PermissionsChecker(mContext).lacksPermissions(mPermissionList)) {
				isRequireCheck = false;
			} else {
				isRequireCheck = false;
				Intent intent = new Intent();
				intent.setClass(mContext, CaptureActivity.class);
				startActivityForResult(intent, BARCODE_REQUST);
				CommonUtils.overrideSlideIn(mContext);
			}
		}
		// Paired with MobclickAgent.onPause in onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @param activity     activity
	 * @param permissions String...
	 * @return boolean
	 * @description 想要delay操作的一组权限是否是都拒绝了
	 */
	public static boolean hasDelayAllPermissions(Activity activity, String... permissions) {
		// Counts permissions that are both not granted and flagged for a rationale, and returns
		// true only if all are. Example: CAMERA denied with rationale plus a granted second
		// permission gives 1 of 2, so false. An empty list gives 0 == 0, so true.
		int deniedCount = 0;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						activity, permission)) {
					deniedCount++;
				}
			}
		}
		return deniedCount == permissions.length;
	}

	/**
	 * @description 显示缺失权限提示
	 */
	public void showMissingPermissionDialog(@NonNull String message, final boolean isFinish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.help);
		// An empty message is replaced by a default lead text; in either case the help text is
		// appended.
		message = TextUtils.isEmpty(message) ? "当前应用缺少必要权限" + mContext.getResources().getString(R.string.string_help_text)
				: message + mContext.getResources().getString(R.string.string_help_text);
		builder.setMessage(message);
		String negativeStr = mContext.getResources().getString(R.string.close);
		// With isFinish the negative button uses the exit string and closes the activity;
		// otherwise it reads close and only dismisses the dialog.
		negativeStr = isFinish ? mContext.getResources().getString(R.string.exit_workline_edit) : negativeStr;

		// 关闭, 需要时退出页面
		builder.setNegativeButton(negativeStr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (isFinish) {
							mContext.finish();
							CommonUtils.overrideSlideLeft(mContext);
						}

					}
				});

		builder.setPositiveButton(R.string.mine_setting,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before opening settings so that onResume retries the scan when the
						// user comes back.
						isRequireCheck = true;
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + mContext.getPackageName()));
						startActivity(intent);
					}
				});
		// The dialog isn't cancelable, so the user must pick either the close/exit button or
		// settings.
		builder.setCancelable(false);
		builder.show();
	}
}
