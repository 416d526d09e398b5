/*
 * Lets the user pick an industry from one wheel and hands the chosen text back to the caller.
 * onCreate builds the views, then initData loads the shared industry list and calls show. show
 * reveals only the first wheel and fills it through initPick. Turning the wheel writes the picked
 * entry into tv_industry via setAddress, and the right nav button later reads that label, so the
 * label alone carries the choice between the two steps. Tapping the label calls show again, which
 * is why initPick registers its listener only once.
 */
package com.alverio.torvodex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.wheel.widget.ArrayWheelAdapter;
import com.alverio.torvodex.wheel.widget.WheelView;
import com.alverio.torvodex.wheel.widget.OnWheelChangedListener;

/**
 * @Description 选择行业
 */
public class IndustrySelectActivity extends BaseActivity {

	private TextView tv_industry;
	private RelativeLayout rl_wheelview_btn;
	/** 第一级滚轮 */
	private WheelView wv_first;
	private WheelView wv_second;
	private WheelView wv_third;
	/** 第一级选择 */
	private String first = "";
	/** 当前选中的位置 */
	private int mSelectedProvince = 0;
	/** 第一级滚轮的监听是否已添加 */
	private boolean mChangingListenerAdded = false;

	public String oldAddress = "";
	private LinearLayout ll_wheel_dialog;

	boolean flag = true;
	/**
	 * Static, so the loaded list outlives this activity and is shared by every instance; initData
	 * reads the resource array only while it is null or empty.
	 */
	public static String[] industrys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_select);
		initView();
		initData();
	}

	private void show() {
		ll_wheel_dialog.setVisibility(View.VISIBLE);
		wv_first.setVisibility(View.VISIBLE);
		wv_second.setVisibility(View.GONE);
		wv_third.setVisibility(View.GONE);
		wv_first.setItemTextSize(14);
		wv_first.setValueTextSize(16);
		initPick();
	}

	private void initView() {
		initBaseView();
		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		titleText.setText(getString(R.string.select_org_industry_title));
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		ll_wheel_dialog = (LinearLayout) findViewById(R.id.ll_wheelview_dialog);
		rl_wheelview_btn = (RelativeLayout) findViewById(R.id.rl_wheelview_btn);
		wv_first = (WheelView) findViewById(R.id.wheel_first);
		wv_second = (WheelView) findViewById(R.id.wheel_second);
		wv_third = (WheelView) findViewById(R.id.wheel_third);
		rl_wheelview_btn.setVisibility(View.GONE);
		tv_industry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick()) {
					return;
				}
				show();
			}
		});
	}

	private void initData() {
		if (industrys == null || industrys.length == 0) {
			industrys = getResources().getStringArray(
					R.array.industry_dialog_arrays);
		}
		show();
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		// The result comes from the label, not the wheel. The label changes only when the wheel
		// reports a change, so saving without turning the wheel keeps whatever text the label
		// already had, and blank text shows the toast instead of returning.
		String industry = tv_industry.getText().toString();
		if (CommonUtils.isBlank(industry)) {
			// 这里直接提示空，然后让用户去编辑。
			mToast.showToast(getString(R.string.msg_industry_none));
		} else {
			Intent intent = new Intent();
			intent.putExtra("industry", industry);
			// The caller reads the chosen text from the "industry" extra.
			setResult(RESULT_OK, intent);
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
	}

	private void initPick() {
		wv_first.setAdapter(new ArrayWheelAdapter(
				industrys), true);
		// Each show resets the wheel to the first industry, but the label is not updated until the
		// wheel actually moves.
		wv_first.setCurrentItem(0);
		wv_first.setAdapter(new ArrayWheelAdapter(
				industrys),true);
		// Guards against stacking a new listener on every show; duplicate listeners would each
		// call setAddress for a single change.
		if (mChangingListenerAdded) {
			return;
		}
		mChangingListenerAdded = true;
		wv_first.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					mSelectedProvince = newValue;
					setAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 将已选的行业显示到条目上
	 */
	private void setAddress() {
		// Takes the index from the wheel rather than from mSelectedProvince; it indexes the same
		// industrys array the adapter was built from.
		first = industrys[wv_first.getCurrentItem()];
		tv_industry.setText(first);
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press goes through the left nav path; false is returned in every
		// case, so the key event is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
