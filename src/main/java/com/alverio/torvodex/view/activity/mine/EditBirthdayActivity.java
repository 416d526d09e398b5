/*
 * Lets the user pick a birthday on three linked wheels for year, month and day, and returns it to
 * the caller as a yyyy-MM-dd string. onCreate builds the year list and a default year index, then
 * initView reads an old_birthday extra to preselect the wheels and calls showDialog to wire them.
 * Each wheel change recalculates which months and days are offered for the chosen year and month.
 * setTime then writes the picked date into tv_birthday. Saving compares that text with the old
 * value and sets a result only when it changed.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.wheel.widget.ArrayWheelAdapter;
import com.alverio.torvodex.wheel.widget.OnWheelChangedListener;
import com.alverio.torvodex.wheel.widget.WheelView;

import java.util.Calendar;

public class EditBirthdayActivity extends BaseActivity {

	private WheelView wv_first, wv_second, wv_third;// 中间轮子
	/**
	 * Static, so it is shared across instances and rebuilt on every onCreate; it holds the
	 * selectable years, oldest first.
	 */
	private static Integer[] year_array;// 年数组
	private ArrayWheelAdapter[] years_show, months_show, days_show;
	private TextView tv_birthday;
	private LinearLayout ll_wheel_dialog;// 轮子视图布局
	private RelativeLayout rl_wheelview_btn;// 轮子按钮布局
	Calendar calendar = Calendar.getInstance();
	private String old_birthday;
	private int now_year, now_month, now_day;
	/**
	 * These hold wheel indexes until setTime runs, and actual year, month and day values after
	 * that; the defaults 9 and 30 are the indexes of the tenth month and the 31st day.
	 */
	private int birthYear = 0;
	private int birthMonth = 9;
	private int birthDay = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_birthday);

		int start_year, end_year;
		// Years run from 70 years ago up to the current year inclusive: in 2024 the end value is
		// 2025, and the array holds 71 entries, 1954 to 2024.
		start_year = calendar.get(Calendar.YEAR) - 70;
		end_year = calendar.get(Calendar.YEAR) + 1;
		year_array = new Integer[end_year - start_year];
		for (int i = 0; i < year_array.length; i++) {
			year_array[i] = start_year + i;
		}
		// Index of 1987 in year_array: in 2024 it is 71 - 37 - 1 = 33, and 1954 + 33 = 1987.
		birthYear = year_array.length - (calendar.get(Calendar.YEAR) - 1987) - 1;

		now_year = calendar.get(Calendar.YEAR);
		now_month = calendar.get(Calendar.MONTH) + 1;
		now_day = calendar.get(Calendar.DAY_OF_MONTH);

		initView();
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		titleText.setText(getString(R.string.msg_birthday_mdf));
		tv_birthday = (TextView) this.findViewById(R.id.tv_birthday);
		ll_wheel_dialog = (LinearLayout) findViewById(R.id.ll_wheelview_dialog);
		rl_wheelview_btn = (RelativeLayout) findViewById(R.id.rl_wheelview_btn);
		wv_first = (WheelView) findViewById(R.id.wheel_first);
		wv_second = (WheelView) findViewById(R.id.wheel_second);
		wv_third = (WheelView) findViewById(R.id.wheel_third);
		old_birthday = getIntent().getStringExtra("old_birthday");
		rl_wheelview_btn.setVisibility(View.GONE);

		if (!CommonUtils.isBlank(old_birthday)) {
			try {
				// Keeps only the first ten characters, a yyyy-MM-dd date, so a longer stored value
				// can compare equal to the text setTime produces; a shorter string throws and
				// falls back to the defaults.
				old_birthday=old_birthday.substring(0,10);
				tv_birthday.setText(old_birthday);
				String pres[] = old_birthday.split("-");
				// Turns the stored date into wheel indexes with the same formula as the default:
				// 1990-05-20 in 2024 gives year index 71 - 34 - 1 = 36, month index 4 and day
				// index 19.
				birthYear = year_array.length - (calendar.get(Calendar.YEAR) - Integer.parseInt(pres[0])) - 1;
				birthMonth = Integer.parseInt(pres[1]) - 1;
				birthDay = Integer.parseInt(pres[2]) - 1;
				LogUtil.d("xyz", birthYear + "  " + birthMonth + "  " + birthDay);
			} catch (Exception e) {
				e.printStackTrace();
				birthYear = year_array.length - (calendar.get(Calendar.YEAR) - 1987) - 1;
				birthMonth = 9;
				birthDay = 30;
			}
		}
		showDialog();

	}



	private void showDialog() {
		ll_wheel_dialog.setVisibility(View.VISIBLE);
		this.resetWheel();
		wv_first.setItemTextSize(14);
		wv_first.setValueTextSize(16);

		wv_second.setItemTextSize(14);
		wv_second.setValueTextSize(16);

		wv_third.setItemTextSize(14);
		wv_third.setValueTextSize(16);
		wv_first.setVisibility(View.VISIBLE);
		wv_second.setVisibility(View.VISIBLE);
		wv_third.setVisibility(View.VISIBLE);
		wv_first.setAdapter(new ArrayWheelAdapter<Integer>(year_array));
		wv_second.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.MONTHS));
		wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31));

		// Positions are set before any listener is attached, so this first selection does not run
		// the listeners.
		wv_first.setCurrentItem(birthYear);
		wv_second.setCurrentItem(birthMonth);
		wv_third.setCurrentItem(birthDay);

		// 判断大小月及是否闰年,用来确定"日"的数据
		wv_first.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					// When the chosen year is the current one, the month wheel offers only months
					// up to now; otherwise it offers all months. The day wheel is capped at today
					// when the current month is chosen, and otherwise sized by month, with
					// February at 29 days in leap years.
					int year_num = year_array[newValue];
					int month_num = ThreadPools.MONTHS[wv_second.getCurrentItem()];
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (year_num == now_year) {
						Integer[] months_array = new Integer[now_month];
						for (int i = 0; i < months_array.length; i++) {
							months_array[i] = i + 1;
						}
						wv_second.setAdapter(new ArrayWheelAdapter<Integer>(months_array));
					} else {
						wv_second.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.MONTHS));
					}
					if (month_num == now_month && year_num == now_year) {
						Integer[] days_array = new Integer[now_day];
						for (int i = 0; i < days_array.length; i++) {
							days_array[i] = i + 1;
						}
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(days_array));
					} else if (month_num == 2) {
						if (isLeapYear(year_num)) {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_29));
						} else {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_28));
						}
					} else if (month_num == 1 || month_num == 3 || month_num == 5 || month_num == 7 || month_num == 8 || month_num == 10 || month_num == 12) {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31));
					} else {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_30));
					}
					// After the adapters are replaced, both wheels go back to their first entry,
					// so the selection starts from the beginning of the new lists.
					wv_third.setCurrentItem(0);
					wv_second.setCurrentItem(0);
					setTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		wv_second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					// Follows the same day rules as the year listener but leaves the month wheel
					// alone; for example, month 2 gives 29 days in 2000 and 28 in 1900. The day
					// position is reset except in the capped current-month branch.
					int month_num = ThreadPools.MONTHS[newValue];
					int year_num = wv_first.getCurrentItem();
					year_num = year_array[year_num];
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (month_num == now_month && year_array[wv_first.getCurrentItem()] == (now_year)) {
						Integer[] days_array = new Integer[now_day];
						for (int i = 0; i < days_array.length; i++) {
							days_array[i] = i + 1;
						}
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(days_array));
					} else if (month_num == 2) {
						if (isLeapYear(year_num)) {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_29));
							wv_third.setCurrentItem(0);
						} else {
							wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_28));
							wv_third.setCurrentItem(0);
						}
					} else if (month_num == 1 || month_num == 3 || month_num == 5 || month_num == 7 || month_num == 8 || month_num == 10 || month_num == 12) {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_31));
						wv_third.setCurrentItem(0);
					} else {
						wv_third.setAdapter(new ArrayWheelAdapter<Integer>(ThreadPools.DAYS_30));
						wv_third.setCurrentItem(0);
					}
					setTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		wv_third.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					setTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void resetWheel() {
		wv_first.reset();
		wv_second.reset();
		wv_third.reset();

	}

	private void updateBirthDay() {// 隐藏轮子
		ll_wheel_dialog.setVisibility(View.GONE);
	}

	private boolean isLeapYear(int year) {
		// Gregorian rule, where && binds tighter than ||: 2000 and 2024 are leap years, and 1900
		// is not.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	private void setTime() {
		// Reads each wheel index back into a value, looking the day up in DAYS_31 whatever day
		// adapter is showing. Month and day are padded to two digits, so 1987, 3, 5 becomes
		// 1987-03-05, the same shape as the trimmed old_birthday.
		birthYear = year_array[wv_first.getCurrentItem()];
		birthMonth = ThreadPools.MONTHS[wv_second.getCurrentItem()];
		birthDay = ThreadPools.DAYS_31[wv_third.getCurrentItem()];
		tv_birthday.setText(birthYear + "-" + (birthMonth < 10 ? "0" + birthMonth : birthMonth) + "-" + (birthDay < 10 ? "0" + birthDay : birthDay));
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		String birthday = tv_birthday.getText().toString();
		// A blank date shows a toast and keeps the screen open. Otherwise the screen always
		// closes, with a birthday result only when the text differs from old_birthday, which is
		// also true when no old value was passed.
		if (!CommonUtils.isBlank(birthday)) {
			if (!birthday.equals(old_birthday)) {
				LogUtil.d("xyz", "家庭地址===" + birthday);
				Intent intent = new Intent();
				intent.putExtra("birthday", birthday);
				setResult(RESULT_OK, intent);
			}
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		} else {
			mToast.show(getString(R.string.msg_address_none));
		}
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes through HandleLeftNavBtn; the method never calls super and
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
