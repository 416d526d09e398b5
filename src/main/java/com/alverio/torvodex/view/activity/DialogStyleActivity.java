/*
 * Full-screen overlay that shows one of two contact guide panels, picked by the "type" intent
 * extra: 0 for the first, any other value for the second. Tapping the panel's button hides it,
 * saves false under that panel's key in the "star_prefsname" preferences, and closes the activity.
 * Back is swallowed, so the button is the only way to close it.
 */
package com.alverio.torvodex.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class DialogStyleActivity extends Activity {
	private int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_guide_layout);
        // The window fills the screen and the theme color is transparent, so the overlay covers
        // the screen while the screen underneath stays visible.
        this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        ActivityHelper.applyThemeColor(this, getResources().getColor(android.R.color.transparent));
        // With no "type" extra the value is 0, so the first panel shows.
        type = getIntent().getIntExtra("type",0);
        initView();
    }
    private void initView(){
        if(type == 0){
        	ImageView contact_guide_01_btn = (ImageView)findViewById(R.id.contact_guide_01_btn);
        	final LinearLayout contact_guide_01 = (LinearLayout)findViewById(R.id.contact_guide_01);
        	contact_guide_01.setVisibility(View.VISIBLE);
        	contact_guide_01_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contact_guide_01.setVisibility(View.GONE);
					//表示引导界面已经显示过
					PrefsUtil.saveBoolean(DialogStyleActivity.this, "jkey_first_click_contacts", false, "star_prefsname");
					finish();
				}
			});
        }else{
        	ImageView contact_guide_02_btn = (ImageView)findViewById(R.id.contact_guide_02_btn);
        	final LinearLayout contact_guide_02 = (LinearLayout)findViewById(R.id.contact_guide_02);
        	contact_guide_02.setVisibility(View.VISIBLE);
        	contact_guide_02_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contact_guide_02.setVisibility(View.GONE);
					// The second panel records its own key, so each guide's shown state is kept
					// separately.
					PrefsUtil.saveBoolean(DialogStyleActivity.this, "jkey_show_guide_phone_contact", false, "star_prefsname");
					finish();
				}
			});
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * Empty on purpose, so back does nothing while the guide is open.
     */
    @Override
	public void onBackPressed() {
		//阻止用户点击返回键  
	}
}
