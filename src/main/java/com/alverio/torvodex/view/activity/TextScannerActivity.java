/*
 * Shows the text of a scan result, passed in the "text" intent extra, under a fixed title with a
 * back button. The activity adds itself to MainApplication in onCreate and removes itself in
 * onDestroy. The back key and the nav button both leave with the slide-left transition.
 */
package com.alverio.torvodex.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;

public class TextScannerActivity extends BaseActivity {
	private TextView tv_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_text_scanner);
		ActivityHelper.setup(this);
		 
		initBaseView();
		tv_text =  (TextView) findViewById(R.id.tv_text);
		MainApplication.addActivity(this);
		showLeftTxtBtn(R.drawable.bg_back_selector);
		titleText.setText("扫描结果");
		String text = getIntent().getStringExtra("text");
		// A missing extra yields null, and a TextView shows null as empty text.
		tv_text.setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.removeActivity(this);
	}


	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, and key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}
		return false;
	}
}
