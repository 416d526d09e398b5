package com.alverio.torvodex.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;

/**
 * Toggles sound and vibration for message notifications. Both are kept in the "setting_info"
 * preferences and default to on when unset.
 */
public class NoticeSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_mine_voice, ib_mine_vibration;
    private boolean msg_notice_vibration, msg_notice_voice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_setting);
        ActivityHelper.setupActivity(this);
        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        titleText.setText(R.string.mine_notice_setting);
        ib_mine_voice = (ImageButton) findViewById(R.id.ib_mine_voice);
        ib_mine_vibration = (ImageButton) findViewById(R.id.ib_mine_vibration);
        ib_mine_voice.setOnClickListener(this);
        ib_mine_vibration.setOnClickListener(this);

        msg_notice_voice = PrefsUtil.getBoolean(mContext, "msg_notice_voice", true, "setting_info");
        msg_notice_vibration = PrefsUtil.getBoolean(mContext, "msg_notice_vibration", true, "setting_info");

        if (msg_notice_voice) {
            ib_mine_voice.setBackgroundResource(R.drawable.mine_open);
        } else {
            ib_mine_voice.setBackgroundResource(R.drawable.mine_close);
        }

        if (msg_notice_vibration) {
            ib_mine_vibration.setBackgroundResource(R.drawable.mine_open);
        } else {
            ib_mine_vibration.setBackgroundResource(R.drawable.mine_close);
        }
        MainApplication.addActivity(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ib_mine_voice:
                // Each tap flips the value, stores it at once and updates the icon, so the icon
                // matches the stored setting.
                msg_notice_voice = !msg_notice_voice;
                PrefsUtil.putBoolean(mContext, "msg_notice_voice", msg_notice_voice, "setting_info");
                if (msg_notice_voice) {
                    ib_mine_voice.setBackgroundResource(R.drawable.mine_open);
                } else {
                    ib_mine_voice.setBackgroundResource(R.drawable.mine_close);
                }
                break;

            case R.id.ib_mine_vibration:
                msg_notice_vibration = !msg_notice_vibration;
                PrefsUtil.putBoolean(mContext, "msg_notice_vibration", msg_notice_vibration, "setting_info");
                if (msg_notice_vibration) {
                    ib_mine_vibration.setBackgroundResource(R.drawable.mine_open);
                } else {
                    ib_mine_vibration.setBackgroundResource(R.drawable.mine_close);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.refreshPersonNames(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not repeats from holding the key. False is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        return false;
    }

}
