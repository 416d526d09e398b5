/*
 * Collects a new user's profile (name, sex, birthday, current address, hometown, school and
 * avatar), submits it, then opens the main screen. One bottom dialog with three wheels serves the
 * birthday, address and hometown pickers: showRollerDialog builds it, initBirthdayPick or
 * initAddressPick fills and wires it, and setAddress copies the confirmed wheel positions into the
 * matching text view. The avatar goes from camera or gallery into a crop activity, whose output
 * URI is kept in imageUri, and is then uploaded; the returned hash is saved through updataMsg.
 * Submission and profile-update callbacks post message codes to mBaseHandler, and
 * handleBaseMessage reacts to them.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.imp.AccountLoginManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.receiver.OtherLoginNoticeReceiver;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CameraHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.OfflineNoticeHelper;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.wheel.widget.ArrayWheelAdapter;
import com.alverio.torvodex.wheel.widget.BaseCityActivity;
import com.alverio.torvodex.wheel.widget.OnWheelChangedListener;
import com.alverio.torvodex.wheel.widget.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 完善资料
 *
 */
public class PerfectDataActivity extends BaseCityActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key for the profile id. initView reads it with a default of 0 when the extra is
	 * absent. The id is sent with the profile and used as the avatar upload target.
	 */
	public static final String DATA_PROFILE_ID = "data_profile_id";

	private LinearLayout ll_data_avatar;

	private TextView tv_data_birthday, tv_data_address, tv_data_hometown;
	private PersonInfo personInfo;
	private RadioGroup rg_perfect_info_sex;
	private EditText ed_data_name, ed_data_address_de, ed_data_school_de;
	private Long profileId;
	private ImageLoader imageLoader;
	/** 籍贯选择 **/
	private WheelView wv_first;
	private WheelView wv_second;
	private WheelView wv_third;
	/**
	 * Last confirmed hometown and address names at province, city and district level. An empty
	 * province means nothing has been picked yet, so initAddressPick opens the wheels at their
	 * first entries instead of restoring these positions.
	 */
	private String first_hometown = "";
	private String second_hometown = "";
	private String third_hometown = "";
	private String first_address = "";
	private String second_address = "";
	private String third_address = "";

	/**
	 * Wheel indexes shared by the address listeners. A city or district index is carried over when
	 * the parent wheel changes, then clamped to the last index of the new list.
	 */
	private int mSelectedProvince = 0;
	private int mSelectedCity = 0;
	private int mSelectedDist = 0;

	/**
	 * Between dialogs these hold wheel indexes, not calendar values. birthYear indexes year_array
	 * and onCreate points it at 1987; birthMonth and birthDay start at indexes 9 and 30.
	 * setAddress stores the picked values only long enough to format the birthday text.
	 */
	private int birthYear = 0;
	private int birthMonth = 9;
	private int birthDay = 30;

	private RelativeLayout rl_data_avatar;
	private ScrollView sv_edit_person_info;
	private TextView tv_data_name, tv_data_address_de, tv_data_school_de;
	private ImageView iv_data_avatar;
	private TextView tv_de;
	private LinearLayout ll_perfect_data;
	/**
	 * True while the optional form section ll_perfect_data is shown; tv_de toggles it.
	 */
	private boolean isShow = false;

	private Button btn_data;
	/**
	 * Read once per activity, so the year range and now_year, now_month and now_day reflect the
	 * moment the screen was created.
	 */
	Calendar calendar = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_data);
		ActivityHelper.setup(this);
		imageLoader = ImageLoader.getInstance();
		try {
			// If the per-account database cannot be opened, the exception is printed and
			// personInfoDaoImp stays null.
			personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		// The province, city and district arrays come from the base class. They are loaded only
		// when any of them is missing or empty, so loaded data is reused.
		if (provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null || districts.length == 0) {
			initProvinceDatas();
		}

		// The range covers the last 70 years plus the current one. With current year Y, start is
		// Y-70 and the array has 71 entries, Y-70 through Y.
		int start = calendar.get(Calendar.YEAR) - 70;
		year_array = new Integer[calendar.get(Calendar.YEAR) - start + 1];

		for (int i = 0; i < year_array.length; i++) {

			year_array[i] = start + i;

		}
		// This is the index of 1987. The index is 71 - (Y - 1987) - 1 = 1987 - Y + 70, and
		// year_array at that index is (Y - 70) + (1987 - Y + 70) = 1987.
		birthYear = (year_array.length) - (calendar.get(Calendar.YEAR) - 1987) - 1;
		now_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to match the 1 to 12 numbering the
		// birthday listeners compare against.
		now_month = calendar.get(Calendar.MONTH) + 1;
		now_day = calendar.get(Calendar.DATE);

		initView();
		MainApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}

	private void initView() {
		this.initBaseView();
		titleText.setText(R.string.register_data);
		ed_data_name = (EditText) findViewById(R.id.ed_data_name);
		ed_data_address_de = (EditText) findViewById(R.id.ed_data_address_de);
		sv_edit_person_info = (ScrollView) findViewById(R.id.sv_edit_person_info);
		rg_perfect_info_sex = (RadioGroup) findViewById(R.id.rg_perfect_info_sex);

		tv_data_birthday = (TextView) findViewById(R.id.tv_data_birthday);
		tv_data_address = (TextView) findViewById(R.id.tv_data_address);
		tv_data_hometown = (TextView) findViewById(R.id.tv_data_hometown);

		ed_data_school_de = (EditText) findViewById(R.id.ed_data_school_de);

		tv_data_name = (TextView) findViewById(R.id.tv_data_name);
		tv_data_address_de = (TextView) findViewById(R.id.tv_data_address_de);
		tv_data_school_de = (TextView) findViewById(R.id.tv_data_school_de);

		ll_data_avatar = (LinearLayout) findViewById(R.id.ll_perfect_info_avatar);
		rl_data_avatar = (RelativeLayout) findViewById(R.id.rl_perfect_info_avatar);

		iv_data_avatar = (ImageView) findViewById(R.id.iv_perfect_info_avatar);
		tv_de = (TextView) findViewById(R.id.tv_de);
		ll_perfect_data = (LinearLayout) findViewById(R.id.ll_perfect_data);
		btn_data = (Button) findViewById(R.id.btn_data);
		// Each watcher shows or hides the hint label over its field and also re-checks whether the
		// submit button is enabled.
		ed_data_name.addTextChangedListener(new MyTextWatcher(tv_data_name));
		ed_data_address_de.addTextChangedListener(new MyTextWatcher(tv_data_address_de));
		ed_data_school_de.addTextChangedListener(new MyTextWatcher(tv_data_school_de));

		ed_data_name.setText("");
		// personInfo starts empty here; the submit handler fills it from the form.
		if (null == personInfo) {
			personInfo = new PersonInfo();
		}
		profileId = this.getIntent().getLongExtra(DATA_PROFILE_ID, 0);
		btn_data.setOnClickListener(this);
		tv_data_birthday.setOnClickListener(this);
		tv_data_address.setOnClickListener(this);
		tv_data_hometown.setOnClickListener(this);
		tv_de.setOnClickListener(this);
		rl_data_avatar.setOnClickListener(this);
		tv_data_name.setOnClickListener(this);
		tv_data_address_de.setOnClickListener(this);
		tv_data_school_de.setOnClickListener(this);
	}

	/**
	 * Builds a fresh three-wheel dialog on every call: type 0 is the birthday picker, 1 the
	 * current address and 2 the hometown. The wheel fields are reassigned to this dialog's wheels,
	 * and setAddress reads them when the user confirms.
	 */
	public void showRollerDialog(final int type) {
		final Dialog rollerDialog = new Dialog(mContext, R.style.CommonDialogStyle);
		View dialogLinearLayout = View.inflate(mContext, R.layout.wheelview_dialog, null);
		dialogLinearLayout.setVisibility(View.VISIBLE);
		TextView mTvCancel = (TextView) dialogLinearLayout.findViewById(R.id.dialog_cancel);
		TextView mTvSure = (TextView) dialogLinearLayout.findViewById(R.id.dialog_sure);
		wv_first = (WheelView) dialogLinearLayout.findViewById(R.id.wheel_first);
		wv_second = (WheelView) dialogLinearLayout.findViewById(R.id.wheel_second);
		wv_third = (WheelView) dialogLinearLayout.findViewById(R.id.wheel_third);

		if (ed_data_name.isFocused()) {
			CommonUtils.showKeyboard(mContext, ed_data_name);
		}
		if (ed_data_address_de.isFocused()) {
			CommonUtils.showKeyboard(mContext, ed_data_address_de);
		}
		if (ed_data_school_de.isFocused()) {
			CommonUtils.showKeyboard(mContext, ed_data_school_de);
		}

		// Only the birthday path clears earlier listeners through resetWheel. A type outside 0 to
		// 2 leaves the wheels without adapters.
		if (type == 0) {
			initBirthdayPick(type);
		} else if (type == 1) {
			initAddressPick(type);
		} else if (type == 2) {
			initAddressPick(type);
		}

		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick()) return;
				rollerDialog.dismiss();
			}
		});
		// Confirm applies the current wheel positions through setAddress before dismissing; cancel
		// dismisses and changes no field. When CommonUtils.isDoubleClick returns true, the tap is
		// ignored.
		mTvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick()) return;
				setAddress(type);
				rollerDialog.dismiss();
			}
		});
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick()) return;
				rollerDialog.dismiss();
			}
		});

		rollerDialog.setContentView(dialogLinearLayout);
		rollerDialog.setCanceledOnTouchOutside(true);
		rollerDialog.setCancelable(true);

		Window dialogWindow = rollerDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With gravity at the top and y set to screen height minus the measured height, the
		// window's bottom lines up with the bottom of the screen. The width fills the screen.
		dialogWindow.setGravity(Gravity.TOP);

		lp.x = 0;

		DisplayMetrics d = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(d);

		// Measuring with UNSPECIFIED specs gives the content's natural height before it is
		// attached; that height sizes and positions the window below.
		dialogLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		lp.y = MainApplication.screenHeight - dialogLinearLayout.getMeasuredHeight();
		lp.width = MainApplication.screenWidth;
		lp.height = dialogLinearLayout.getMeasuredHeight();
		lp.alpha = 1.0f;

		dialogWindow.setAttributes(lp);
		// Slides the content up from one full screen height below to its final place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		animation.setDuration(500);
		dialogLinearLayout.startAnimation(animation);

		rollerDialog.show();
		rollerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				rollerDialog.dismiss();
				rollerDialog.cancel();
			}
		});
	}

	/**
	 * Sets up the year, month and day wheels. The year listener rebuilds the month and day lists,
	 * and the month listener rebuilds the day list, so the lists follow today's date and the
	 * length of the picked month.
	 */
	private void initBirthdayPick(int type) {
		resetWheel();
		wv_first.setItemTextSize(14);
		wv_first.setValueTextSize(16);
		wv_second.setItemTextSize(14);
		wv_second.setValueTextSize(16);
		wv_third.setItemTextSize(14);
		wv_third.setValueTextSize(16);

		wv_first.setVisibility(View.VISIBLE);
		wv_second.setVisibility(View.VISIBLE);
		wv_third.setVisibility(View.VISIBLE);

		ArrayWheelAdapter<Integer> yearadapter = new ArrayWheelAdapter<Integer>(year_array);
		ArrayWheelAdapter<Integer> monthadapter = new ArrayWheelAdapter<Integer>(ThreadPools.MONTHS);
		ArrayWheelAdapter<Integer> dayadapter = new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31);
		wv_first.setAdapter(yearadapter);
		wv_second.setAdapter(monthadapter);
		wv_third.setAdapter(dayadapter);
		// Restores the positions confirmed last time; birthYear, birthMonth and birthDay hold
		// indexes for this purpose.
		wv_first.setCurrentItem(birthYear);
		wv_second.setCurrentItem(birthMonth);
		wv_third.setCurrentItem(birthDay);
		wv_first.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					int pickedYear = year_array[newValue];
					// The month is read before the month adapter is swapped, so the day list
					// follows the month that was showing. Both wheels then return to their first
					// entry.
					int secondItem = wv_second.getCurrentItem();
					int pickedMonth = ThreadPools.MONTHS[secondItem];
					// In the current year the month list is cut to 1 through now_month. For
					// example, in the fourth month only 1 to 4 are offered.
					if (pickedYear == now_year) {
						Integer[] months = new Integer[now_month];
						for (int i = 0; i < months.length; i++) {
							months[i] = i + 1;
						}
						wv_second.setAdapter(new ArrayWheelAdapter<Integer>(months));

					} else {
						wv_second.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.MONTHS));
					}
					// February gets 29 days in a leap year and 28 otherwise. The seven 31-day
					// months are listed explicitly, and every other month gets 30.
					if (pickedMonth == 2) {
						if (isLeapYear(pickedYear)) {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_29));
						} else {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_28));
						}
					} else if (pickedMonth == 1 || pickedMonth == 3 || pickedMonth == 5 || pickedMonth == 7 || pickedMonth == 8 || pickedMonth == 10 || pickedMonth == 12) {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31));
					} else {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_30));
					}
					wv_third.setCurrentItem(0);
					wv_second.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		wv_second.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					int month = ThreadPools.MONTHS[newValue];
					int pickedYear = year_array[wv_first.getCurrentItem()];
					// For the current month of the current year, the day list stops at today: on
					// the 15th it offers 1 to 15.
					if (month == now_month && year_array[wv_first.getCurrentItem()] == now_year) {
						Integer[] days = new Integer[now_day];
						for (int i = 0; i < days.length; i++) {
							days[i] = i + 1;
						}
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(days));
					} else if (month == 2) {
						if (isLeapYear(pickedYear)) {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_29));
							wv_third.setCurrentItem(0);
						} else {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_28));
							wv_third.setCurrentItem(0);
						}
					} else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31));
						wv_third.setCurrentItem(0);

					} else {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_30));
						wv_third.setCurrentItem(0);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		wv_third.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

	}

	/**
	 * Fills the wheels with the province, city and district lists and restores the last picked
	 * place for this type when there is one. It also wires listeners that keep each child list
	 * matched to its parent selection.
	 */
	private void initAddressPick(int type) {
		wv_first.setAdapterWithReset(new ArrayWheelAdapter(provinces), true);
		wv_second.setAdapterWithReset(new ArrayWheelAdapter(cities[0]), true);
		wv_third.setAdapterWithReset(new ArrayWheelAdapter(districts[0][0]), true);

		String first = "";
		String second = "";
		String third = "";

		if (type == 1) {
			first = first_address;
			second = second_address;
			third = third_address;
		} else if (type == 2) {
			first = first_hometown;
			second = second_hometown;
			third = third_hometown;
		}
		if (!CommonUtils.isBlank(first)) {
			// After getPCDNo runs on the stored names, p_no, c_no and d_no choose the city and
			// district lists and the three wheel positions.
			getPCDNo(first, second, third);
			wv_first.setAdapterWithReset(new ArrayWheelAdapter(provinces), true);
			wv_second.setAdapterWithReset(new ArrayWheelAdapter(cities[p_no]), true);
			wv_third.setAdapterWithReset(new ArrayWheelAdapter(districts[p_no][c_no]), true);
			wv_first.setCurrentItem(p_no);
			wv_second.setCurrentItem(c_no);
			wv_third.setCurrentItem(d_no);
		} else {
			wv_first.setCurrentItem(0);
			wv_second.setCurrentItem(0);
			wv_third.setCurrentItem(0);
			wv_first.setAdapterWithReset(new ArrayWheelAdapter(provinces), true);
			wv_second.setAdapterWithReset(new ArrayWheelAdapter(cities[0]), true);
			wv_third.setAdapterWithReset(new ArrayWheelAdapter(districts[0][0]), true);
		}

		wv_first.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					mSelectedProvince = newValue;
					wv_second.setAdapterWithReset(new ArrayWheelAdapter<String>(cities[mSelectedProvince]), true);
					// Clamps the carried-over city index to the new province's list. With index 5
					// and a province of 3 cities, it becomes 2.
					if (mSelectedCity > (cities[mSelectedProvince].length - 1)) {
						mSelectedCity = cities[mSelectedProvince].length - 1;
						wv_second.setCurrentItem(mSelectedCity);
					} else {
						wv_second.setCurrentItem(mSelectedCity);
					}
					wv_third.setAdapterWithReset(new ArrayWheelAdapter<String>(districts[mSelectedProvince][mSelectedCity]), true);
					// Applies the same clamp to the district index, against the district list of
					// the chosen city.
					if (mSelectedDist > (districts[mSelectedProvince][mSelectedCity].length - 1)) {
						mSelectedDist = districts[mSelectedProvince][mSelectedCity].length - 1;
						wv_third.setCurrentItem(mSelectedDist);
					} else {
						wv_third.setCurrentItem(mSelectedDist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		wv_second.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					mSelectedCity = newValue;
					// The province is re-read from its wheel, so the district list matches the
					// province on screen.
					mSelectedProvince = wv_first.getCurrentItem();
					wv_third.setAdapterWithReset(new ArrayWheelAdapter<String>(districts[mSelectedProvince][mSelectedCity]), true);
					if (mSelectedDist > (districts[mSelectedProvince][mSelectedCity].length - 1)) {
						mSelectedDist = districts[mSelectedProvince][mSelectedCity].length - 1;
						wv_third.setCurrentItem(mSelectedDist);
					} else {
						wv_third.setCurrentItem(mSelectedDist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		wv_third.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Moving the district wheel zeroes both carried indexes. A later province change
				// then opens at the first city and district instead of keeping earlier positions.
				mSelectedDist = 0;
				mSelectedCity = 0;

			}
		});

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.rl_perfect_info_avatar:
				// Option 1 takes a photo and needs mounted external storage; option 2 picks an
				// image from the gallery.
				DialogUtil.showAvatarDialog(mContext, "拍照", "从相册中选择图片", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								// On Android 6.0 and later, missing runtime permissions are
								// requested with code 812 (camera) or 817 (gallery) and the method
								// returns. The camera or gallery is then not opened in this call.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									String[] permissionsArray = new String[]{Manifest.permission.CAMERA,
											Manifest.permission.WRITE_EXTERNAL_STORAGE,
											Manifest.permission.READ_EXTERNAL_STORAGE};
									PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
									if (mPermissionsChecker.shouldRequest(permissionsArray)) {
										requestPermissions(permissionsArray, 812);
										return;
									}
								}
								doTakePhoto();
							} else {
								mToast.show("没有SD卡");
							}
						} else if (which == 2) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								String[] permissionsArray = new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE};
								PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
								if (mPermissionsChecker.shouldRequest(permissionsArray)) {
									requestPermissions(permissionsArray, 817);
									return;
								}
							}
							doPickPhotoFromGallery();
						}
					}
				});

				break;

			case R.id.btn_data:
				// Reads the whole form into personInfo just before sending it.
				personInfo.setBirthday(tv_data_birthday.getText().toString());
				String str = tv_data_address.getText().toString();
				String strde = ed_data_address_de.getText().toString();
				String strH = tv_data_hometown.getText().toString();
				String strSchool = ed_data_school_de.getText().toString();
				// The address is stored empty only when both the picked region and the detail line
				// are blank. Otherwise spaces in the region become "@/" and the detail follows
				// another "@/": "A B" with detail "D" gives "A@/B@/D". The hometown uses the same
				// separator.
				if (CommonUtils.isBlank(str) && CommonUtils.isBlank(strde)) {
					personInfo.setAddress("");
				} else {
					personInfo.setAddress(str.replace(" ", "@/") + "@/" + strde);
				}
				personInfo.setHometown(strH.replace(" ", "@/"));
				personInfo.setSchool(strSchool);
				personInfo.setName(ed_data_name.getText().toString());
				personInfo.setProfileId(profileId);
				// Sex is 1 when the men radio button is checked and 0 otherwise, including when
				// nothing is selected.
				personInfo.setSex((rg_perfect_info_sex.getCheckedRadioButtonId() == R.id.rb_perfect_info_men) ? 1 : 0);
				loadProgressDialog();
				// After a successful save, the current account's organisation information is
				// fetched next. PERFECT_DATA_SUCCESS is posted only when both calls succeed; a
				// reported failure from either posts PERFECT_DATA_FAIL.
				InteractService.perfectPersonInfo(personInfo, new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object obj) {
						if (success) {
							try {
								AccountLoginManager.getOrgSubInfo(AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount(), new InteractService.OnInteractListener() {
									@Override
									public void onResult(boolean success, Object obj) {
										if (success) {
											mBaseHandler.sendEmptyMessage(PERFECT_DATA_SUCCESS);
										} else {
											mBaseHandler.sendEmptyMessage(PERFECT_DATA_FAIL);
										}
									}
								}, mContext);
							} catch (AccountException e) {
								e.printStackTrace();
							} catch (UnloginException e) {
								e.printStackTrace();
							}
						} else {
							mBaseHandler.sendEmptyMessage(PERFECT_DATA_FAIL);
						}
					}
				}, mContext);
				break;

			case R.id.tv_data_birthday:
				showRollerDialog(0);
				break;
			case R.id.tv_data_address:
				showRollerDialog(1);
				break;
			case R.id.tv_data_hometown:
				showRollerDialog(2);
				break;
			case R.id.tv_de:
				// Toggles the optional section, swaps the link text and logs the choice as an
				// analytics event.
				if (isShow) {
					MobclickAgent.onEvent(mContext, "PerfectInformationLater");
					isShow = false;
					tv_de.setText("马上完善资料 >>");
					ll_perfect_data.setVisibility(View.GONE);
				} else {
					MobclickAgent.onEvent(mContext, "PerfectInformationNow");
					isShow = true;
					tv_de.setText("暂不完善资料 >>");
					ll_perfect_data.setVisibility(View.VISIBLE);
				}

				break;

			// Tapping a hint label makes its field focusable, focuses it and opens the keyboard.
			case R.id.tv_data_name:
				ed_data_name.setFocusable(true);
				ed_data_name.setFocusableInTouchMode(true);
				ed_data_name.requestFocus();
				CommonUtils.showKeyboard(mContext, ed_data_name);
				break;
			case R.id.tv_data_address_de:
				ed_data_address_de.setFocusable(true);
				ed_data_address_de.setFocusableInTouchMode(true);
				ed_data_address_de.requestFocus();
				CommonUtils.showKeyboard(mContext, ed_data_address_de);
				break;
			case R.id.tv_data_school_de:
				ed_data_school_de.setFocusable(true);
				ed_data_school_de.setFocusableInTouchMode(true);
				ed_data_school_de.requestFocus();
				CommonUtils.showKeyboard(mContext, ed_data_school_de);
				break;
			default:
				break;
		}
	}

	/**
	 * One watcher class serves the three text fields. Each instance controls one hint label, while
	 * the button rule always reads the name field.
	 */
	@SuppressLint("NewApi")
	class MyTextWatcher implements TextWatcher {
		private TextView textView;

		public MyTextWatcher(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
			// The submit button is enabled only when the trimmed name has at least two characters:
			// "a" keeps it disabled, while " ab " enables it.
			if (ed_data_name.getText().toString().trim().length() > 1) {
				btn_data.setEnabled(true);
				btn_data.setTextColor(getResources().getColor(R.color.white));
			} else {
				btn_data.setEnabled(false);
				btn_data.setTextColor(getResources().getColor(R.color.white));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	/**
	 * Sends the updated personInfo for the current user and service group, keyed by the current
	 * person's profile id. Success needs a non-null result whose text differs from the string
	 * checked here, and the outcome is posted to mBaseHandler.
	 */
	private void updataMsg() {
		InteractService.setOrgMembInfo(GeneralManager.getUserJid(), GeneralManager.getServiceGroup(), personInfo, null, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {
			@Override
			public void onResult(boolean success, Object result) {
				if (success && result != null && !result.toString().equals("falied!")) {
					mBaseHandler.sendEmptyMessage(SHOW_UPDATE_SUCCESS);
				} else {
					mBaseHandler.sendEmptyMessage(SHOW_UPDATE_FAIL);
				}
			}

		});

	}

	/**
	 * The camera writes to a fixed file, starNewHead.jpg in the image_files directory.
	 * onActivityResult rebuilds the same URI from that path instead of reading it from the result.
	 */
	protected void doTakePhoto() {

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CAMERA_WITH_DATA);

		CameraHelper.showCameraTipIfFirst(this);
	}

	protected void doCropPhoto(Uri uri) {
		startActivityForResult(getCropImageIntent(uri), REQUEST_CODE_CROP);
	}

	/**
	 * Requests a square 1:1 crop scaled to crop pixels (480) per side, written as JPEG to a new
	 * file named after the current time in milliseconds. That URI is kept in imageUri and read
	 * again when the crop result arrives.
	 */
	public Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Lets the crop app read a content URI such as one from FileProvider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false and EXTRA_OUTPUT set, the crop app writes the file instead of
		// returning the bitmap inside the intent.
		intent.putExtra("return-data", false);
		image_file_location = "file:///sdcard/" + System.currentTimeMillis() + ".jpg";
		imageUri = Uri.parse(image_file_location);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;

	}

	/**
	 * If no app handles ACTION_PICK, ActivityNotFoundException is caught and printed, and the tap
	 * has no effect.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// 启动系统图库,使用户从中选择一个照片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Bitmap head;
	private String fileName = null;
	private String image_file_location = "";

	Uri imageUri = null;
	/**
	 * Request codes for the crop, camera and gallery results handled in onActivityResult; the
	 * handler message codes follow them.
	 */
	private static final char REQUEST_CODE_CROP = 3025;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private int crop = 480;
	private PersonInfoDaoImp personInfoDaoImp;
	private final int SHOW_UPDATE_SUCCESS = 1010;
	private final int SHOW_UPDATE_FAIL = 1020;
	private static final int PERFECT_DATA_SUCCESS = 20;
	private static final int PERFECT_DATA_FAIL = 30;

	/**
	 * Opens the URI through the content resolver and decodes it. A missing file yields null, and
	 * an opened stream is closed in the finally block.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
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
	 * Static, so it is shared across instances; each onCreate rebuilds it from the current year.
	 */
	private static Integer[] year_array;
	private int now_year;
	private int now_month;
	private int now_day;

	/**
	 * Writes the bitmap as JPEG at quality 100 to starNewHead.jpg, creating the directory and file
	 * as needed and overwriting the camera capture. A null bitmap throws inside the try, where it
	 * is caught and printed. Without mounted storage, the method only shows a message.
	 */
	private void setPicToView(Bitmap mBitmap) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mToast.show("请插入SD卡!");
			return;
		}
		FileOutputStream b = null;
		File file = new File(CommonUtils.getStarDir("/image_files/"));
		file.mkdirs();// 创建文件夹
		fileName = "starNewHead.jpg";

		String fileN = file + "/" + fileName;// 图片文件路径
		File picfile = new File(fileN);
		try {
			if (!picfile.exists()) {
				picfile.createNewFile();
			}

			b = new FileOutputStream(picfile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void HandleLeftNavBtn() {

	}

	/**
	 * Gives the avatar rounded corners of 5 dp, memory and disk caching, and orientation taken
	 * from EXIF data.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(DensityUtil.dpToPx(this, 5.0f))).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause must stay paired for this screen's
		// analytics session.
		MobclickAgent.onPageStart("PerfectDataActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PerfectDataActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void handleBaseMessage(android.os.Message msg) {
		super.handleBaseMessage(msg);
		// Handles posted codes. PERFECT_DATA_SUCCESS syncs the user entry, closes the login
		// screens, starts ChatNotificationManager, opens IndexActivity and finishes this screen.
		switch (msg.what) {
			case PERFECT_DATA_FAIL:
				dismissProgressDialog();
				mToast.show("完善资料失败！");
				break;
			case PERFECT_DATA_SUCCESS:
				dismissProgressDialog();
				setUserInfoByPersonDao(GeneralManager.getUserJid());
				MainApplication.finishLoginActivities();
				final Intent intent = new Intent(mContext, IndexActivity.class);
				Intent intent1 = new Intent(this, ChatNotificationManager.class);
				startService(intent1);
				startActivity(intent);
				finish();
				CommonUtils.getStatusBarHeight(mContext);
				break;
			case SHOW_UPDATE_SUCCESS:
				// After the server accepts the new avatar hash, the profile is saved to the local
				// database.
				personInfoDaoImp.updateDepartmentInfo(personInfo);
				break;
			case SHOW_UPDATE_FAIL:
				break;
			case OTHER_LOGIN:
				new OfflineNoticeHelper().showOfflineNotice(mContext, MainApplication.currentPerson.getMobile());
				break;
		}
	}

	/**
	 * Copies the confirmed wheel positions into the text view for the given dialog type.
	 */
	private void setAddress(int type) {
		if (type == 0) {
			// The values looked up from the arrays build zero-padded "yyyy-MM-dd" text, so 1987,
			// 3, 7 gives "1987-03-07". The three fields then go back to holding indexes for the
			// next opening.
			birthYear = year_array[wv_first.getCurrentItem()];
			birthMonth = ThreadPools.MONTHS[wv_second.getCurrentItem()];
			birthDay = ThreadPools.DAYS_31[wv_third.getCurrentItem()];
			tv_data_birthday.setText(new StringBuilder().append(birthYear).append("-").append(birthMonth < 10 ? "0" + birthMonth : birthMonth).append("-").append(birthDay < 10 ? "0" + birthDay : birthDay).toString());
			birthYear = wv_first.getCurrentItem();
			birthMonth = wv_second.getCurrentItem();
			birthDay = wv_third.getCurrentItem();

		} else if (type == 1) {
			first_address = provinces[wv_first.getCurrentItem()];
			second_address = cities[wv_first.getCurrentItem()][wv_second.getCurrentItem()];
			third_address = districts[wv_first.getCurrentItem()][wv_second.getCurrentItem()][wv_third.getCurrentItem()];

			// Levels that begin with the province name are dropped. If both city and district
			// begin with it, only the province is shown; if only the city does, province and
			// district are shown; otherwise all three appear, separated by spaces that the submit
			// handler turns into "@/".
			if (second_address.startsWith(first_address) && third_address.startsWith(first_address)) {
				tv_data_address.setText(first_address);
			} else if (second_address.startsWith(first_address)) {
				tv_data_address.setText(first_address + " " + third_address);
			} else {
				tv_data_address.setText(first_address + " " + second_address + " " + third_address);
			}

		} else if (type == 2) {
			first_hometown = provinces[wv_first.getCurrentItem()];
			second_hometown = cities[wv_first.getCurrentItem()][wv_second.getCurrentItem()];
			third_hometown = districts[wv_first.getCurrentItem()][wv_second.getCurrentItem()][wv_third.getCurrentItem()];
			if (second_hometown.startsWith(first_hometown) && third_hometown.startsWith(first_hometown)) {
				tv_data_hometown.setText(first_hometown);
			} else if (second_hometown.startsWith(first_hometown)) {
				tv_data_hometown.setText(first_hometown + " " + third_hometown);
			} else {
				tv_data_hometown.setText(first_hometown + " " + second_hometown + " " + third_hometown);
			}

		}
	}

	/**
	 * Removes listeners left from an earlier setup, so a wheel change does not run stale handlers.
	 */
	private void resetWheel() {
		wv_first.clearChangingListeners();
		wv_second.clearChangingListeners();
		wv_third.clearChangingListeners();
	}

	/** 判断年份是否为闰年 **/
	private boolean isLeapYear(int year) {
		if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void registerReceivers() {
		// The receiver is created once and reused. It posts OTHER_LOGIN only for a broadcast with
		// action com.alverio.torvodex.otherlogin whose "msg" extra equals "otherlogin".
		if (otherloginreceiver == null) {
			otherloginreceiver = new OtherLoginNoticeReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("otherlogin".equals(intent.getStringExtra("msg"))) {
						mBaseHandler.sendEmptyMessage(OTHER_LOGIN);
					}
				}
			};
		}
		mContext.registerReceiver(otherloginreceiver, new IntentFilter("com.alverio.torvodex.otherlogin"));
	}
	private OtherLoginNoticeReceiver otherloginreceiver;
	private static final int OTHER_LOGIN = 4004;

	@Override
	protected void unregisterReceivers() {
		// Clearing the field after unregistering lets the next registerReceivers create a fresh
		// receiver, and the null check stops a second unregister.
		if (otherloginreceiver != null) {
			mContext.unregisterReceiver(otherloginreceiver);
			otherloginreceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. When MainApplication.screenFlag is 0, a
		// modify-failed message is shown and the result is not processed.
		if (resultCode != RESULT_OK) return;
		if (MainApplication.screenFlag == 0) {
			mToast.show(getString(R.string.net_exception_modify_fail));
			return;
		}
		switch (requestCode) {
			case CAMERA_WITH_DATA:
				if (!CommonUtils.isExternalStorageMounted()) {
					mToast.show("请插入SD卡!");
					return;
				}
				// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				File file = new File(CommonUtils.getStarDir("/image_files/"), "starNewHead.jpg");
				Uri uri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", file);
				} else {
					uri = Uri.fromFile(file);
				}
				if (uri != null) {
					doCropPhoto(uri);
				}
				break;
			// The picked image's URI from the result data goes straight to the crop step.
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的
				doCropPhoto(data.getData());

				break;
			case REQUEST_CODE_CROP:
				// imageUri is the crop output set in getCropImageIntent. It is decoded and saved
				// to starNewHead.jpg, shown in the avatar view, and uploaded from its own file
				// URI.
				if (imageUri != null) {
					LogUtil.debug("fill", "imageUri-->" + imageUri.toString());
					head = decodeUriAsBitmap(imageUri);
					setPicToView(head);

					ll_data_avatar.setVisibility(View.GONE);
					iv_data_avatar.setVisibility(View.VISIBLE);
					imageLoader.displayImage(imageUri.toString(), iv_data_avatar, getDisplayImageOptions());
					// On success, the returned hash becomes the head icon of both personInfo and
					// the current person and is sent through updataMsg. On failure, the toast
					// shows the text returned in hash.
					FileUploader.upload(GeneralManager.getFileServer(), imageUri == null ? "" : imageUri.toString(), FileManager.DirType.im, "" + profileId, -1, new FileUploader.UploadCallback() {
								@Override
								public void onResult(boolean succ, String hash, int httpCode) {
									if (succ) {
										personInfo.setHeadIconUrl(hash);
										MainApplication.currentPerson.setHeadIconUrl(hash);
										updataMsg();
									}
									mToast.show(succ ? "上传头像成功" : hash);
								}
							}
					);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the locally stored profile for the jid into a one-entry UserInfo list and updates the
	 * user table by profile id. Nothing is written when no profile is found, and account errors
	 * are printed.
	 */
	private void setUserInfoByPersonDao(String jid) {
		try {
			PersonInfo personInfo = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByJid(jid);
			if (personInfo != null) {
				UserInfo user = new UserInfo((long) -1, personInfo.getNameSortKey1(),
						personInfo.getNameSortKey2(), personInfo.getName(),
						personInfo.getJid(), personInfo.getProfileId(), personInfo.getHeadIconUrl(),
						personInfo.getTel(), personInfo.getType(), personInfo.getSex(), "",
						personInfo.getActived());
				ArrayList<UserInfo> firndList = new ArrayList<>();
				firndList.add(user);
				UserInfoDaoImp.getInstance(mContext).updateWithProfileId(firndList, null, null);
			}
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}
}
