/*
 * Shows and edits the logged-in user's profile (avatar, name, gender, birthday, hometown,
 * location, detail address and school) and lists the user's classes and organizations. onCreate
 * reads the profile and class list from local DAOs, initView binds the rows and fills them through
 * setMineContent, and a queued GETORGINFOS_SUCCESS message builds both lists. Edits come back
 * either as activity results (editor screens, camera, gallery, crop) or as handler messages from
 * picker dialogs; these paths change the shared personInfo and call updataMsg. updataMsg sends
 * personInfo to the server, and its result posts SHOW_UPDATE_SUCCESS, which writes local tables
 * and broadcasts, or SHOW_UPDATE_FAIL. Address values are stored with "@/" between parts and shown
 * with spaces.
 */
package com.alverio.torvodex.view.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CameraHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.HeadSelectActivity;
import com.alverio.torvodex.view.adapter.ClassInfoListAdapter;
import com.alverio.torvodex.view.adapter.MsgUpdateAdapter;
import com.alverio.torvodex.wheel.widget.BaseCityActivity;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人信息
 */
public class MsgUpdateActivity extends BaseCityActivity implements View.OnClickListener {

	/**
	 * Request code for the crop screen. It is declared as a char, so it widens to int both when
	 * passed to startActivityForResult and when matched in the switch of onActivityResult.
	 */
	private static final char REQUEST_CODE_CROP = 0xBD1;
	/**
	 * Request codes matched in onActivityResult; each one routes a returned Intent to the field it
	 * updates.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int HOMEADDRESS_WITH_DATA = 3030;
	public static final int WOKE_PHONE_WITH_DATA = 3040;
	public static final int EMAIL_ADDRESS_WITH_DATA = 3050;
	public static final int BIRTHDAY_WITH_DATA = 3060;
	public static final int NAME_WITH_DATA = 3070;
	public static final int Head_WITH_DATA = 3080;
	/**
	 * Message code posted by IsOverOneLine; handleBaseMessage then left-aligns the TextView
	 * carried in msg.obj.
	 */
	private static final int LINE_COUNTOVER_ONE = 2222;

	/**
	 * Message codes handled in handleBaseMessage. The pickers are given mBaseHandler;
	 * DETAIL_ADDRESS_CHANGED and SCHOOL_CHANGED also serve as request codes for EditInfoActivity,
	 * and CLASS_CHANGED is posted by classBroadcastReceiver.
	 */
	public static final int GENDER_CHANGED = 4040;
	public static final int BIRTHDAY_CHANGED = 4041;
	public static final int HOMETOWN_CHANGED = 4042;
	public static final int LOCATION_CHANGE = 4043;
	public static final int DETAIL_ADDRESS_CHANGED = 4044;
	public static final int SCHOOL_CHANGED = 4045;
	public static final int CLASS_CHANGED = 4046;
	
	private ImageView iv_msg_update_head;
	private PersonInfo personInfo;
	private ListView lv_msg_list;
	private ListView classInfoList;
	private ClassInfoListAdapter classInfoListAdapter;
	private MsgUpdateAdapter adapter;
	private TextView tv_msg_name;
	private TextView tv_msg_sex;
	private TextView tv_msg_birthday;
	private TextView tv_msg_hometown;
	private TextView tv_msg_location;
	private TextView tv_msg_detail_address;
	private TextView tv_msg_school;
	private TextView tv_title_org_info, tv_title_class_info;
	/**
	 * Refilled in place with clear and addAll rather than replaced, so the same list object passed
	 * to ClassInfoListAdapter and read by the class item listener stays current.
	 */
	private List<MoosClassInfo> classInfos = new ArrayList<MoosClassInfo>();
	/**
	 * homeAddress holds the stored form with "@/" separators. location is the space-joined area
	 * text, detailAddress is the free-text tail, and first, second and third are the area levels
	 * set by initData.
	 */
	private String homeAddress = "";
	private String birthday = "";
	private String name = "";
	private String homephone = "";
	private String email = "";
	private String headUrl = "";
	private String homeTown = "";
	private String location = "";
	private String detailAddress = "";
	private String first = "";
	private String second = "";
	private String third = "";
	private String school = "";
	/**
	 * Width and height in pixels requested from the crop screen; with aspect 1:1 the result is a
	 * 480 by 480 square.
	 */
	private int crop = 480;
	/**
	 * Private message codes: SHOW_MSG fills the profile rows, GETORGINFOS_SUCCESS builds both
	 * lists, and the update codes report the server result of updataMsg.
	 */
	private final int SHOW_MSG = 1000;
	private final int SHOW_UPDATE_SUCCESS = 1010;
	private final int GETORGINFOS_SUCCESS = 8061;
	private final int SHOW_UPDATE_FAIL = 1020;
	private List<OrgMember> orgMembers = null;

