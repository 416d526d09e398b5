/*
 * Gives subclass fragments shared plumbing through overridable hooks. The lifecycle fixes the
 * order: onAttach stores the host activity, its resources and the toast helper; onCreate creates
 * mBaseHandler and then calls registerReceivers; onDestroy unregisters and dismisses any dialog
 * before the superclass runs. A subclass calls initBaseView on its inflated view before using the
 * nav-button methods, whose taps pass a double-click filter before reaching the Handle hooks. A
 * single progress dialog instance serves all loading calls and is dropped on dismissal.
 */
package com.alverio.torvodex.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the app's fragments, the fragment form of BaseActivity: the host activity as mContext,
 * its resources, a handler whose messages go to handleBaseMessage, the title bar of the
 * fragment's own layout (initBaseView) with its button hooks, a progress dialog, and the
 * registerReceivers/unregisterReceivers hooks, run once in onCreate and onDestroy.
 */
public class BaseFragment extends Fragment {

	protected Activity mContext;
	protected Resources resource;
	protected Handler mBaseHandler;
	protected ToastUtil mToast;

	public LinearLayout ll_title_left;
	public TextView leftBtn;
	public TextView rightBtn;
	public TextView titleText;
	public TextView rightLeftBtn;

	private CustomProgressDialog progressDialog;
	private Timer dialogTimer;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host context to be an Activity; any other context makes onAttach
		// throw ClassCastException.
		mContext = (Activity) context;
		resource = context.getResources();
		mToast = ToastUtil.getInstance(context.getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback returns false, so the Handler's own handleMessage still runs after
		// handleBaseMessage. The handler is bound to the looper of the thread running onCreate and
		// is null before onCreate, so no dialog timer may be started earlier.
		mBaseHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				handleBaseMessage(msg);
				return false;
			}
		});
		registerReceivers();
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered and the dialog closed before the superclass tears the
		// fragment down, mirroring the registration in onCreate.
		unregisterReceivers();
		dismissProgressDialog();
		super.onDestroy();
	}

	/** Looks up the title bar inside the fragment's view; only the title shows at first. */
	protected void initBaseView(View parent) {
		// Each lookup may return null when the layout lacks that view; the checks below skip
		// those, but showRightNavaBtn and showRightLeftNavaBtn use their button without a check.
		ll_title_left = (LinearLayout) parent.findViewById(R.id.ll_title_left);
		leftBtn = (TextView) parent.findViewById(R.id.common_title_left_btn);
		rightBtn = (TextView) parent.findViewById(R.id.common_title_right_btn);
		titleText = (TextView) parent.findViewById(R.id.common_title_middle_text);
		rightLeftBtn = (TextView) parent.findViewById(R.id.common_title_right_left_btn);

		if (leftBtn != null) {
			// INVISIBLE keeps the left button's space in the bar, while the right buttons use GONE
			// and free theirs.
			leftBtn.setVisibility(View.INVISIBLE);
		}
		if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
			rightBtn.setOnClickListener(rightNavBtnListener);
		}
		if (rightLeftBtn != null) {
			rightLeftBtn.setVisibility(View.GONE);
		}
		if (ll_title_left != null) {
			ll_title_left.setOnClickListener(leftNavBtnListener);
		}
	}

	private Drawable boundedDrawable(int resid) {
		Drawable drawable = resource.getDrawable(resid);
		// setCompoundDrawables draws with the drawable's current bounds, so without these bounds
		// the image would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/** Shows the right button with the image resid; resid <= 0 hides it. */
	protected void showRightNavaBtn(int resid) {
		if (resid <= 0) {
			// INVISIBLE here, unlike the GONE set by initBaseView, keeps the button's space in the
			// title bar.
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("");
			rightBtn.setCompoundDrawables(boundedDrawable(resid), null, null, null);
			rightBtn.setOnClickListener(rightNavBtnListener);
		}
	}

	/** Shows the button left of the right one with the image resid; resid <= 0 hides it. */
	protected void showRightLeftNavaBtn(int resid) {
		if (resid <= 0) {
			rightLeftBtn.setVisibility(View.INVISIBLE);
		} else {
			rightLeftBtn.setVisibility(View.VISIBLE);
			rightLeftBtn.setText("");
			rightLeftBtn.setCompoundDrawables(boundedDrawable(resid), null, null, null);
			rightLeftBtn.setOnClickListener(rightLeftNavBtnListener);
		}
	}

	private View.OnClickListener leftNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A tap that CommonUtils counts as a double click is dropped before any hook runs.
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			HandleLeftNavBtn();
		}
	};

	private View.OnClickListener rightNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			HandleRightNavBtn(v);
		}
	};

	private View.OnClickListener rightLeftNavBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isDoubleClick()) {
				return;
			}
			HandleRightLeftNavBtn();
		}
	};

	/** 处理左上角按钮 */
	protected void HandleLeftNavBtn() {
	}

	/** 处理右上角按钮 */
	protected void HandleRightNavBtn() {
	}

	/** 处理右上角按钮, with the button that was tapped (a popup anchors on it). */
	protected void HandleRightNavBtn(View v) {
		// Forwards to the no-argument hook, so a subclass may override either form; overriding
		// this one bypasses the other.
		HandleRightNavBtn();
	}

	/** 处理右上角左边按钮 */
	protected void HandleRightLeftNavBtn() {
	}

	protected void handleBaseMessage(Message msg) {
	}

	protected void registerReceivers() {
	}

	protected void unregisterReceivers() {
	}

	private void showProgressDialog(String message, boolean cancelable) {
		// An existing dialog is reused as it is: message and cancelable are applied only when a
		// new one is created, so a second call with another message keeps the first text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
			if (message != null) {
				progressDialog.setMessage(message);
			}
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
		// Like BaseActivity: a dialog nobody dismisses closes itself after 20 seconds.
		if (dialogTimer != null)
			dialogTimer.cancel();
		// Timer runs its task on a background thread, so the dismissal is posted back through
		// mBaseHandler to the handler's thread.
		dialogTimer = new Timer();
		dialogTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mBaseHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
					}
				});
			}
		}, 1000 * 20);
	}

	protected void loadProgressDialog() {
		showProgressDialog(null, true);
	}

	protected void loadProgressDialog(boolean flag) {
		showProgressDialog(null, flag);
	}

	protected void loadProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	/** Shows message in the loading style for one second. */
	protected void loadOkProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(mContext);
		}
		progressDialog.setMessage(message);
		progressDialog.setLoadingStyle();
		progressDialog.show();
		// This path starts no 20-second timer; the one-second post closes the dialog instead.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, 1000);
	}

	/**
	 * Cancels the auto-close timer first, then dismisses and drops the dialog so the next load
	 * creates a fresh one; with nothing shown the call does nothing.
	 */
	protected void dismissProgressDialog() {
		if (dialogTimer != null) {
			dialogTimer.cancel();
			dialogTimer = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/** 提示用户去设置界面 (as BaseActivity.showMissingPermissionDialog, never closing the screen). */
	public void showMissingPermissionDialog(String permission) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.help);
		String permissionNote = "当前应用缺少必要权限";
		// A null or empty permission text falls back to the generic note; the help string is
		// appended either way.
		if (!TextUtils.isEmpty(permission)) {
			permissionNote = permission;
		}
		builder.setMessage(permissionNote + resource.getString(R.string.string_help_text));
		builder.setNegativeButton(resource.getString(R.string.close), null);
		builder.setPositiveButton(R.string.mine_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package: URI opens the system details page of this app, where its
				// permissions can be granted.
				intent.setData(Uri.parse("package:" + mContext.getPackageName()));
				startActivity(intent);
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.show();
	}
}
