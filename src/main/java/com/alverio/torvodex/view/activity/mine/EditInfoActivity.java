/*
 * A single-field editor whose behavior is set by the int "flag" extra. The flag picks the hint and
 * length cap in initView and the blank-input message in HandleRightNavBtn, and only flag 1 must
 * also pass CommonUtils.isWordOnly. The "title" and "content" extras fill the title bar and
 * prefill the field, and the prefill is kept in oldContent. Saving an unchanged value returns
 * RESULT_CANCELED, while a changed one returns RESULT_OK with the text. Save ends with the
 * slide-left transition, and so does the left button.
 */
package com.alverio.torvodex.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.BaseActivity;

public class EditInfoActivity extends BaseActivity  implements View.OnClickListener{
	
	private EditText editInfoContent;
	private ImageView editInfoClearBtn;
	
	private int flag;
	private String oldContent;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        ActivityHelper.init(this);
        initView();
    }
	
	private void initView()
	{
		initBaseView();
		
		showLeftTxtBtn(R.drawable.bg_back_selector);
		showRightNavaBtn(getString(R.string.edit_phone_save));
		
		// Defaults to 0 when the extra is absent. Any flag outside 1 to 3 leaves the field without
		// a hint or length filter, and a blank entry is then rejected with no message.
		flag = getIntent().getIntExtra("flag", 0);
		String title = getIntent().getStringExtra("title");
		titleText.setText(title);
		
		editInfoContent = (EditText)findViewById(R.id.edit_info_content);
		editInfoClearBtn = (ImageView)findViewById(R.id.edit_info_clear_btn);
		switch(flag)
		{
		case 1:
			editInfoContent.setHint(R.string.data_name_hint);
			// The filters are installed before the prefill below, so an incoming value longer than
			// the cap is cut by setText as well.
			editInfoContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
			break;
		case 2:
			editInfoContent.setHint(R.string.hit_detail_address);
			editInfoContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			break;
		case 3:
			editInfoContent.setHint(R.string.hit_graduate_institutions);
			editInfoContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			break;
		}
		oldContent = getIntent().getStringExtra("content");
		if(!CommonUtils.isBlank(oldContent))
		{
			editInfoContent.setText(oldContent);
			// Places the cursor after the prefilled text.
			editInfoContent.setSelection(oldContent.length());
		}
		
		editInfoClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editInfoContent.setText("");
			}
		});
	}

	@Override
	protected void HandleRightNavBtn() {
		super.HandleRightNavBtn();
		// The blank check runs before the name check, so a blank name gets the blank message
		// rather than the invalid-name one.
		String content = editInfoContent.getText().toString();
		if(CommonUtils.isBlank(content))
		{
			//没有填写、提示
			switch(flag)
			{
			case 1:
				mToast.showToast("没有输入姓名，请重新填写！");
				break;
			case 2:
				mToast.showToast("没有输入详细地址，请重新填写！");
				break;
			case 3:
				mToast.showToast("没有输入毕业院校，请重新填写！");
				break;
			}
			return;
		}
		// Only names (flag 1) are checked for allowed characters; addresses and the flag-3 value
		// accept any non-blank text.
		if(!CommonUtils.isWordOnly(content)&&flag==1)
		{
			mToast.showToast("姓名不合法，请重新填写！");
			return ;
		}
		
		// The comparison is exact, so adding a trailing space counts as a change. A null
		// oldContent never matches, so any text returns RESULT_OK.
		if(content.equals(oldContent))
		{
			//信息未更改过
			setResult(RESULT_CANCELED , new Intent());
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
		else
		{
			//信息被更改过，返回新内容
			Intent intent = new Intent();
			// The new text goes back under "content", the same key the value arrived in.
			intent.putExtra("content", content);
			setResult(RESULT_OK, intent);
			finish();
			CommonUtils.overrideSlideLeft(mContext);
		}
		
	}

	/**
	 * 取消
	 */
	@Override
	protected void HandleLeftNavBtn() {
		// The base left-button handling runs first, and the slide-left transition is applied after
		// it.
		super.HandleLeftNavBtn();
		CommonUtils.overrideSlideLeft(mContext);
	}
	/**
	 * The back key is routed to HandleLeftNavBtn once per press, since repeats are ignored;
	 * returning false reports the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			HandleLeftNavBtn();
		}	
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
}