	private Bitmap head;

	private PersonInfoDaoImp personInfoDaoImp;
	private UserInfoDaoImp userInfoDaoImp;
	private MoosClassInfoDaoImp moosClassInfoDaoImp;
	private String fileName = null;// 保存在本地的文件名称
	private String image_file_location = "";// 保存在本地的文件路径
	/**
	 * Set by getCropImageIntent before the crop screen starts and read when REQUEST_CODE_CROP
	 * returns, so it must hold the same target between those two calls.
	 */
	Uri imageUri = null;// 图片的uri
	
	/**
	 * Reused by the launches in onClick. Each launch sets its own class and extras on this one
	 * object.
	 */
	private Intent intent = new Intent();
	private ImageLoader imageLoader;
	private ScrollView sv_msg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_update);
		ActivityHelper.register(MsgUpdateActivity.this);
		imageLoader = ImageLoader.getInstance();
		// Either exception is logged and the work stops at that point. personInfo can then still
		// be null, and later DAO fields can stay unset.
		try {
			personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
			personInfo = personInfoDaoImp.getPersonInfoByJid(GeneralManager.getUserJid());
			userInfoDaoImp = UserInfoDaoImp.getInstance(mContext);
			moosClassInfoDaoImp = MoosClassInfoDaoImp.getInstance(mContext);
			List<MoosClassInfo> infos = moosClassInfoDaoImp.getAllClasses();
			// Cleared before adding, so a null result from getAllClasses leaves an empty list
			// instead of stale rows.
			classInfos.clear();
			if (infos != null) {
				classInfos.addAll(infos);
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}

		// Without a stored profile, the profile the app logged in with is shown. Only without that
		// too is setMineContent skipped, and a loading dialog stays up until something posts SHOW_MSG.
		if (personInfo == null) {
			personInfo = MainApplication.currentPerson;
		}
		if (personInfo == null) {
			loadProgressDialog(getString(R.string.loading_now), false);
		}
		initView();
		// Queued rather than run inline; handleBaseMessage builds the class list from classInfos
		// and the organization list from MainApplication.orgList when this message is handled.
		mBaseHandler.sendEmptyMessage(GETORGINFOS_SUCCESS);

		MainApplication.addActivity(this);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Must run after personInfo is resolved in onCreate, because setMineContent runs only when
	 * personInfo is not null.
	 */
	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText(getString(R.string.msg_update));//个人详情

		sv_msg = (ScrollView) findViewById(R.id.sv_msg);
		iv_msg_update_head = (ImageView) findViewById(R.id.iv_msg_update_head);

		tv_msg_name = (TextView) findViewById(R.id.tv_msg_name);
		tv_msg_sex = (TextView) findViewById(R.id.tv_msg_sex);
		tv_msg_birthday = (TextView) findViewById(R.id.tv_msg_birthday);
		tv_msg_hometown = (TextView) findViewById(R.id.tv_msg_hometown);
		tv_msg_location = (TextView) findViewById(R.id.tv_msg_location);
		tv_msg_detail_address = (TextView) findViewById(R.id.tv_msg_detail_address);
		tv_msg_school = (TextView) findViewById(R.id.tv_msg_school);
		tv_title_org_info = (TextView) findViewById(R.id.tv_title_org_info);
		tv_title_class_info = (TextView) findViewById(R.id.tv_title_class_info);

		findViewById(R.id.rl_update_head).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_name).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_sex).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_birthday).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_hometown).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_location).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.rl_msg_qrcode).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_detail_address).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_msg_school).setOnClickListener(MsgUpdateActivity.this);
		findViewById(R.id.ll_nickname).setOnClickListener(MsgUpdateActivity.this);
		lv_msg_list = (ListView) findViewById(R.id.lv_msg_list);
		classInfoList = (ListView) findViewById(R.id.lv_class_list);
		if (personInfo != null) {
			setMineContent();
		}
		sv_msg.smoothScrollTo(0, 20);
	}

	/**
	 * Requires a non-null personInfo. Copies each stored field into its row and keeps the display
	 * forms in the fields that the pickers and editors later receive.
	 */
	private void setMineContent() {
		String headIconUrl = personInfo.getHeadIconUrl();
		// A null icon URL is passed as an empty string; the display options depend on the sex
		// value, as they do after a gender change.
		imageLoader.displayImage(headIconUrl == null ? "" : headIconUrl, iv_msg_update_head, CommonUtils.getGroupIconOptions(personInfo.getSex()));
		name = personInfo.getName();
		if (!CommonUtils.isBlank(name)) {
			tv_msg_name.setVisibility(View.VISIBLE);
			tv_msg_name.setText(name);
		} else {
			tv_msg_name.setVisibility(View.GONE);
		}
		homeAddress = personInfo.getAddress();
		// Parses the address only when it is not blank and is not exactly the bare separator "@/".
		if (!CommonUtils.isBlank(homeAddress) && !"@/".equals(homeAddress)) {
			initData();
		}
		birthday = personInfo.getBirthday();
		if (!CommonUtils.isBlank(birthday)) {
			// Expects at least ten characters and keeps only the first ten.
			birthday = birthday.substring(0, 10);
			tv_msg_birthday.setText(birthday);
		}
		// Sex 0 shows the women string; any other value shows the man string.
		tv_msg_sex.setText(personInfo.getSex() == 0 ? getString(R.string.women):getString(R.string.man));
		homeTown = personInfo.getHometown();
		if (!CommonUtils.isBlank(homeTown) && !"@/".equals(homeTown)) {
			// Shown with spaces, e.g. "A@/B@/C" becomes "A B C". The field keeps this spaced form,
			// and the hometown picker receives it as its start value.
			homeTown = homeTown.replaceAll("@/", " ");
			tv_msg_hometown.setText(homeTown);
		}
		school = personInfo.getSchool();
		if (!CommonUtils.isBlank(school)) {
			tv_msg_school.setText(school);
		}
	}

	/**
	 * Splits homeAddress on "@/" into area levels and detail text. String.split drops trailing
	 * empty parts, so the count of parts and the trailing separator decide the layout. "A@/B@/C@/"
	 * gives three levels with no detail, "A@/B@/D" gives levels A and B with detail D, and "@/D"
	 * gives detail D with no area.
	 */
	private void initData() {
		// Loads the base class's province, city and district arrays when any of them is null or
		// empty, before the address is split.
		if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null || districts.length == 0) {
			initProvinceDatas();
		}

		String[] ss = homeAddress.split("@/");
		// A single part is detail text with no area. The exception is an address containing the
		// literal checked below: that value is used for all three levels and as the location.
		if (ss.length == 1) {
			if (homeAddress.contains("钓鱼岛")) {
				first = ss[0];
				second = ss[0];
				third = ss[0];
				location = first;
				detailAddress = "";
				tv_msg_location.setText(first);
			} else {
				location = "";
				tv_msg_location.setText(location);
				detailAddress = ss[0];
			}
		} else if (ss.length == 2) {
			// Two parts: the literal-prefixed case keeps that value as the area and the second
			// part as detail. A blank first part means "@/D", detail only. Otherwise "A@/B", which
			// is what "A@/B@/" also splits into, gives location "A B" and empty detail.
			if (homeAddress.startsWith("钓鱼岛")) {
				first = ss[0];
				second = ss[0];
				third = ss[0];
				location = first;
				detailAddress = ss[1];
				tv_msg_location.setText(first);
			} else {
				if (CommonUtils.isBlank(ss[0])) {
					location = "";
					tv_msg_location.setText(location);
					detailAddress = ss[1];
				} else {
					first = ss[0];
					second = ss[0];
					third = ss[1];
					location = first + " " + third;
					tv_msg_location.setText(first + " " + third);
					detailAddress = "";
				}
			}
		} else if (ss.length == 3) {
			// Three parts: a trailing "@/" means three levels with no detail (e.g. "A@/B@/C@/").
			// Without it the last part is detail, and the first part fills both first and second.
			if (homeAddress.endsWith("@/")) {
				first = ss[0];
				second = ss[1];
				third = ss[2];
				detailAddress = "";
				location = first + " " + second + " " + third;
				tv_msg_location.setText(first + " " + second + " " + third);
			} else {
				first = ss[0];
				second = ss[0];
				third = ss[1];
				detailAddress = ss[2];
				location = second + " " + third;
				tv_msg_location.setText(second + " " + third);
			}

		} else if (ss.length != 0) {
			// Four or more parts: three levels plus ss[3] as detail, and any later parts are
			// ignored. A length of 0 happens only when the address is made of separators alone;
			// then no field changes.
			first = ss[0];
			second = ss[1];
			third = ss[2];
			detailAddress = ss[3];
			location = first + " " + second + " " + third;
			tv_msg_location.setText(first + " " + second + " " + third);
		}
		tv_msg_detail_address.setText(detailAddress);
	}

	@Override
	public void onClick(View v) {
		// When CommonUtils.isDoubleClick() returns true, the click is dropped before any analytics
		// event or launch.
		if (CommonUtils.isDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.rl_update_head:// 更新头像
				MobclickAgent.onEvent(mContext, "MinePersonProfileAvatar");
				// The three listeners are, in order: take a photo, pick from the gallery, and open
				// HeadSelectActivity to choose a default avatar.
				DialogUtil.showHeadSelectDialog(mContext, "", "", "",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//拍摄头像
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								//先检查一把是否有权限
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									// From Android M on, missing permissions are requested under
									// code 812, and onRequestPermissionsResult then continues with
									// doTakePhoto.
									String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, };
									PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
									if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
										requestPermissions(PERMISSIONS, 812);
									} else {
										doTakePhoto();
									}
								} else {
									doTakePhoto();
								}
							} else {
								mToast.show("没有SD卡");
							}
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//从相册选取头像
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, };
								PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
								if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
									requestPermissions(PERMISSIONS, 817);
								} else {
									doPickPhotoFromGallery();
								}
							} else {
								doPickPhotoFromGallery();
							}
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//点击从默认头像查看
							intent.setClass(mContext, HeadSelectActivity.class);
							intent.putExtra("type", 0);
							// Passes the current head URL, or an empty string when it is blank.
							// The chosen URL returns under Head_WITH_DATA in the "headUrl" extra.
							intent.putExtra("headUrl", CommonUtils.isBlank(personInfo.getHeadIconUrl())?"":personInfo.getHeadIconUrl());
							startActivityForResult(intent, Head_WITH_DATA);
							CommonUtils.overrideSlideIn( mContext);
						}
					});
				break;
			case R.id.ll_msg_sex:// 性别选择
				MobclickAgent.onEvent(mContext, "MinePersonProfileGender");
				// The picker reports back through mBaseHandler; handleBaseMessage reads the
				// "gender" text and the "sex" int under GENDER_CHANGED.
				DialogUtil.showSexPicker(personInfo.getSex(), mContext, mBaseHandler);
				break;
			case R.id.ll_msg_birthday:// 选择日期
				MobclickAgent.onEvent(mContext, "MinePersonProfileBirthday");
				DialogUtil.showBirthdayPicker(personInfo.getBirthday(), mContext, mBaseHandler);
				break;
			case R.id.ll_msg_hometown:// 家乡
				MobclickAgent.onEvent(mContext, "MinePersonProfileHometown");
				if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null || districts.length == 0) {
					initProvinceDatas();
				}
				// Receives the spaced hometown as its start value and replies under
				// HOMETOWN_CHANGED with an "address" string.
				DialogUtil.showAddressPicker(homeTown, HOMETOWN_CHANGED, mContext, mBaseHandler);
				break;
			case R.id.ll_msg_location:// 所在地
				MobclickAgent.onEvent(mContext, "MinePersonProfileLocation");
				if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null || districts.length == 0) {
					initProvinceDatas();
				}
				DialogUtil.showAddressPicker(location, LOCATION_CHANGE, mContext, mBaseHandler);
				break;
			case R.id.ll_msg_detail_address:// 详细地址
				MobclickAgent.onEvent(mContext, "MinePersonProfileDetailAddress");
				// Opens the editor with flag 2 and the current detail text. The edited text
				// returns in the "content" extra under DETAIL_ADDRESS_CHANGED.
				intent.setClass(mContext, EditInfoActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("content", detailAddress);
				intent.putExtra("title",  getString(R.string.home_address_information_hint));
				startActivityForResult(intent, DETAIL_ADDRESS_CHANGED);
				CommonUtils.overrideSlideIn( mContext);
				break;
			case R.id.ll_msg_school:// 学校
				MobclickAgent.onEvent(mContext, "MinePersonProfileSchool");
				intent.setClass(mContext, EditInfoActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("content", personInfo.getSchool());
				intent.putExtra("title", getString(R.string.data_school));
				startActivityForResult(intent, SCHOOL_CHANGED);
				CommonUtils.overrideSlideIn( mContext);
				break;
			case R.id.rl_msg_qrcode:// 二维码
				MobclickAgent.onEvent(mContext, "MinePersonProfileQrcode");
				intent.setClass(mContext, QrcodeActivity.class);
				intent.putExtra("personInfo", personInfo);
				startActivity(intent);
				CommonUtils.overrideSlideIn( mContext);
				break;
			case R.id.ll_msg_name://修改昵称
				MobclickAgent.onEvent(mContext, "MinePersonProfileName");
				intent.setClass(mContext, EditInfoActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("content", personInfo.getName());
				intent.putExtra("title", getString(R.string.msg_name_mdf));
				startActivityForResult(intent, NAME_WITH_DATA);
				CommonUtils.overrideSlideIn( mContext);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array changes nothing. Only the first entry is read: CAMERA for
		// 812 and WRITE_EXTERNAL_STORAGE for 817.
		switch (requestCode) {
			case 812:
				if (grantResults.length > 0) {
					// 0 is PackageManager.PERMISSION_GRANTED.
					if (grantResults[0] == 0) {
						doTakePhoto();
					} else {
						showMissingPermissionDialog("缺少拍照或存储卡读写权限", false);
					}
				}
				break;
			case 817:
				if (grantResults.length > 0) {
					if (grantResults[0] == 0) {
						doPickPhotoFromGallery();
					} else {
						showMissingPermissionDialog("存储卡读写权限", false);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The fixed path starNewHead.jpg under image_files is the same one onActivityResult
		// rebuilds for CAMERA_WITH_DATA, and setPicToView later overwrites it with the cropped
		// image.
		File file = new File(CommonUtils.getStarDir("/image_files/"),"starNewHead.jpg");
		file.getParentFile().mkdirs();// the camera writes into this folder: it must exist
		// From Android N on, a FileProvider content URI with authority package name +
		// ".fileprovider" is handed to the camera; older versions get a file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext,getPackageName()+".fileprovider", file));
		}else{
			intent
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		startActivityForResult(intent,CAMERA_WITH_DATA);
		CameraHelper.showCameraTipIfFirst(this);
	}

	public Intent getCropImageIntent(Uri uri) {
		// The read-grant flag lets the crop screen open content URIs such as the FileProvider one
		// built for camera photos.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// A 1:1 square of crop by crop pixels. With return-data false, the result is written to
		// EXTRA_OUTPUT and not returned in the Intent.
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		// Each call points imageUri at a new file named by the current time in milliseconds; the
		// REQUEST_CODE_CROP case decodes and uploads from that URI.
		image_file_location = "file:///sdcard/" + System.currentTimeMillis() + ".jpg";
		imageUri = Uri.parse(image_file_location);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// While MainApplication.screenFlag is 0, every result is dropped with the modify-failure
		// message.
		if(MainApplication.screenFlag == 0 ){
			mToast.show( getString(R.string.net_exception_modify_fail));
			return;
		}
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 从相册中取得图片
				// The picked image URI goes straight to the crop screen.
				doCropPhoto(data.getData());
				break;
			case CAMERA_WITH_DATA:// 拍摄头像
				if (!CommonUtils.isExternalStorageMounted()) {
					mToast.show( "请插入SD卡!");
					return;
				}
				// Rebuilds the same file and URI that doTakePhoto gave as EXTRA_OUTPUT instead of
				// reading data, then sends that URI to the crop screen.
				File file = new File(CommonUtils.getStarDir("/image_files/"),"starNewHead.jpg");
				Uri uri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// 适配android 7系统
					uri = FileProvider.getUriForFile(mContext,getPackageName() + ".fileprovider",file);
				} else {//正常路径获取
					uri = Uri.fromFile(file);
				}
				if (uri!=null){
					doCropPhoto(uri);
				}
				break;
			case REQUEST_CODE_CROP:// 取得裁剪后的图片
				// Decodes the crop output, saves it over starNewHead.jpg, and uploads the file at
				// imageUri as a private avatar for the profile id. On success the local image is
				// shown, the returned URL goes into personInfo and currentPerson, and updataMsg
				// sends the profile. The dialog closes either way, and a failure shows the
				// returned text.
				if (imageUri != null) {
					LogUtil.info("fill","imageUri-->"+imageUri.toString());
					head = decodeUriAsBitmap(imageUri);//decode bitmap
					setPicToView(head);// 保存图片
					loadProgressDialog("上传头像...");
					FileUploader.uploadFile(GeneralManager.getFileServer(), imageUri==null?"":imageUri.toString(), FileManager.DirType.avatar, FileManager.Category.pri.toString(), personInfo.getProfileId()+"", -1, new FileUploader.UploadCallback() {
						
						@Override
						public void onResult(boolean success, String result, int code) {
							if(success){
								imageLoader.displayImage(imageUri.toString(), iv_msg_update_head,  CommonUtils.getGroupIconOptions(MainApplication.currentPerson.getSex()));
								personInfo.setHeadIconUrl(result);
								updataMsg();
								// 更新本地个人信息
								MainApplication.currentPerson.setHeadIconUrl(result);
							}
							dismissProgressDialog();
							mToast.show(success ? "上传头像成功":result);
						}
					});
				}
				break;
			case HOMEADDRESS_WITH_DATA: // 工作地址修改
				break;
			case WOKE_PHONE_WITH_DATA:// 座机
				break;
			case EMAIL_ADDRESS_WITH_DATA: // Email修改
				break;
			case BIRTHDAY_WITH_DATA://生日
				// Only a non-blank "birthday" extra updates the row and personInfo and triggers
				// updataMsg.
				birthday = data.getStringExtra("birthday");
				if (!CommonUtils.isBlank(birthday)) {
					tv_msg_birthday.setText(birthday);
					personInfo.setBirthday(birthday);
					updataMsg();
				}
				break;
			case NAME_WITH_DATA:// 姓名修改
				// A non-blank name also goes into MainApplication.currentPerson, so other screens
				// reading it see the new name.
				name = data.getStringExtra("content");
				if(!CommonUtils.isBlank(name)){
					tv_msg_name.setText(name);
					personInfo.setName(name);
					MainApplication.currentPerson.setName(name);
					updataMsg();
				}
				break;
			case Head_WITH_DATA://头像信息
				// The chosen URL is shown with options based on currentPerson's sex and stored in
				// personInfo before updataMsg.
				headUrl = data.getStringExtra("headUrl");
				if(!CommonUtils.isBlank(headUrl)){
					imageLoader.displayImage(headUrl, iv_msg_update_head, CommonUtils.getGroupIconOptions(MainApplication.currentPerson.getSex()));
					personInfo.setHeadIconUrl(headUrl);
					updataMsg();
				}
				break;
			case DETAIL_ADDRESS_CHANGED://家庭详细地址
				// A blank result leaves the row, detailAddress and the stored address unchanged.
				detailAddress = data.getStringExtra("content");
				if ( !CommonUtils.isBlank(detailAddress)) {
					tv_msg_detail_address.setText(detailAddress);
					// Location spaces become "@/" separators, so location "A B C" with detail "D" is
					// stored as "A@/B@/C@/D". The detail text is kept as entered.
					personInfo.setAddress(  location.replaceAll(" ", "@/") + "@/" + detailAddress);
					updataMsg();
				}
				break;
			case SCHOOL_CHANGED://学校
				school = data.getStringExtra("content");
				if ( !CommonUtils.isBlank(school)) {
					tv_msg_school.setText(school);
					personInfo.setSchool(school);
					updataMsg();
				}
				break;
		}
	}

	private void updataMsg() {
		// Sends the whole personInfo with the user jid, service group and currentPerson's profile
		// id. The callback only posts messages, so the view and database work happens in
		// handleBaseMessage.
		InteractService.setOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), personInfo, null, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
			
			@Override
			public void onResult(boolean arg0, Object arg1) {
				// Success needs a true flag, a non-null result, and a result string other than the
				// literal "falied!". For example, true with "falied!" posts SHOW_UPDATE_FAIL.
				if(arg0 && arg1 != null && !arg1.toString().equals("falied!")){
					mBaseHandler.sendEmptyMessage(SHOW_UPDATE_SUCCESS);
				}else{
					mBaseHandler.sendEmptyMessage(SHOW_UPDATE_FAIL);
				}
			}
		});
	}

	/**
	 * 裁剪图片
	 */
	protected void doCropPhoto(Uri data) {
		// Any exception from launching, such as no crop screen being present, is logged and
		// reported with a toast instead of propagating.
		try {
			// 启动gallery去剪辑这个照片
			startActivityForResult(getCropImageIntent(data), REQUEST_CODE_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show("未找到可裁剪图片的应用");
		}
	}

	/**
	 * 选择图库图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// The chosen image returns under PHOTO_PICKED_WITH_DATA with its URI in getData. If no
			// gallery can handle the Intent, the exception is only logged.
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// The base class sees every message first; the cases below then add this screen's
		// handling.
		super.handleBaseMessage(msg);
		switch (msg.what) {
			case GENDER_CHANGED://性别
				if(MainApplication.screenFlag == 0 ){
					mToast.show( getString(R.string.net_exception_modify_fail));
					break;
				}
				// "gender" is the display text and "sex" is the int stored in personInfo and
				// currentPerson.
				String gender =  msg.getData().getString("gender");
				int sex = msg.getData().getInt("sex");
				tv_msg_sex.setText(gender);
				personInfo.setSex(sex);
				//保存个人信息
				MainApplication.currentPerson.setSex(sex);
				String headIconUrl = personInfo.getHeadIconUrl();
				//更新头像
				imageLoader.displayImage(headIconUrl==null?"":headIconUrl, iv_msg_update_head, CommonUtils.getGroupIconOptions(personInfo.getSex()));
				updataMsg();
				break;
			case BIRTHDAY_CHANGED: //生日
				if(MainApplication.screenFlag == 0 ){
					mToast.show( getString(R.string.net_exception_modify_fail));
					break;
				}
				String birthday =  msg.getData().getString("birthday");
				tv_msg_birthday.setText(birthday);
				personInfo.setBirthday(birthday);
				updataMsg();
				break;
			case HOMETOWN_CHANGED://家乡
				if(MainApplication.screenFlag == 0 ){
					mToast.show( getString(R.string.net_exception_modify_fail));
					break;
				}
				homeTown =  msg.getData().getString("address");
				tv_msg_hometown.setText(homeTown);
				// Shown with spaces and stored with "@/", e.g. "A B C" is saved as "A@/B@/C".
				personInfo.setHometown(homeTown.replaceAll(" ", "@/"));
				updataMsg();
				break;
			case LOCATION_CHANGE://所在地
				if(MainApplication.screenFlag == 0 ){
					mToast.show( getString(R.string.net_exception_modify_fail));
					break;
				}
				location =  msg.getData().getString("address");
				tv_msg_location.setText(location);
				// Keeps the current detail text, e.g. location "A B" with detail "D" is stored as
				// "A@/B@/D", which initData reads back as levels A and B with detail D.
				personInfo.setAddress(location.replaceAll(" ", "@/") + "@/" + detailAddress);
				updataMsg();
				break;
			case GETORGINFOS_SUCCESS:// 获取关联组织结构信息
				// The title row is hidden when the adapter has no rows. The item listener reads
				// classInfos by position, the same list given to the adapter.
				classInfoListAdapter = new ClassInfoListAdapter(this, classInfos);
				if (classInfoListAdapter.getCount() > 0) {
					tv_title_class_info.setVisibility(View.VISIBLE);
				} else {
					tv_title_class_info.setVisibility(View.GONE);
				}
				classInfoList.setAdapter(classInfoListAdapter);
				classInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MoosClassInfo classInfo = classInfos.get(position);
						Intent classIntent = new Intent();
						classIntent.setClass(MsgUpdateActivity.this, ClassInfoActivity.class);
						classIntent.putExtra("class_info", classInfo);
						startActivity(classIntent);
					}
				});
				// Runs after setAdapter, so it works on the rows just set.
				CommonUtils.fitListViewHeight(classInfoList);
				// 组织名称为空时从本地数据库补全
				for (OrgInfo orgInfo : MainApplication.orgList) {
					if (orgInfo != null && CommonUtils.isBlank(orgInfo.getName())) {
						try {
							OrgInfo orgInfoById = OrgInfoDaoImp.getInstance(mContext).getOrgInfoById(orgInfo.getOrgId());
							if (orgInfoById != null && !CommonUtils.isBlank(orgInfoById.getName())) {
								orgInfo.setName(orgInfoById.getName());
							}
						} catch (UnloginException e) {
							e.printStackTrace();
						} catch (AccountException e) {
							e.printStackTrace();
						}
					}
				}
				adapter = new MsgUpdateAdapter(mContext, MainApplication.orgList);
				if (adapter.getCount() > 0) {
					tv_title_org_info.setVisibility(View.VISIBLE);
				} else {
					tv_title_org_info.setVisibility(View.GONE);
				}
				lv_msg_list.setAdapter(adapter);
				// Item positions index MainApplication.orgList, the same list passed to
				// MsgUpdateAdapter.
				OnOrginfosItemClickListener listener = new OnOrginfosItemClickListener(MainApplication.orgList, mContext, GeneralManager.getUserJid());
				lv_msg_list.setOnItemClickListener(listener);
				CommonUtils.fitListViewHeight(lv_msg_list);
				break;
			case SHOW_MSG:
				setMineContent();
				break;
			case SHOW_UPDATE_SUCCESS:
				// Writes personInfo to the local profile table and to the user table, then
				// broadcasts "action_show_mine"; the broadcast comes last, after both local
				// writes.
				Intent intent = new Intent();
				intent.setAction("action_show_mine");
				personInfoDaoImp.updateDepartmentInfo(personInfo);
				// Built with -1L as its first argument and an empty string in the eleventh place;
				// the other values are copied from personInfo.
				UserInfo userinfos = new UserInfo(-1L, personInfo.getNameSortKey1(), personInfo.getNameSortKey2(), personInfo.getName(), personInfo.getJid(), personInfo.getProfileId(), personInfo.getHeadIconUrl(),
					 personInfo.getTel(), personInfo.getType(), personInfo.getSex(), "", personInfo.getActived());
				List<UserInfo> list = new ArrayList<UserInfo>();
				list.add(userinfos);

				// The update is applied by profile id, with one entry in the list.
				userInfoDaoImp.updateWithProfileId(list, null, null);
				// 通知修改数据
				mContext.sendBroadcast(intent);
				break;
			case SHOW_UPDATE_FAIL:
				mToast.show( getString(R.string.net_exception_modify_fail));
				break;
			case LINE_COUNTOVER_ONE:
				TextView textView = (TextView) msg.obj;
				// Left alignment is used once the text spans more than one line.
				textView.setGravity(Gravity.LEFT);
				break;
			case CLASS_CHANGED: //班级
				// Reloads classes into the same list object. The adapter and title are refreshed
				// only if GETORGINFOS_SUCCESS has already created the adapter.
				List<MoosClassInfo> infos = moosClassInfoDaoImp.getAllClasses();
				classInfos.clear();
				if (infos != null) {
					classInfos.addAll(infos);
				}
				if (classInfoListAdapter != null) {
					if (classInfoListAdapter.getCount() > 0) {
						tv_title_class_info.setVisibility(View.VISIBLE);
					} else {
						tv_title_class_info.setVisibility(View.GONE);
					}
					classInfoList.setAdapter(classInfoListAdapter);
					CommonUtils.fitListViewHeight(classInfoList);
				}
				break;
		}
	}

	/**
	 * 保存头像到sd卡
	 * 
	 * @param bitmap
	 */
	private void setPicToView(Bitmap bitmap) {
		// Without mounted external storage, nothing is written and a toast is shown.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mToast.show( "请插入SD卡!");
			return;
		}
		FileOutputStream out = null;
		File file = new File(CommonUtils.getStarDir("/image_files/"));
		file.mkdirs();// 创建文件夹
		// Same fixed name the camera writes, so the cropped image replaces the raw photo.
		fileName = "starNewHead.jpg";
		File myCaptureFile = new File(file, fileName);
		try {
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			out = new FileOutputStream(myCaptureFile);
			// JPEG at quality 100. A null bitmap from a failed decode throws inside the try and is
			// only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the URI can't be opened, and also when BitmapFactory can't decode the
		// stream. The stream is closed in every case once it has been opened.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Opens the organization screen for the clicked row; positions index orgInfos. The membership
	 * and department fields hold the values from the latest click.
	 */
	class OnOrginfosItemClickListener implements AdapterView.OnItemClickListener {
		private List<OrgInfo> orgInfos;
		private OrgMember orgMember;
		private Intent intent;
		private List<OrgMembDept> orgMembDepts = null;
		private Activity mContext;
		private String userJid;

		public OnOrginfosItemClickListener(List<OrgInfo> orgInfos, Activity mContext, String userJid) {
			this.orgInfos = orgInfos;
			this.mContext = mContext;
			this.userJid = userJid;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(mContext, OrganizationInfoActivity.class);
			OrgInfo orgInfo = orgInfos.get(position);
			try {
				// Finds the user's membership in the clicked organization. If there is none,
				// nothing opens, and DAO exceptions are only logged.
				this.orgMember = OrgMemberDaoImp.getInstance(mContext).getOrgMembByJidOid(userJid, orgInfo.getOrgId());
				if (orgMember != null) {
					// Departments are looked up by member id and org id, both passed as strings.
					orgMembDepts = OrgMembDeptDaoImp.getInstance(mContext).getOrgMembDepts(String.valueOf(orgMember.getMemberId()), String.valueOf(orgMember.getOrgId()));

					intent.putExtra("organ_type", orgInfo.getType());

					Bundle bundle = new Bundle();
					bundle.putString("organName", orgInfo.getName());

					bundle.putSerializable("orgMembDepts", (Serializable) orgMembDepts);
					bundle.putSerializable("orgMember", orgMember);
					bundle.putString("organId", orgInfo.getOrgId());
					bundle.putInt("auth", orgInfo.getAuth());
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
					CommonUtils.overrideSlideIn(mContext);
				}
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		// Adds the slide-left transition after the base class handles the back button.
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not repeats from holding the key. The method
		// returns false for every key without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Re-sets the organization adapter on each return to this screen, so the list and its
		// title reflect MainApplication.orgList.
		if (adapter != null) {
			if(adapter.getCount() > 0){
				tv_title_org_info.setVisibility(View.VISIBLE);
			}else
			{
				tv_title_org_info.setVisibility(View.GONE);
			}
			lv_msg_list.setAdapter(adapter);
		}
		// The org adapter is re-set before super.onResume runs. Page tracking starts here and ends
		// in onPause.
		super.onResume();
		MobclickAgent.onPageStart("MsgUpdateActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MsgUpdateActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void registerReceivers() {
		super.registerReceivers();
		// Adds the class-change receiver to whatever the base class registers; unregisterReceivers
		// removes it again.
		registerReceiver(classBroadcastReceiver, new IntentFilter("com.alverio.torvodex.action_class_info_change"));
	}
	
	/**
	 * Posts CLASS_CHANGED through mBaseHandler, so the class list reload happens in
	 * handleBaseMessage.
	 */
	BroadcastReceiver classBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals("com.alverio.torvodex.action_class_info_change", action)) {
				Message message = new Message();
				message.what = CLASS_CHANGED;
				mBaseHandler.sendMessage(message);
			}
		}
		
	};
	
	@Override
	protected void unregisterReceivers() {
		super.unregisterReceivers();
		unregisterReceiver(classBroadcastReceiver);
	}

	/**
	 * 判断TextView的行数,大于1行就左对齐
	 */
	public void IsOverOneLine(final TextView textView) {

		// Posted to the view so the line count is read after layout. The gravity change then goes
		// through mBaseHandler as LINE_COUNTOVER_ONE.
		textView.post(new Runnable() {

			@Override
			public void run() {
				int lineCount = textView.getLineCount();// 获取文字行数
				if (lineCount > 1) {// 如果超过1行
					Message msg = new Message();
					msg.what = LINE_COUNTOVER_ONE;
					msg.obj = textView;
					mBaseHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
}
