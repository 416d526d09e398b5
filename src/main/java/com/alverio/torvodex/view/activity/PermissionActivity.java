/*
 * Shows a prompt built in code with an agree and a refuse button. Agreeing records the consent
 * flag first. On API 23 and above, when READ_CONTACTS is missing, it then asks for the permission,
 * and the grant callback continues the flow. Otherwise it goes straight to startSync. startSync
 * hands the contact sync to a background executor and closes the screen without waiting.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.permission.PermissionsChecker;

/**
 * Asks, before any phone contact is read, whether the address book may be uploaded to match
 * colleagues (the channels that require asking first; see ContactLoader.syncPhoneContacts). Agreeing
 * sets "jkey_contacts_async_flag", asks for READ_CONTACTS when missing, and starts the sync;
 * declining just closes, and the question is not asked again by the loader.
 */
public class PermissionActivity extends BaseActivity {

	/**
	 * Request code matched in onRequestPermissionsResult; any other code goes to the base class.
	 */
	private static final int REQUEST_CONTACTS = 901;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts 16 dp to pixels using the screen density; for example, density 2.0 gives 32 px
		// of padding on each side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(this);
		text.setText("为帮助您找到通讯录中的同事和好友，需要读取并上传手机通讯录。是否允许？");
		layout.addView(text);
		Button agree = new Button(this);
		agree.setText("允许");
		Button refuse = new Button(this);
		refuse.setText("不允许");
		layout.addView(agree);
		layout.addView(refuse);
		setContentView(layout);

		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before the permission request, so it stays set even if the
				// user then denies the permission.
				PrefsUtil.putBoolean(mContext, "jkey_contacts_async_flag", true, "star_prefsname");
				String[] permissions = {Manifest.permission.READ_CONTACTS};
				// Below API 23 permissions are granted at install, so the sync starts without a
				// request.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && new PermissionsChecker(mContext).lacksPermissions(permissions)) {
					requestPermissions(permissions, REQUEST_CONTACTS);
				} else {
					startSync();
				}
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Uses the application context because the activity finishes right away while the sync keeps
	 * running on the executor.
	 */
	private void startSync() {
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				ContactLoader.syncPhoneContacts(getApplicationContext());
			}
		});
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CONTACTS) {
			// An empty result array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startSync();
			} else {
				// When the permission is denied no sync starts; the base class's
				// missing-permission dialog is shown instead.
				showMissingPermissionDialog("缺少通讯录权限", true);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
