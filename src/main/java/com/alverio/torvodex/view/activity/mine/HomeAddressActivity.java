/*
 * Edits a home address made of a region picked on three linked wheels plus free-text detail. The
 * stored form joins the parts with "@/" separators. initData splits the "homeAddress" extra into
 * first, second, third and informationAddress. HandleRightNavBtn rebuilds that form from the
 * screen and returns it under "homeaddress" when it differs. The wheel listeners share the index
 * fields, and setAddress reads the current wheel items to refresh tv_address. The region data
 * comes from the provinces, cities and districts arrays indexed by [province][city][district].
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.wheel.widget.ArrayWheelAdapter;
import com.alverio.torvodex.wheel.widget.BaseCityActivity;
import com.alverio.torvodex.wheel.widget.OnWheelChangedListener;
import com.alverio.torvodex.wheel.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

public class HomeAddressActivity extends BaseCityActivity {

	private TextView tv_address;	//家庭地址
	private EditText ed_information_address;	//详细地址

	private LinearLayout ll_wheel_dialog;	//家庭地址的底部栏
	private RelativeLayout rl_wheelview_btn;	//地址选择下的布局

	private WheelView wv_first;		//省级数据
	private WheelView wv_second;	//二级数据
	private WheelView wv_third;		//三级数据

	/**
	 * These hold the region parts, filled by initData from the stored address and by setAddress
	 * from the wheels. initPick looks up wheel positions only when first is non-blank.
	 */
	private String first = "";
	private String second = "";
	private String third = "";

	/**
	 * These indices are shared by the change listeners, so a lower wheel keeps its position when
	 * an upper one changes, clamped to the new list's length.
	 */
	private int mSelectedProvince = 0;
	private int mSelectedCity = 0;
	private int mSelectedDist = 0;
	public String informationAddress = "";		//详细地址（门牌号）
	/**
	 * Holds the incoming address string, which the rebuilt string is compared against on save.
	 */
	public String oldAddress = "";

	boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_address);
		initView();
		initData();
	}

	private void initData() {
		// The arrays are loaded only when any of them is missing or empty. initPick indexes
		// element 0 of each, so they must be filled before the picker is shown.
		if(provinces == null || provinces.length == 0 || cities == null || cities.length == 0 || districts == null
				|| districts.length == 0) {
			initProvinceDatas();	//地址数据的初始化
		}
		oldAddress = getIntent().getStringExtra("homeAddress");
		// The literal text "null" is treated as no address, so the picker opens straight away.
		if(!CommonUtils.isBlank(oldAddress)&&!oldAddress.equals("null"))
		{
			// split drops trailing empty strings, so an address ending in "@/" yields fewer parts.
			// The branches below tell the layouts apart by part count and by how oldAddress starts
			// or ends. A string of separators only yields zero parts and leaves every field empty.
			String[] address_array = oldAddress.split("@/");
			// With one part, either the fixed region name tested here fills all three levels, or
			// the whole text is detail with no region.
			if(address_array.length == 1) {
				//即没有选择地址，而是直接输入
				if(oldAddress.contains("钓鱼岛")) {
					first = address_array[0];
					second = address_array[0];
					third = address_array[0];
					informationAddress = "";
					tv_address.setText(first);
				} else {
					tv_address.setText("");
					informationAddress = address_array[0];
				}

			} else if(address_array.length == 2) {
				// With two parts, the first may be the fixed region with detail after it. An empty
				// first part means detail only. Otherwise the two parts are taken as a first/third
				// region with no detail.
				if(oldAddress.startsWith("钓鱼岛")) {
					first = address_array[0];
					second = address_array[0];
					third = address_array[0];
					informationAddress = address_array[1];
					tv_address.setText(first);
				} else {
					// 点击地址之后不选择地址，直接填写了详细地址信息
					if(CommonUtils.isBlank(address_array[0])) {
						tv_address.setText("");
						informationAddress = address_array[1];
					} else {
						first = address_array[0];
						second = address_array[0];
						third = address_array[1];
						tv_address.setText(first + " " + third);
						informationAddress = "";
					}
				}
			} else if(address_array.length == 3) {
				//有三个参数的话，当oldAddress 的结尾是"@/"时，说明详细地址为空
				if(oldAddress.endsWith("@/")) {
					//只有三个地址位置
					first = address_array[0];
					// Ending in "@/" means the detail was empty. For example, "A@/B@/C@/" splits
					// to three region parts.
					second = address_array[1];
					third = address_array[2];
					informationAddress = "";
					tv_address.setText(first + " " + second + " " + third);
				} else {
					// This is a two-level region with detail. For example, "X@/Z@/d" gives first
					// and second X, third Z and detail d.
					first = address_array[0];
					second = address_array[0];
					third = address_array[1];
					informationAddress = address_array[2];
					tv_address.setText(second + " " + third);
				}
			} else if(address_array.length != 0) {
				// Four or more parts are three region levels then the detail. Parts after the
				// fourth are ignored.
				first = address_array[0];
				second = address_array[1];
				third = address_array[2];
				informationAddress = address_array[3];
				tv_address.setText(first + " " + second + " " + third);
			}

			// Runs for every parsed layout, so the detail box always shows informationAddress,
			// which may be empty.
			ed_information_address.setText(informationAddress);
			ed_information_address.setSelection(informationAddress.length());

		}
		else
		{
			//第一次进入之后直接弹出地址选择框
			show();
		}
	}


	/**
	 * Hides the keyboard when the detail box has focus, shows the panel and all three wheels, then
	 * rebuilds their adapters and positions through initPick.
	 */
	private void show() {
		//弹出地址选择框
		if(ed_information_address.isFocused()) {
			CommonUtils.hideKeyboard(mContext , ed_information_address);
		}
		ll_wheel_dialog.setVisibility(View.VISIBLE);
		wv_first.setVisibility(View.VISIBLE);
		wv_second.setVisibility(View.VISIBLE);
		wv_third.setVisibility(View.VISIBLE);

		wv_first.setItemTextSize(14.0F);
		wv_first.setValueTextSize(16.0F);
		wv_second.setItemTextSize(14.0F);
		wv_second.setValueTextSize(16.0F);
		wv_third.setItemTextSize(14.0F);
		wv_third.setValueTextSize(16.0F);

		initPick();
	}

	private void initView() {
		initBaseView();

		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		titleText.setText(getString(R.string.msg_address_mdf));

		tv_address = (TextView) findViewById(R.id.tv_address);
		ed_information_address = (EditText) findViewById(R.id.ed_information_address);
		ll_wheel_dialog = (LinearLayout) findViewById(R.id.ll_wheelview_dialog);
		rl_wheelview_btn = (RelativeLayout) findViewById(R.id.rl_wheelview_btn);

		wv_first = (WheelView)findViewById(R.id.wheel_first);
		wv_second = (WheelView)findViewById(R.id.wheel_second);
		wv_third = (WheelView)findViewById(R.id.wheel_third);
		// In this class the picker panel is hidden only by the detail box's click handler below.
		rl_wheelview_btn.setVisibility(View.GONE);


		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps that isDoubleClick flags are ignored, so the picker is not rebuilt twice.
				if(CommonUtils.isDoubleClick()) {
					return;
				}
				show();
			}
		});

		ed_information_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(CommonUtils.isDoubleClick()) {
					return;
				}
				ll_wheel_dialog.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		// Only the region text decides whether saving is allowed; detail without a region is
		// refused with a message.
		String address = tv_address.getText().toString();
		String informationAddress = ed_information_address.getText().toString();
		if(!CommonUtils.isBlank(address))
		{
			// Spaces become separators, and a blank detail is stored as one space. For example, "A
			// B C" with no detail gives "A@/B@/C@/ ", and with detail d it gives "A@/B@/C@/d".
			address = address.replace(" ", "@/") + "@/" + (CommonUtils.isBlank(informationAddress) ? " " : informationAddress);
			if(oldAddress == null) {
				oldAddress = "";
			}
			if(!address.equals(oldAddress))
			{
				//信息被更改过，返回新地址
				LogUtil.log("homeaddr", "家庭地址===" + address);
				Intent intent = new Intent();
				intent.putExtra("homeaddress", address);
				setResult(RESULT_OK, intent);
			}
			// Closes for any non-blank region. Without a change no result is set, so the caller
			// sees RESULT_CANCELED.
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
		else
		{
			//没有填写、提示
			mToast.showToast(getString(R.string.msg_address_none));
		}

	}

	private void initPick()	{

		// These are the default adapters for the first province and its first city.
		wv_first.setAdapter(new ArrayWheelAdapter(provinces),true);
		wv_second.setAdapter(new ArrayWheelAdapter(cities[0]),true);
		wv_third.setAdapter(new ArrayWheelAdapter(districts[0][0]),true);

		if (!CommonUtils.isBlank(first)) {
			// getPCDNo sets p_no, c_no and d_no from the three names, and those indices position
			// the wheels. Only mSelectedProvince is synced here; the city and district indices
			// keep their earlier values.
			getPCDNo(first, second, third);

			wv_first.setAdapter(new ArrayWheelAdapter(provinces),true);
			wv_second.setAdapter(new ArrayWheelAdapter(cities[p_no]),true);
			wv_third.setAdapter(new ArrayWheelAdapter(districts[p_no][c_no]),true);
			mSelectedProvince = p_no;
			wv_first.setCurrentItem(p_no);
			wv_second.setCurrentItem(c_no);
			wv_third.setCurrentItem(d_no);

		}
		else {//没有数据，都设为0
			// With no stored region, all three wheels start at index 0.
			wv_first.setCurrentItem(0);
			wv_second.setCurrentItem(0);
			wv_third.setCurrentItem(0);

			wv_first.setAdapter(new ArrayWheelAdapter(provinces),true);
			wv_second.setAdapter(new ArrayWheelAdapter(cities[0]),true);
			wv_third.setAdapter(new ArrayWheelAdapter(districts[0][0]),true);

		}


		wv_first.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					// A province change reloads the city wheel and keeps the previous city index
					// unless the new list is shorter, then treats districts the same way. For
					// example, mSelectedCity 5 with a province of 3 cities becomes 2.
					mSelectedProvince = newValue;
					wv_second.setAdapter(new ArrayWheelAdapter(cities[mSelectedProvince]),true);
					if (mSelectedCity > (cities[mSelectedProvince]).length - 1) {
						mSelectedCity = (cities[mSelectedProvince]).length - 1;
						wv_second.setCurrentItem(mSelectedCity);
					}
					else
					{
						wv_second.setCurrentItem(mSelectedCity);
					}
					wv_third.setAdapter(new ArrayWheelAdapter(districts[mSelectedProvince][mSelectedCity]),true);

					if (mSelectedDist > (districts[mSelectedProvince][mSelectedCity]).length - 1)
					{
						mSelectedDist = (districts[mSelectedProvince][mSelectedCity]).length - 1;
						wv_third.setCurrentItem(mSelectedDist);
					}
					else
					{
						wv_third.setCurrentItem(mSelectedDist);
					}
					// setAddress reads the wheels' current items, so it must follow the
					// setCurrentItem calls above.
					setAddress();
				} catch (Exception e) {
					// Any indexing error is only printed, leaving tv_address as it was.
					e.printStackTrace();
				}
			}
		});
		// 添加change事件
		wv_second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					// A city change reloads the districts with the same clamp on mSelectedDist.
					mSelectedCity = newValue;
					wv_third.setAdapter(new ArrayWheelAdapter(districts[mSelectedProvince][mSelectedCity]),true);

					if (mSelectedDist > (districts[mSelectedProvince][mSelectedCity]).length - 1) {
						mSelectedDist = (districts[mSelectedProvince][mSelectedCity]).length - 1;
						wv_third.setCurrentItem(mSelectedDist);
					}
					else
					{
						wv_third.setCurrentItem(mSelectedDist);
					}
					setAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 添加change事件
		wv_third.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					setAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After a district change both remembered indices reset, so the next province or
				// city change starts the lower wheels at index 0.
				mSelectedDist = 0;
				mSelectedCity = 0;
			}
		});

	}

	private void setAddress() {
		// Drops any level whose name begins with the province name. For example, first "P", second
		// "P City" and third "D" show "P D". When both lower names start with first, only first is
		// shown.
		first = provinces[wv_first.getCurrentItem()];
		second = cities[wv_first.getCurrentItem()][wv_second.getCurrentItem()];
		third = districts[wv_first.getCurrentItem()][wv_second.getCurrentItem()][wv_third.getCurrentItem()];
		if(second.startsWith(first)&&third.startsWith(first)) {
			tv_address.setText(first);
		} else if(second.startsWith(first)) {
			tv_address.setText(first + " " + third);
		} else {
			tv_address.setText(first + " " + second + " " + third);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session calls are paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 取消
	 */
	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		// The slide-left transition is applied after the base left-button handling.
		CommonUtils.overrideSlideLeft(mContext);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the left-button path once per press; false reports the event as not
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
