/*
 * Builds and shows the app's custom dialogs, bottom-sheet menus, wheel pickers and a short top
 * banner, each from its own layout resource. Centered dialogs follow one pattern: inflate a
 * layout, fill its texts, hide buttons whose label is blank, create the dialog and show it, then
 * put the layout into its window and usually set the width to 80% of MainApplication.screenWidth.
 * Their buttons ignore taps that CommonUtils.isDoubleClick reports, dismiss, and then report
 * through one of the callback interfaces declared here. Bottom sheets are pinned to the screen
 * bottom by a top gravity plus a y offset and usually slide up over 500 ms, while the wheel
 * pickers deliver the choice as a Message on a caller's Handler. The static currentDialog lets the
 * replacing variants close the dialog they showed before, and the static picker indices carry the
 * wheel selection between listener calls.
 */
package com.alverio.torvodex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager.DirType;
import com.alverio.torvodex.view.activity.DialogStyleActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.wheel.widget.ArrayWheelAdapter;
import com.alverio.torvodex.wheel.widget.BaseCityActivity;
import com.alverio.torvodex.wheel.widget.CityData;
import com.alverio.torvodex.wheel.widget.OnWheelChangedListener;
import com.alverio.torvodex.wheel.widget.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.meetinglib.MeetingSets.MainVideoMode;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 弹窗模板
 */
public class DialogUtil {
	/** 当前弹出的Dialog */
	public static Dialog currentDialog;

	/**
	 * 自定义弹窗模板
	 */
	public static void showHeightDialog(int height, String title, String subTitle, String yesButton, final int yesColor, final Context context,
			final ButtonCallback callback) {
		// Sizes the scroll area to a caller-given pixel height and otherwise behaves like
		// showStandardDialog; shareChatMessages passes 60 * MainApplication.scaleFactor, so a
		// scale factor of 3 gives a 180 px content area between title and buttons.
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.standard_dialog, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);
		ScrollView mScrollView = (ScrollView) layout.findViewById(R.id.sv_height);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		// Fixing the ScrollView height keeps a long subtitle scrolling inside the dialog instead
		// of stretching the dialog.
		mScrollView.setLayoutParams(slp);
		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);

		// A blank yesButton keeps the layout's own label and color; yesColor is a color resource
		// id, and 0 means keep the default color even when a label is given.
		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
			if(yesColor != 0){
				tvSure.setTextColor(context.getResources().getColor(yesColor));
			}
		}

		// Not cancelable by back or an outside touch, so the two buttons are the only exits and
		// each one reports to callback.
		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// AlertDialog installs its own content when it is first shown, so the custom layout goes
		// into the window after show(); set earlier, it would be replaced. Width example: a 1080
		// px wide screen gives an 864 px dialog.
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that CommonUtils.isDoubleClick reports are dropped, so a quick double tap
				// does not reach the callback twice.
				if (CommonUtils.isDoubleClick())
					return;
				// Dismissing before the callback lets the callback open another dialog or finish
				// the activity without this one still on screen.
				dialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 富文本信息转发
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showRichTextDialog(int height, String title, RichTextMsg richTextMsg, String yesButton, final int yesColor, final Context context,
			final TextCallback callback) {
		// Shows a preview card of a rich text message together with a note field, and hands the
		// typed note to callback.onConfirmed. @TargetApi covers View.setBackground, which needs
		// API 16.
		ImageLoader imageLoader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.standard_rich_dialog, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		ImageView richtext_icon = (ImageView) layout.findViewById(R.id.img_richtext);

		TextView richtext_title = (TextView) layout.findViewById(R.id.tv_chat_item_richtext_title);
		TextView richtext_from = (TextView) layout.findViewById(R.id.tv_chat_item_richtext_from);
		ImageView richtext_fromUrl = (ImageView) layout.findViewById(R.id.img_chat_item_richtext_fromurl);
		EditText ed_rich = (EditText) layout.findViewById(R.id.ed_rich);
		// Title, room JID, icon URL and sender are passed through CommonUtils.unwrapCData before
		// they are shown or tested.
		richtext_title.setText(CommonUtils.unwrapCData(richTextMsg.getTitle()));

		// A non-blank room JID clears the icon background and loads with the group icon options;
		// otherwise the rich text options are used. A null icon URL becomes an empty URI in both
		// branches.
		if (!CommonUtils.isBlank(CommonUtils.unwrapCData(richTextMsg.getRoomJid()))) {
			richtext_icon.setBackground(null);
			String imageUri = "";
			imageUri = richTextMsg.getIconUrl() == null ? "" : CommonUtils.unwrapCData(richTextMsg.getIconUrl());
			imageLoader.displayImage(imageUri, richtext_icon, MainApplication.groupIconOptions);
		} else {
			String imageUri = "";
			imageUri = richTextMsg.getIconUrl() == null ? "" : CommonUtils.unwrapCData(richTextMsg.getIconUrl());
			imageLoader.displayImage(imageUri, richtext_icon, MainApplication.richTextOptions);
		}
		// The sender label is hidden when from is blank and otherwise shows the unwrapped value.
		if (CommonUtils.isBlank(richTextMsg.getFrom())) {
			richtext_from.setVisibility(View.GONE);
		} else {
			richtext_from.setVisibility(View.VISIBLE);
			richtext_from.setText(CommonUtils.unwrapCData(richTextMsg.getFrom()));
		}

		// Source icon, checked in order: a sender equal to the app name gets the bundled launcher
		// drawable, a blank fromUrl hides the icon, and any other URL is loaded through
		// ImageLoader.
		if (!CommonUtils.isBlank(richTextMsg.getFrom()) && TextUtils.equals(CommonUtils.unwrapCData(richTextMsg.getFrom()), context.getString(R.string.app_name))) {
			richtext_fromUrl.setVisibility(View.VISIBLE);
			richtext_fromUrl.setBackgroundResource(R.drawable.ic_launcher1);
		} else if (CommonUtils.isBlank(richTextMsg.getFromUrl())) {
			richtext_fromUrl.setVisibility(View.GONE);
		} else {
			richtext_fromUrl.setVisibility(View.VISIBLE);
			imageLoader.displayImage(richTextMsg.getFromUrl() == null ? "" : richTextMsg.getFromUrl(), richtext_fromUrl, MainApplication.richTextOptions);
		}

		ScrollView mScrollView = (ScrollView) layout.findViewById(R.id.sv_height);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		// The caller's height sizes the scroll area that holds the preview card and the note
		// field.
		mScrollView.setLayoutParams(slp);
		tvTitle.setText(title);

		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
			if(yesColor != 0){
				tvSure.setTextColor(context.getResources().getColor(yesColor));
			}
		}

		// A plain Dialog is used here; requestFeature(FEATURE_NO_TITLE) has to come before any
		// content is set, which is why it precedes show().
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);

		// The note in ed_rich is read at click time, so onConfirmed receives an empty string when
		// nothing was typed.
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.onConfirmed(ed_rich.getText().toString());
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.onCancelled();
			}
		});
	}

	/**
	 * 自定义带close关闭弹窗
	 */
	public static void showCancelDialog(String title, String yeslabel, String nolabel, final Activity activity, final SureCancelCallback callback) {
		// Alert-style dialog in the CustomProgressDialog theme with up to two text buttons and a
		// close icon; a blank label removes its button, so with both labels blank only the close
		// icon remains.
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.common_cancel_dialog, null);

		TextView tvTitle = (TextView) rl.findViewById(R.id.tv_title);
		TextView tvSure = (TextView) rl.findViewById(R.id.tv_positive);
		TextView tvCancel = (TextView) rl.findViewById(R.id.tv_negative);
		ImageView mClose = (ImageView) rl.findViewById(R.id.iv_cancel);
		tvTitle.setText(title);

		if (!CommonUtils.isBlank(yeslabel)) {
			tvSure.setText(yeslabel);
			tvSure.setVisibility(View.VISIBLE);
		} else {
			tvSure.setVisibility(View.GONE);
		}

		if (!CommonUtils.isBlank(nolabel)) {
			tvCancel.setText(nolabel);
			tvCancel.setVisibility(View.VISIBLE);
		} else {
			tvCancel.setVisibility(View.GONE);
		}

		// show() precedes setContentView for the same reason as in the other AlertDialogs: the
		// builder installs its own content at show time.
		final Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(rl);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				// callback may be null here; the dialog still closes and nothing is reported.
				if (callback != null) {
					callback.sure();
				}

			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (callback != null) {
					callback.cancel();
				}
			}
		});
		// The close icon only dismisses, so neither sure nor cancel reaches the callback when the
		// user closes this way.
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
	}

	/**
	 * 自定义通用弹窗，可设置两个个按钮、标题
	 */
	public static void showCommonDialog(String title, String yeslabel, String nolabel, final Activity activity, final SureCancelCallback callback) {
		// Same two-button pattern as showCancelDialog on the common_dialog layout, with the top
		// bar made visible so its close area shows. Here the button handlers call callback without
		// a null check, so a callback is required whenever a button is visible.
		LinearLayout commonDialog = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.common_dialog, null);

		RelativeLayout rl_close = (RelativeLayout) commonDialog.findViewById(R.id.rl_top);
		rl_close.setVisibility(View.VISIBLE);
		RelativeLayout rl_cancel = (RelativeLayout) commonDialog.findViewById(R.id.rl_img_cancael);
		TextView tvTitle = (TextView) commonDialog.findViewById(R.id.tv_title);
		TextView tvSure = (TextView) commonDialog.findViewById(R.id.tv_positive);
		TextView tvCancel = (TextView) commonDialog.findViewById(R.id.tv_negative);
		tvTitle.setText(title);
		if (!CommonUtils.isBlank(yeslabel)) {
			tvSure.setText(yeslabel);
			tvSure.setVisibility(View.VISIBLE);
		} else {
			tvSure.setVisibility(View.GONE);
		}
		if (!CommonUtils.isBlank(nolabel)) {
			tvCancel.setText(nolabel);
			tvCancel.setVisibility(View.VISIBLE);
		} else {
			tvCancel.setVisibility(View.GONE);
		}

		final Dialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(commonDialog);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
		// The close area dismisses without reporting, like the close icon in showCancelDialog.
		rl_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
	}

	/**
	 * 自定义蓝色弹窗
	 */
	public static void showBlueDialog(String title, String content, String yeslabel, String nolabel, final Activity activity, final PositiveNegativeCallback callback) {
		// A blank title removes the title view so the content moves up; blank labels remove their
		// buttons, and the content text is always set.
		LinearLayout blueDialog = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.blue_dialog, null);

		TextView tvTitle = (TextView) blueDialog.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) blueDialog.findViewById(R.id.tv_content);
		TextView tvSure = (TextView) blueDialog.findViewById(R.id.tv_positive);
		TextView tvCancel = (TextView) blueDialog.findViewById(R.id.tv_negative);
		if (CommonUtils.isBlank(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		tvContent.setText(content);

		if (CommonUtils.isBlank(yeslabel)) {
			tvSure.setVisibility(View.GONE);
		} else {
			tvSure.setText(yeslabel);
			tvSure.setVisibility(View.VISIBLE);
		}

		if (CommonUtils.isBlank(nolabel)) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setText(nolabel);
			tvCancel.setVisibility(View.VISIBLE);
		}

		// Create custom style dialog
		final Dialog dialog = new AlertDialog.Builder(activity, R.style.CommonDialogStyle).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getWindow().setContentView(blueDialog);

		// Each button dismisses first, then calls onPositive or onNegative respectively.
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.onPositive();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.onNegative();
			}
		});
	}

	/**
	 * 自定义弹窗模板
	 */
	public static void showStandardDialog(String title, String subTitle, String yesButton, final Context context, final ButtonCallback callback) {
		// The basic two-button dialog: title, subtitle, optional confirm label, buttons in their
		// layout colors, not cancelable, 80% of the screen width.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text); // tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);

		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
		}

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 自定义弹窗模板
	 */
	public static void showStandardDialogWithFlag(String title, String subTitle, String yesButton, String cancelButton, final Context context, final int yesColor,
                                                  final ButtonCallback callback, final boolean flag) {
		// Variant tracked in currentDialog: it shrinks the subtitle to 12 sp, and colors each
		// button label with the yesColor resource when that label is non-blank.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);
		tvSubtitle.setTextSize(12);
		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
			tvSure.setTextColor(context.getResources().getColor(yesColor));
		}

		if (!CommonUtils.isBlank(cancelButton)) {
			tvCancel.setText(cancelButton);
			tvCancel.setTextColor(context.getResources().getColor(yesColor));
		}

		// A dialog still held in currentDialog is dismissed first, but only when context is an
		// Activity that is not finishing, so an active Activity keeps at most one tracked dialog
		// on screen.
		if (currentDialog != null) {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					currentDialog.dismiss();
				}
			}
		}
		// Unlike the other standard dialogs this one can be cancelled by back or an outside touch;
		// such a cancel reports neither sure nor cancel.
		currentDialog = new AlertDialog.Builder(context).create();

		currentDialog.setCancelable(true);
		currentDialog.setCanceledOnTouchOutside(true);
		// The dialog is shown only for a non-finishing Activity context, which avoids attaching a
		// window to an activity that is going away.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				currentDialog.show();
			}
		}

		WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		currentDialog.getWindow().setContentView(layout);
		currentDialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				// flag decides whether confirm closes the dialog; with flag false the dialog stays
				// open after sure(), and the caller closes it through currentDialog.
				if (flag) {
					currentDialog.dismiss();
				}
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				// Cancel always closes the tracked dialog before reporting.
				currentDialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 自定义弹窗模板
	 */
	public static void showStandardDialogReplacing(String title, String subTitle, String yesButton, String cancelButton, final Context context, final int yesColor,
                                                   final ButtonCallback callback, final boolean flag) {
		// Same replacement and flag behavior as showStandardDialogWithFlag, except that the dialog
		// is not cancelable, the subtitle keeps its layout size and only the confirm label is
		// recolored.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);
		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
			tvSure.setTextColor(context.getResources().getColor(yesColor));
		}

		if (!CommonUtils.isBlank(cancelButton)) {
			tvCancel.setText(cancelButton);
		}

		if (currentDialog != null) {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					currentDialog.dismiss();
				}
			}
		}
		currentDialog = new AlertDialog.Builder(context).create();

		// Not cancelable, so the buttons are the only exits; with flag false even confirm leaves
		// it open.
		currentDialog.setCancelable(false);
		currentDialog.setCanceledOnTouchOutside(false);
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				currentDialog.show();
			}
		}
		WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		currentDialog.getWindow().setContentView(layout);
		currentDialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				if (flag) {
					currentDialog.dismiss();
				}
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				currentDialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 自定义弹窗
	 */
	public static void showColoredDialog(String title, String subTitle, String yeslabel, final int resId,
			final Context context, final ButtonCallback callback) {
		// Two-button dialog whose confirm label is colored with the resId color resource when a
		// label is given; the window content is set straight after show() and before the width
		// change.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);

		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);

		if (!CommonUtils.isBlank(yeslabel)) {
			tvSure.setText(yeslabel);
			tvSure.setTextColor(context.getResources().getColor(resId));
		}

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});

	}

	/**
	 * 自定义软键盘编辑弹窗
	 */
	public static void showEditDialog(String title, String subTitle, int max_display_count, final Context context,
			final EditCallback callback) {
		// Dialog with an entry field capped at max_display_count characters by
		// InputFilter.LengthFilter; with a cap of 10, an eleventh typed character is rejected and
		// pasted text is cut to fit.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_display_count) });
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.getWindow().setContentView(layout);
		// AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text input, which
		// keeps the soft keyboard away; clearing it after the custom layout is installed lets the
		// EditText get the keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// The keyboard is requested open at once, and the window resizes so the buttons stay above
		// it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				// Both buttons pass the current field text, so a cancel still tells the caller
				// what was typed.
				callback.sure(editText.getText().toString());
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel(editText.getText().toString());
			}
		});
	}

	/**
	 * 显示只有ok的按钮
	 */
	public static void showSureDialog(final Context context, String title, String subTitle, final Activity activity,
			final SureCallback callback) {
		// One-button notice built on sure_dialog; it is shown only when activity is not finishing,
		// and callback may be null.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sure_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);

		final Dialog dialog = new AlertDialog.Builder(activity).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// For a finishing activity nothing appears, so the callback can never fire.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (callback != null) {
					callback.sure();
				}
			}
		});
	}

	/**
	 * 显示只有ok的按钮
	 */
	public static void showColoredSureDialog(final Context context, String title, String subTitle,
			final int yesColor, final Activity activity, final SureCallback callback) {
		// Same as showSureDialog with a colored button, but yesColor goes straight to
		// setTextColor, so here it is a packed ARGB color value, not a color resource id as in the
		// other colored dialogs.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sure_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);

		tvTitle.setText(title);
		tvSubtitle.setText(subTitle);
		tvSure.setTextColor(yesColor);
		final Dialog dialog = new AlertDialog.Builder(activity).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (!activity.isFinishing()) {
			dialog.show();
		}

		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (callback != null) {
					callback.sure();
				}
			}
		});
	}

	/**
	 * 显示只有ok的按钮
	 */
	public static Dialog showHtmlSureDialog(final Context context, String title, String subTitle, String yesString,
			final Activity activity, final SureCallback callback) {
		// Same as showSureDialog except that the subtitle is parsed by Html.fromHtml, so simple
		// markup in subTitle is rendered, and the button label comes from yesString.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sure_dialog, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);

		tvTitle.setText(title);
		tvSubtitle.setText(Html.fromHtml(subTitle));

		final Dialog dialog = new AlertDialog.Builder(activity).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (!activity.isFinishing()) {
			dialog.show();
		}
		dialog.getWindow().setContentView(layout);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		tvSure.setText(yesString);

		tvSure.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (callback != null) {
					callback.sure();
				}
			}
		});
		// Returning the dialog lets the caller close it in code, since the user cannot cancel it
		// by back or an outside touch.
		return dialog;
	}

	/**
	 * 显示删除和加好友弹窗
	 */
	public static void showFriendPopup(final Activity activity, String orgTitle, String addTitle, DialogInterface.OnClickListener addFriend,
			DialogInterface.OnClickListener delFriend) {
		// Bottom sheet with two action buttons and cancel; an action button is shown only when its
		// listener is non-null. orgTitle labels the button wired to delFriend and addTitle the one
		// wired to addFriend.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_friend, null);
		Button btn_org_itme = (Button) vCommonPopup.findViewById(R.id.dialog_friend_add);
		Button btn_add_itme = (Button) vCommonPopup.findViewById(R.id.dialog_friend_del);
		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.dialog_sex_cancel);

		if (!CommonUtils.isBlank(orgTitle))
			btn_add_itme.setText(orgTitle);
		if (!CommonUtils.isBlank(addTitle))
			btn_org_itme.setText(addTitle);
		if (addFriend != null) {
			btn_org_itme.setVisibility(View.VISIBLE);
			btn_org_itme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// which = -1 equals DialogInterface.BUTTON_POSITIVE, so listeners written for
					// standard dialogs see an ordinary positive click.
					addFriend.onClick(dialog, -1);
				}
			});
		} else {
			btn_org_itme.setVisibility(View.GONE);
		}
		if (delFriend != null) {
			btn_add_itme.setVisibility(View.VISIBLE);
			btn_add_itme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					delFriend.onClick(dialog, -1);
				}
			});
		} else {
			btn_add_itme.setVisibility(View.GONE);
		}
		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event logged on cancel depends on which listeners were supplied;
				// with both supplied, both events are logged.
				if (CommonUtils.isDoubleClick())
					return;
				if (addFriend != null) {
					MobclickAgent.onEvent(activity, "PersonProfileCommonOrgNotFriendMoreCancel");
				}
				if (delFriend != null) {
					MobclickAgent.onEvent(activity, "FriendProfileMoreCancel");
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		// Back or an outside touch closes the sheet without calling either listener.
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		// With gravity TOP, wl.y is the distance of the sheet's top edge from the top of the
		// screen, so setting it to screen height minus sheet height makes the sheet end exactly at
		// the bottom.
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measuring with UNSPECIFIED specs gives the layout's natural size before it is attached,
		// which both the y offset and the window height need.
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Example: a 1920 px screen and a sheet measuring 600 px give y = 1320 and a window height
		// of 600.
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		// The content starts one screen height below its place and slides up over 500 ms; the
		// animation is set before show() so it plays when the view is first drawn.
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * 性别选择弹出框
	 */
	public static void showSexPicker(final int defaultValue, final Activity activity, final Handler handler) {
		// Two-entry wheel picker filled from R.string.women and R.string.man and preset to
		// defaultValue; confirm sends what = 4040 to handler with the chosen label under "gender"
		// and its index, 0 or 1, under "sex".
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View popupView = View.inflate(activity, R.layout.dialog_pop_sex_selector, null);

		final String[] sex = new String[2];
		sex[0] = activity.getString(R.string.women);
		sex[1] = activity.getString(R.string.man);
		TextView tvSexSelectCancel = (TextView) popupView.findViewById(R.id.sex_selector_cancel);
		TextView tvSexSelectConfirm = (TextView) popupView.findViewById(R.id.sex_selector_confirm);
		final WheelView wh_sex_selector = (WheelView) popupView.findViewById(R.id.wheel_first);

		// Cancel only closes the sheet; no message is sent.
		tvSexSelectCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSexSelectConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s_sex = sex[wh_sex_selector.getCurrentItem()];
				Message msg = new Message();
				msg.what = 4040;
				Bundle b = new Bundle();
				b.putString("gender", s_sex);

				b.putInt("sex", wh_sex_selector.getCurrentItem());
				msg.setData(b);
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		dialog.setContentView(popupView);

		// initDefaults runs before the text sizes and the adapter are applied, the same order
		// every picker in this file uses.
		wh_sex_selector.initDefaults();
		wh_sex_selector.setItemTextSize(14);
		wh_sex_selector.setValueTextSize(16);

		ArrayWheelAdapter<String> sexAdapter = new ArrayWheelAdapter<String>(sex);
		wh_sex_selector.setAdapter(sexAdapter);

		// defaultValue is an index into sex, so 0 or 1, because confirm indexes that array with
		// the wheel's current item.
		wh_sex_selector.setCurrentItem(defaultValue);

		// An outside touch closes the picker without sending a message.
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();

		window.setGravity(Gravity.TOP);// 设置显示位置

		WindowManager.LayoutParams wl = window.getAttributes();// 获取窗口属性
		wl.x = 0;// x y 表示相对于原始位置的偏移。

		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 判断底部pop view大小
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Same bottom-pinning arithmetic as the other sheets: the offset is screen height minus
		// the measured sheet height.
		int height = MainApplication.screenHeight - popupView.getMeasuredHeight();

		wl.y = height;
		wl.width = MainApplication.screenWidth;
		wl.height = popupView.getMeasuredHeight();
		wl.alpha = 1.0f; // 设置透明度
		window.setAttributes(wl);

		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		popupView.startAnimation(anim);

		dialog.show();
	}

	/**
	 * 显示联系人指纹操作提示弹窗
	 */
	public static void showContactGuide(final Activity activity, int isFirst) {
		// With isFirst 0 it only writes false to the "jkey_first_click_contacts" preference and
		// shows nothing; any other value starts DialogStyleActivity with isFirst as its "type"
		// extra, unless "jkey_show_guide_phone_contact" is false, which defaults to true.
		Intent intent = new Intent(activity, DialogStyleActivity.class);
		intent.putExtra("type", isFirst);
		if (0 == isFirst) {
			PrefsUtil.putBoolean(activity, "jkey_first_click_contacts",
					false, "star_prefsname");
		} else {
			boolean isShow = PrefsUtil.getBoolean(activity, "jkey_show_guide_phone_contact",
					true, "star_prefsname");
			if (isShow) activity.startActivity(intent);
		}
	}

	/**
	 * 生日选择弹出框
	 */
	public static void showBirthdayPicker(final String oldBirthday, final Activity activity, final Handler handler) {
		// Year, month and day wheels bounded by today: years run from 70 years back to the current
		// year, and in the current year the month and day wheels stop at today. Confirm sends what
		// = 4041 with "birthday" formatted as yyyy-MM-dd.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View popupView = View.inflate(activity, R.layout.dialog_pop_birthday_selector, null);

		// Defaults used when no birthday is given: year index 0, the oldest year, month index 9
		// and day index 30; all three are wheel positions, not values.
		int settingYear = 0;
		int settingMonth = 9;

		final Calendar cl = Calendar.getInstance();
		// With current year Y the array holds Y-70 through Y, 71 entries, so year[i] = Y - 70 + i.
		int minYearBirth = cl.get(Calendar.YEAR) - 70;
		int maxYearBirth = cl.get(Calendar.YEAR);
		final Integer[] year = new Integer[maxYearBirth - minYearBirth + 1];
		for (int i = 0; i < year.length; i++) {
			year[i] = minYearBirth + i;
		}

		int settingDay = 30;
		if (!CommonUtils.isBlank(oldBirthday)) {
			try {
				// oldBirthday must begin with yyyy-MM-dd. The year index is year.length - (Y -
				// birthYear) - 1, so a birth year 30 before Y gives 71 - 30 - 1 = 40 and year[40]
				// = Y - 30; month and day become zero-based positions.
				String[] birthdayol = oldBirthday.substring(0, 10).split("-");
				settingYear = year.length - (cl.get(Calendar.YEAR) - Integer.parseInt(birthdayol[0])) - 1;
				settingMonth = Integer.parseInt(birthdayol[1]) - 1;
				settingDay = Integer.parseInt(birthdayol[2]) - 1;
				LogUtil.debug("blue", settingYear + "  " + settingMonth + "  " + settingDay);
			} catch (Exception e) {
				e.printStackTrace();
				settingYear = year.length - (cl.get(Calendar.YEAR) - 1987) - 1;
				settingDay = 30;
				settingMonth = 9;
			}
		}

		final int currentYear = cl.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to compare with the one-based month values
		// on the wheel.
		final int currentMonth = cl.get(Calendar.MONTH) + 1;
		final int currentDay = cl.get(Calendar.DAY_OF_MONTH);

		TextView tvSexSelectCancel = (TextView) popupView.findViewById(R.id.sex_selector_cancel);
		TextView tvSexSelectConfirm = (TextView) popupView.findViewById(R.id.sex_selector_confirm);
		final WheelView wheel_first = (WheelView) popupView.findViewById(R.id.wheel_first);
		final WheelView wheel_second = (WheelView) popupView.findViewById(R.id.wheel_second);
		final WheelView wheel_third = (WheelView) popupView.findViewById(R.id.wheel_third);

		wheel_first.initDefaults();
		wheel_second.initDefaults();
		wheel_third.initDefaults();
		wheel_first.setItemTextSize(14);
		wheel_first.setValueTextSize(16);
		wheel_second.setItemTextSize(14);
		wheel_second.setValueTextSize(16);
		wheel_third.setItemTextSize(14);
		wheel_third.setValueTextSize(16);
		wheel_first.setVisibility(View.VISIBLE);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_third.setVisibility(View.VISIBLE);

		ArrayWheelAdapter<Integer> yearAdapter = new ArrayWheelAdapter<Integer>(year);
		// The month and day lists come from ThreadPools; the day wheel starts on
		// ThreadPools.daysOfBigMonth whatever month is preset.
		ArrayWheelAdapter<Integer> monthAdapter = new ArrayWheelAdapter<Integer>(ThreadPools.months);
		ArrayWheelAdapter<Integer> dayAdapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfBigMonth);

		wheel_first.setAdapter(yearAdapter);
		wheel_second.setAdapter(monthAdapter);
		wheel_third.setAdapter(dayAdapter);

		// The preset positions are applied before the change listeners are added below.
		wheel_first.setCurrentItem(settingYear);
		wheel_second.setCurrentItem(settingMonth);
		wheel_third.setCurrentItem(settingDay);

		// On a year change, the month wheel is rebuilt, limited to 1 through the current month in
		// the current year and the full list otherwise, and the day wheel is rebuilt for the month
		// that was selected; then both wheels return to their first item.
		wheel_first.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					int pickedYear = year[newValue];
					int index = wheel_second.getCurrentItem();
					// month is read from the month position before the month adapter is replaced,
					// so the day list is built for the month selected before the change.
					int month = ThreadPools.months[index];
					if (pickedYear == currentYear) {
						// Current-year month list: when the current month is 4 this is {1, 2, 3,
						// 4}.
						Integer[] month_month = new Integer[currentMonth];
						for (int i = 0; i < month_month.length; i++) {
							month_month[i] = i + 1;
						}
						ArrayWheelAdapter<Integer> month_mothAdapter = new ArrayWheelAdapter<Integer>(month_month);
						wheel_second.setAdapter(month_mothAdapter);
					} else {
						ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.months);
						wheel_second.setAdapter(adapter);
					}

					// Current year and month: days 1 through today, e.g. {1, ..., 15} on the 15th.
					if ((month == currentMonth) && (pickedYear == currentYear)) {
						Integer[] month_day = new Integer[currentDay];
						for (int i = 0; i < month_day.length; i++) {
							month_day[i] = i + 1;
						}
						ArrayWheelAdapter<Integer> day_day = new ArrayWheelAdapter<Integer>(month_day);
						wheel_third.setAdapter(day_day);

					} else {
						// Otherwise the day list follows the month: February by isLeapYear, the
						// seven months listed by number to daysOfBigMonth, and every other month
						// to daysOfSmallMonth.
						if (month == 2) {
							if (isLeapYear(pickedYear)) {
								ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfLeapFebruary);
								wheel_third.setAdapter(adapter);
							} else {
								ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfFebruary);
								wheel_third.setAdapter(adapter);
							}
						} else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
							ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfBigMonth);
							wheel_third.setAdapter(adapter);
						} else {
							ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfSmallMonth);
							wheel_third.setAdapter(adapter);
						}
					}
					// Both wheels go back to index 0 after a year change, so a new year always
					// starts on the first month and first day in the lists.
					wheel_third.setCurrentItem(0);
					wheel_second.setCurrentItem(0);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

		});
		// On a month change, the day wheel is rebuilt for the new month and the year at the year
		// wheel's position; the day index resets to 0 except in the current-year-and-month case,
		// where it is left as it was.
		wheel_second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					int month = ThreadPools.months[newValue];
					int index = wheel_first.getCurrentItem();
					int pickedYear = year[index];

					// 控制日期
					// 若为当前年月，则日不得大于当前日
					if ((month == currentMonth) && (year[wheel_first.getCurrentItem()] == currentYear)) {
						Integer[] month_day = new Integer[currentDay];
						for (int i = 0; i < month_day.length; i++) {
							month_day[i] = i + 1;
						}
						ArrayWheelAdapter<Integer> day_day = new ArrayWheelAdapter<Integer>(month_day);
						wheel_third.setAdapter(day_day);
					} else {
						// 根据年份控制2月
						if (month == 2) {
							if (isLeapYear(pickedYear)) {
								ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfLeapFebruary);
								wheel_third.setAdapter(adapter);
								wheel_third.setCurrentItem(0);
							} else {
								ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfFebruary);
								wheel_third.setAdapter(adapter);
								wheel_third.setCurrentItem(0);
							}
						} else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
							ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfBigMonth);
							wheel_third.setAdapter(adapter);
							wheel_third.setCurrentItem(0);
						} else {
							ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(ThreadPools.daysOfSmallMonth);
							wheel_third.setAdapter(adapter);
							wheel_third.setCurrentItem(0);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}

			}

		});

		tvSexSelectCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSexSelectConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read by position: the year from the year array, the month from
				// ThreadPools.months and the day from ThreadPools.daysOfBigMonth, whichever list
				// each wheel is showing at the time.
				int selectedYear = year[wheel_first.getCurrentItem()];
				int selectedMonth = ThreadPools.months[wheel_second.getCurrentItem()];
				int selectedDay = ThreadPools.daysOfBigMonth[wheel_third.getCurrentItem()];
				// Month and day are padded to two digits, so month 3 and day 7 give "-03-07".
				String s_birthday = selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth : selectedMonth) + "-"
						+ (selectedDay < 10 ? "0" + selectedDay : selectedDay);
				Message msg = new Message();
				msg.what = 4041;
				Bundle b = new Bundle();

				b.putString("birthday", s_birthday);
				msg.setData(b);
				handler.sendMessage(msg);

				dialog.dismiss();
			}
		});

		dialog.setContentView(popupView);

		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();

		window.setGravity(Gravity.TOP);// 设置显示位置

		WindowManager.LayoutParams wl = window.getAttributes();// 获取窗口属性
		wl.x = 0;// x y 表示相对于原始位置的偏移。

		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 判断底部pop view大小
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = MainApplication.screenHeight - popupView.getMeasuredHeight();

		wl.y = height;
		wl.width = MainApplication.screenWidth;
		wl.height = popupView.getMeasuredHeight();
		wl.alpha = 1.0f; // 设置透明度
		window.setAttributes(wl);

		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		popupView.startAnimation(anim);

		dialog.show();
	}

	// 是否为闰年
	private static boolean isLeapYear(int year) {
		// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; 8 and 400 are
		// leap years, 100 is not.
		if (((year % 4) == 0 && ((year % 100) != 0)) || ((year % 400) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 显示省市区三级地址选择
	 */
	public static void showAddressPicker(String address, int result, final Activity activity, final Handler handler) {
		// Three-level province, city and district picker. The address is split on single spaces:
		// one part fills all three levels, two parts give province and city the first part and the
		// district the second, and three parts map one to one.
		String[] addr = new String[3];
		String[] appendAddr = address.split(" ");

		if (appendAddr.length == 1) {
			addr[0] = appendAddr[0];
			addr[1] = appendAddr[0];
			addr[2] = appendAddr[0];
		} else if (appendAddr.length == 2) {
			addr[0] = appendAddr[0];
			addr[1] = appendAddr[0];
			addr[2] = appendAddr[1];
		} else if (appendAddr.length == 3) {
			addr[0] = appendAddr[0];
			addr[1] = appendAddr[1];
			addr[2] = appendAddr[2];
		}

		// The three tables are parallel arrays from BaseCityActivity: Cities[p] lists province p's
		// cities and Districts[p][c] lists the districts of city c in that province.
		final String[] Provinces = BaseCityActivity.provinces;
		final String[][] Cities = BaseCityActivity.cities;
		final String[][][] Districts = BaseCityActivity.districts;

		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View popupView = View.inflate(activity, R.layout.dialog_pop_birthday_selector, null);

		TextView tvSexSelectCancel = (TextView) popupView.findViewById(R.id.sex_selector_cancel);
		TextView tvSexSelectConfirm = (TextView) popupView.findViewById(R.id.sex_selector_confirm);
		final WheelView wheel_first = (WheelView) popupView.findViewById(R.id.wheel_first);
		final WheelView wheel_second = (WheelView) popupView.findViewById(R.id.wheel_second);
		final WheelView wheel_third = (WheelView) popupView.findViewById(R.id.wheel_third);

		wheel_first.initDefaults();
		wheel_second.initDefaults();
		wheel_third.initDefaults();
		wheel_first.setItemTextSize(14);
		wheel_first.setValueTextSize(16);
		wheel_second.setItemTextSize(14);
		wheel_second.setValueTextSize(16);
		wheel_third.setItemTextSize(14);
		wheel_third.setValueTextSize(16);
		wheel_first.setVisibility(View.VISIBLE);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_third.setVisibility(View.VISIBLE);

		// setting 设置的默认值
		int[] mean = resolveAddressIndexes(addr[0], addr[1], addr[2]);
		// A non-blank first part presets the wheels to the matched indexes; otherwise every wheel
		// starts on its first entry.
		if (!CommonUtils.isBlank(addr[0])) {
			int[] setting_index = resolveAddressIndexes(addr[0], addr[1], addr[2]);

			ArrayWheelAdapter<String> province_adapter = new ArrayWheelAdapter<String>(Provinces);
			wheel_first.setWheelAdapter(province_adapter, true);
			ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[setting_index[0]]);
			wheel_second.setWheelAdapter(city_adapter, true);
			ArrayWheelAdapter<String> district_adapter = new ArrayWheelAdapter<String>(Districts[setting_index[0]][setting_index[1]]);
			wheel_third.setWheelAdapter(district_adapter, true);

			wheel_first.setCurrentItem(setting_index[0]);
			wheel_second.setCurrentItem(setting_index[1]);
			wheel_third.setCurrentItem(setting_index[2]);
			// The static indices are reset on every call, because they outlive the dialog and the
			// change listeners below read them.
			selectedProvince = setting_index[0];
			selectedCity = setting_index[1];
			selectedDistrict = setting_index[2];

		} else {

			ArrayWheelAdapter<String> province_adapter = new ArrayWheelAdapter<String>(Provinces);
			wheel_first.setWheelAdapter(province_adapter, true);
			ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[0]);
			wheel_second.setWheelAdapter(city_adapter, true);
			ArrayWheelAdapter<String> district_adapter = new ArrayWheelAdapter<String>(Districts[0][0]);
			wheel_third.setWheelAdapter(district_adapter, true);

			wheel_first.setCurrentItem(0);
			wheel_second.setCurrentItem(0);
			wheel_third.setCurrentItem(0);
			selectedProvince = 0;
			selectedCity = 0;
			selectedDistrict = 0;
		}

		// Province change: reload the cities, clamp the remembered city index to the new list,
		// then reload the districts and clamp the district index the same way; a city index of 7
		// in a province with 5 cities becomes 4.
		wheel_first.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					selectedProvince = newValue;

					ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[selectedProvince]);
					wheel_second.setWheelAdapter(city_adapter, true);

					// 设置city滑动到边界时
					if (selectedCity > (Cities[selectedProvince].length - 1)) {
						selectedCity = Cities[selectedProvince].length - 1;
						wheel_second.setCurrentItem(selectedCity);
					} else {
						wheel_second.setCurrentItem(selectedCity);
					}

					ArrayWheelAdapter<String> district_adapter = new ArrayWheelAdapter<String>(Districts[selectedProvince][selectedCity]);
					wheel_third.setWheelAdapter(district_adapter, true);
					// 设置district滑动到边界时
					if (selectedDistrict > (Districts[selectedProvince][selectedCity].length - 1)) {
						selectedDistrict = Districts[selectedProvince][selectedCity].length - 1;
						wheel_third.setCurrentItem(selectedDistrict);
					} else {
						wheel_third.setCurrentItem(selectedDistrict);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// City change: reload the districts for the selected province and city, keeping the
		// remembered district index when it still fits and otherwise moving it to the last entry.
		wheel_second.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					selectedCity = newValue;
					ArrayWheelAdapter<String> district_adapter = new ArrayWheelAdapter<String>(Districts[selectedProvince][selectedCity]);
					wheel_third.setWheelAdapter(district_adapter, true);
					// 设置district滑动到边界时
					if (selectedDistrict > (Districts[selectedProvince][selectedCity].length - 1)) {
						selectedDistrict = Districts[selectedProvince][selectedCity].length - 1;
						wheel_third.setCurrentItem(selectedDistrict);
					} else {
						wheel_third.setCurrentItem(selectedDistrict);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		tvSexSelectCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSexSelectConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are read from the wheel positions, not from the static indices.
				String province = Provinces[wheel_first.getCurrentItem()];

				String city = Cities[wheel_first.getCurrentItem()][wheel_second.getCurrentItem()];

				String district = Districts[wheel_first.getCurrentItem()][wheel_second.getCurrentItem()][wheel_third.getCurrentItem()];

				// When both city and district start with the province name, only the province is
				// sent; when only the city does, province and district are joined; otherwise all
				// three are joined with spaces.
				if (!city.startsWith(province) || !district.startsWith(province)) {
					if (city.startsWith(province)) {
						province = province + " " + district;
					} else {
						province = province + " " + city + " " + district;
					}
				}

				Message msg = new Message();
				// The message code is the caller's result argument, and the text travels in the
				// Bundle under "address".
				msg.what = result;
				Bundle b = new Bundle();
				b.putString("address", province);
				msg.setData(b);
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		dialog.setContentView(popupView);

		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();

		window.setGravity(Gravity.TOP);// 设置显示位置

		WindowManager.LayoutParams wl = window.getAttributes();// 获取窗口属性
		wl.x = 0;// x y 表示相对于原始位置的偏移。

		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 判断底部pop view大小
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = MainApplication.screenHeight - popupView.getMeasuredHeight();

		wl.y = height;
		wl.width = MainApplication.screenWidth;
		wl.height = popupView.getMeasuredHeight();
		wl.alpha = 1.0f; // 设置透明度
		window.setAttributes(wl);

		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		popupView.startAnimation(anim);

		dialog.show();
	}

	// 省市区选择器当前选中的下标
	private static int selectedProvince, selectedCity, selectedDistrict;

	/**
	 * 二级地址选择器
	 */
	public static void showTwoLevelPicker(String address, int result, final Activity activity, final Handler handler) {
		// Two-level variant backed by CityData. The address is split on the full-width ideographic
		// space: one part fills both levels and two parts map one to one. The third wheel is
		// hidden.
		String[] appendAddr = address.split("　");
		String[] addr = new String[2];
		if (appendAddr.length == 1) {
			addr[0] = appendAddr[0];
			addr[1] = appendAddr[0];
		} else if (appendAddr.length == 2) {
			addr[0] = appendAddr[0];
			addr[1] = appendAddr[1];
		}

		final String[] Provinces = CityData.provinces;
		final String[][] Cities = CityData.cities;

		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View popupView = View.inflate(activity, R.layout.dialog_pop_birthday_selector, null);

		TextView tvSexSelectCancel = (TextView) popupView.findViewById(R.id.sex_selector_cancel);
		TextView tvSexSelectConfirm = (TextView) popupView.findViewById(R.id.sex_selector_confirm);
		final WheelView wheel_first = (WheelView) popupView.findViewById(R.id.wheel_first);
		final WheelView wheel_second = (WheelView) popupView.findViewById(R.id.wheel_second);
		final WheelView wheel_third = (WheelView) popupView.findViewById(R.id.wheel_third);

		wheel_first.initDefaults();
		wheel_second.initDefaults();
		wheel_third.initDefaults();
		wheel_first.setItemTextSize(14);
		wheel_first.setShowLength(8);
		wheel_first.setValueTextSize(16);
		wheel_second.setItemTextSize(14);
		wheel_second.setShowLength(8);
		wheel_second.setValueTextSize(16);
		wheel_third.setItemTextSize(14);
		wheel_third.setShowLength(8);
		wheel_third.setValueTextSize(16);

		wheel_first.setVisibility(View.VISIBLE);
		wheel_second.setVisibility(View.VISIBLE);
		wheel_third.setVisibility(View.GONE);

		// Indexes come from resolveTwoLevelIndex by exact match, with 0 wherever nothing matches.
		int[] mean = resolveTwoLevelIndex(addr[0], addr[1]);
		// The branch tests the first CityData province rather than the input: when it is non-blank
		// the matched indexes are preset; otherwise both wheels start at 0, though the city list
		// still comes from the matched province.
		if (!CommonUtils.isBlank(Provinces[0])) {
			// setting 设置的默认值
			ArrayWheelAdapter<String> province_adapter = new ArrayWheelAdapter<String>(Provinces);
			wheel_first.setWheelAdapter(province_adapter, true);
			ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[mean[0]]);
			wheel_second.setWheelAdapter(city_adapter, true);
			wheel_first.setCurrentItem(mean[0]);
			wheel_second.setCurrentItem(mean[1]);
			selectedFirstIndex = mean[0];
			selectedSecondIndex = mean[1];

		} else {

			ArrayWheelAdapter<String> province_adapter = new ArrayWheelAdapter<String>(Provinces);
			wheel_first.setWheelAdapter(province_adapter, true);
			ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[mean[0]]);
			wheel_second.setWheelAdapter(city_adapter, true);

			wheel_first.setCurrentItem(0);
			wheel_second.setCurrentItem(0);
			selectedFirstIndex = 0;
			selectedSecondIndex = 0;
		}

		// Only the first wheel has a listener: it reloads the cities and clamps the remembered
		// city index to the new list, as in the three-level picker.
		wheel_first.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					selectedFirstIndex = newValue;

					ArrayWheelAdapter<String> city_adapter = new ArrayWheelAdapter<String>(Cities[selectedFirstIndex]);
					wheel_second.setWheelAdapter(city_adapter, true);

					// 设置city滑动到边界时
					if (selectedSecondIndex > (Cities[selectedFirstIndex].length - 1)) {
						selectedSecondIndex = Cities[selectedFirstIndex].length - 1;
						wheel_second.setCurrentItem(selectedSecondIndex);
					} else {
						wheel_second.setCurrentItem(selectedSecondIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		tvSexSelectCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSexSelectConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String province = Provinces[wheel_first.getCurrentItem()];

				String city = Cities[wheel_first.getCurrentItem()][wheel_second.getCurrentItem()];

				// A city equal to its province is sent as the province alone; otherwise the two
				// are joined with the same full-width space used for splitting, so the result can
				// be passed back in as address.
				if (!city.equals(province)) {
					province = province + "　" + city;
				}
				Message msg = new Message();
				msg.what = result;
				// The text is sent as msg.obj, not in a Bundle as in the three-level picker.
				msg.obj = province;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		dialog.setContentView(popupView);

		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();

		window.setGravity(Gravity.TOP);// 设置显示位置

		WindowManager.LayoutParams wl = window.getAttributes();// 获取窗口属性
		wl.x = 0;// x y 表示相对于原始位置的偏移。

		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 判断底部pop view大小
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = MainApplication.screenHeight - popupView.getMeasuredHeight();

		wl.y = height;
		wl.width = MainApplication.screenWidth;
		wl.height = popupView.getMeasuredHeight();
		wl.alpha = 1.0f; // 设置透明度
		window.setAttributes(wl);

		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		popupView.startAnimation(anim);

		dialog.show();
	}

	/**
	 * Wheel selection for showTwoLevelPicker, kept apart from the three-level indices and likewise
	 * reset on each call.
	 */
	private static int selectedFirstIndex, selectedSecondIndex;

	/**
	 * Finds the first province equal to province, then the first city equal to city within it; a
	 * miss leaves that index at 0, so an unknown city resolves to the matched province's first
	 * city.
	 */
	private static int[] resolveTwoLevelIndex(String province, String city) {
		int[] index = new int[2];
		for (int proIndex = 0; proIndex < CityData.provinces.length; proIndex++) {
			if (CityData.provinces[proIndex].equals(province)) {
				index[0] = proIndex;
				break;
			}
		}
		for (int cityIndex = 0; cityIndex < CityData.cities[index[0]].length; cityIndex++) {
			if (CityData.cities[index[0]][cityIndex].equals(city)) {
				index[1] = cityIndex;
				break;
			}
		}
		return index;
	}

	/**
	 * Each name is cut to its first five characters, and a table entry matches when either string
	 * starts with the other; the first match wins and a miss leaves 0. Example: "ABCDEFG" becomes
	 * "ABCDE", which matches an entry "ABC".
	 */
	private static int[] resolveAddressIndexes(String province, String city, String district) {
		int[] index = new int[3];
		if (province.length() > 5) {
			province = province.substring(0, 5);
		}
		if (city.length() > 5) {
			city = city.substring(0, 5);
		}
		if (district.length() > 5) {
			district = district.substring(0, 5);
		}

		for (int proIndex = 0; proIndex < BaseCityActivity.provinces.length; proIndex++) {
			if (BaseCityActivity.provinces[proIndex].startsWith(province) || province.startsWith(BaseCityActivity.provinces[proIndex])) {
				index[0] = proIndex;
				break;
			}
		}

		// The city search runs inside the province found above and the district search inside that
		// city, so a wrong province index also shifts both searches below it.
		for (int cityIndex = 0; cityIndex < BaseCityActivity.cities[index[0]].length; cityIndex++) {
			if (BaseCityActivity.cities[index[0]][cityIndex].startsWith(city) || city.startsWith(BaseCityActivity.cities[index[0]][cityIndex])) {
				index[1] = cityIndex;
				break;
			}
		}

		for (int districtIndex = 0; districtIndex < BaseCityActivity.districts[index[0]][index[1]].length; districtIndex++) {
			if (BaseCityActivity.districts[index[0]][index[1]][districtIndex].startsWith(district) || district.startsWith(BaseCityActivity.districts[index[0]][index[1]][districtIndex])) {
				index[2] = districtIndex;
				break;
			}
		}
		return index;
	}

	/**
	 * 自定义更改头像弹窗
	 */
	public static void showHeadSelectDialog(final Activity activity, String orgTitle, String addTitle,
			String cancelTitle, DialogInterface.OnClickListener addFriend, DialogInterface.OnClickListener delFriend,
			DialogInterface.OnClickListener cancelFirend) {
		// Bottom sheet with three action buttons and a cancel button; each action dismisses, then
		// calls its listener with -1 when that listener is non-null. Blank titles keep the
		// layout's labels.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_head, null);
		Button btn_org_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn1);
		Button btn_add_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn2);
		Button btn_cancel_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn3);
		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.dialog_cancel);

		if (!CommonUtils.isBlank(orgTitle))
			btn_org_itme.setText(orgTitle);
		if (!CommonUtils.isBlank(addTitle))
			btn_add_itme.setText(addTitle);
		if (!CommonUtils.isBlank(cancelTitle))
			btn_cancel_itme.setText(cancelTitle);
		btn_org_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (addFriend != null)
					addFriend.onClick(dialog, -1);
			}
		});
		btn_add_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (delFriend != null)
					delFriend.onClick(dialog, -1);
			}
		});
		btn_cancel_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (cancelFirend != null)
					cancelFirend.onClick(dialog, -1);
			}
		});
		// The cancel button only dismisses, without calling any listener.
		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * 自定义退出弹窗
	 */
	public static void showOutDialog(final Activity activity, String title, String yesTitle,
			DialogInterface.OnClickListener addFriend) {
		// Bottom sheet with a title, one action button and cancel; addFriend, when non-null, is
		// called with -1 after the sheet closes.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_out, null);
		TextView dialog_out_title = (TextView) vCommonPopup.findViewById(R.id.dialog_out_title);
		Button btn_out = (Button) vCommonPopup.findViewById(R.id.btn_out);
		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.btn_cancel);

		dialog_out_title.setText(title);
		btn_out.setText(yesTitle);
		btn_out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (addFriend != null)
					addFriend.onClick(dialog, -1);
			}
		});

		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * Two-option bottom sheet on dialog_pop_share_qr; addFriend backs the first row and delFriend
	 * the second, each called with -1 after dismissal when non-null.
	 */
	public static void showShareQrDialog(final Activity activity, String orgTitle, String addTitle, DialogInterface.OnClickListener addFriend, DialogInterface.OnClickListener delFriend) {
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_share_qr, null);
		TextView tvorg_itme = (TextView) vCommonPopup.findViewById(R.id.dialog_btn1);
		TextView tvadd_itme = (TextView) vCommonPopup.findViewById(R.id.dialog_btn2);
		TextView btn_cancel_item = (TextView) vCommonPopup.findViewById(R.id.dialog_cancel);

		if (!CommonUtils.isBlank(orgTitle))
			tvorg_itme.setText(orgTitle);
		if (!CommonUtils.isBlank(addTitle))
			tvadd_itme.setText(addTitle);
		tvorg_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (addFriend != null)
					addFriend.onClick(dialog, -1);
			}
		});

		tvadd_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (delFriend != null)
					delFriend.onClick(dialog, -1);
			}
		});
		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * Three-option bottom sheet where one listener tells the buttons apart by which: 1 for the
	 * first, 2 for the second and 3 for the third, whose label is cleared to an empty string.
	 */
	public static void showAvatarDialog(final Activity activity, String btn_photograph, String btn_gallery, DialogInterface.OnClickListener clickLisenter) {
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_avatar, null);
		TextView dialog_out_title = (TextView) vCommonPopup.findViewById(R.id.dialog_out_title);
		Button btn_itme1 = (Button) vCommonPopup.findViewById(R.id.btn_photograph);
		Button btn_itme2 = (Button) vCommonPopup.findViewById(R.id.btn_gallery);
		Button btn_itme3 = (Button) vCommonPopup.findViewById(R.id.btn_system_avatar);
		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.btn_cancel);

		btn_itme1.setText(btn_photograph);
		btn_itme2.setText(btn_gallery);
		btn_itme3.setText("");
		btn_itme1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (clickLisenter != null)
					clickLisenter.onClick(dialog, 1);
			}
		});

		btn_itme2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (clickLisenter != null)
					clickLisenter.onClick(dialog, 2);
			}
		});
		btn_itme3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				clickLisenter.onClick(dialog,3);
			}
		});
		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		// The entrance comes from the Dialog_Anim_Style window animation instead of a
		// TranslateAnimation on the content view.
		wl.windowAnimations = R.style.Dialog_Anim_Style; // 设置窗口弹出动画
		window.setAttributes(wl);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * 聊天消息转发
	 */
	public static void shareChatMessages(String defaultMemberName, List<ChatMsg> chatMsg, Activity activity, Intent intent) {
		// Builds a one-line preview from the first message: types 1 and 3 get a fixed bracketed
		// label, and any other type shows its content, with a suffix added when more than one
		// message is forwarded. chatMsg must not be empty.
		String defaultContent = "";
		if (chatMsg.get(0).getType() == 1) {
			defaultContent += "[图片]";
		} else if (chatMsg.get(0).getType() == 3) {
			defaultContent += "[文件]";
		} else {
			if (chatMsg.size() == 1) {
				defaultContent = chatMsg.get(0).getContent();
			} else {
				defaultContent = chatMsg.get(0).getContent() + "等";
			}
		}

		// The preview area is 60 scaled by MainApplication.scaleFactor, 120 px at a factor of 2,
		// and becomes the scroll height in showHeightDialog.
		int dialogHeight = (int) (60 * MainApplication.scaleFactor);
		showHeightDialog(dialogHeight, "发送到  " + defaultMemberName, defaultContent, activity.getString(R.string.send), R.color.theme_green, activity, new ButtonCallback() {
			@Override
			public void sure() {
				// Confirm starts the prepared intent, finishes the current activity with the
				// slide-in transition, and then closes each listed group of activities through
				// MainApplication.
				activity.startActivity(intent);
				activity.finish();
				CommonUtils.overrideSlideIn(activity);

				MainApplication.finishChatActivities();
				MainApplication.finishForwardSelectActivities();
				MainApplication.finishFileActivities();
				MainApplication.finishFileManageActivities();
				MainApplication.finishReceivedFileActivities();
				MainApplication.finishCloudFileActivities();
				MainApplication.finishCloudOrgFileActivities();
				MainApplication.finishChatSettingActivities();
				MainApplication.finishChatSearchActivities();
				MainApplication.finishShareSendActivities();
			}

			// Nothing to do on cancel; showHeightDialog has already dismissed the dialog.
			@Override
			public void cancel() {
			}
		});
	}

	/**
	 * 富文本转发
	 */
	public static void shareRichTextMessage(String defaultMemberName, final List<ChatMsg> chatMsg, final Activity activity, final Intent intent) {
		// Only a first message that parses to a RichTextMsg opens the dialog; anything else
		// returns without showing one.
		Object objBean = CommonUtils.parseChatMsgContent(chatMsg.get(0));
		RichTextMsg richTextMsg = null;
		if (objBean != null) {
			if (objBean instanceof RichTextMsg) {
				richTextMsg = (RichTextMsg) objBean;
			}
		}
		// The preview area is 145 scaled by MainApplication.scaleFactor, taller than the 60 used
		// for plain forwards; at a factor of 2 it is 290 px.
		int dialogHeight = (int) (145 * MainApplication.scaleFactor);
		final RichTextMsg fRichTextMsg = richTextMsg;
		if (fRichTextMsg == null)
			return;
		showRichTextDialog(dialogHeight, "发送到  " + defaultMemberName, fRichTextMsg, activity.getString(R.string.send), R.color.theme_green, activity, new TextCallback() {
			@Override
			public void onConfirmed(String text) {
				// A non-blank note becomes a TextPicAtMsg with one text section, serialized to XML
				// as its content and appended to chatMsg after the rich text, so the list passed
				// in must accept add.
				if (!CommonUtils.isBlank(text)) {

					TextPicAtMsg newMsg = new TextPicAtMsg();
					TextPicAtMsg.Section section = new TextPicAtMsg.Section();
					section.setContent(text);
					newMsg.addSection(section);
					section.setType(ChatMsg.MSG_TYPE_IMAGETEXT_TEXT);

					ChatMsg chatMsg1 = new ChatMsg();
					ChatMsg chatMsgTemp = chatMsg.get(0);
					chatMsg1.setContent(XmlBeanUtil.bean2Xml(TextPicAtMsg.class, newMsg));
					chatMsg1.setMsgObject(newMsg);
					chatMsg1.setType(ChatMsg.MSG_TYPE_TEXT_PIC_AT);

					// Sender, receiver, conversation, date, message type, source type and sequence
					// are copied from the first message so the note shares its addressing;
					// download status starts at 0.
					chatMsg1.setSndRcvState(chatMsgTemp.getSndRcvState());
					chatMsg1.setDownloadStatus(0);
					chatMsg1.setConversationId(chatMsgTemp.getConversationId());
					chatMsg1.setDate(chatMsgTemp.getDate());
					chatMsg1.setFromUser(chatMsgTemp.getFromUser());
					chatMsg1.setToUser(chatMsgTemp.getToUser());
					chatMsg1.setMsgType(chatMsgTemp.getMsgType());
					chatMsg1.setSrcType(chatMsgTemp.getSrcType());
					chatMsg1.setSequence(chatMsgTemp.getSequence());

					chatMsg.add(chatMsg1);
				}

				// The whole list, with any appended note, goes to the next screen as the
				// "chat_msg" extra; the cast needs the runtime list to be Serializable, as
				// ArrayList is.
				intent.putExtra("chat_msg", (Serializable) chatMsg);
				activity.startActivity(intent);
				activity.finish();
				CommonUtils.overrideSlideIn(activity);
				// 一堆清理acvity
				MainApplication.finishChatActivities();
				MainApplication.finishForwardSelectActivities();
				MainApplication.finishFileActivities();
				MainApplication.finishFileManageActivities();
				MainApplication.finishReceivedFileActivities();
				MainApplication.finishCloudFileActivities();
				MainApplication.finishCloudOrgFileActivities();
				MainApplication.finishChatSettingActivities();
				MainApplication.finishChatSearchActivities();
				MainApplication.finishShareSendActivities();
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * Result of showCancelDialog and showCommonDialog.
	 */
	public interface SureCancelCallback {
		public void sure();

		public void cancel();
	}

	/**
	 * Result of the standard two-button dialogs and their height, colored, flag, replacing and
	 * countdown variants.
	 */
	public interface ButtonCallback {
		public void sure();

		public void cancel();
	}

	/**
	 * Result of showEditDialog; both methods receive the field text as it was at click time.
	 */
	public interface EditCallback {
		public void sure(String result);

		public void cancel(String result);
	}

	/**
	 * Result of the one-button notices, called after the dialog is dismissed.
	 */
	public interface SureCallback {
		public void sure();
	}

	/**
	 * Result of showBlueDialog.
	 */
	public interface PositiveNegativeCallback {
		public void onPositive();

		public void onNegative();
	}

	/**
	 * Result of showRichTextDialog; onConfirmed receives the typed note, which may be empty.
	 */
	public interface TextCallback {
		public void onCancelled();

		public void onConfirmed(String text);
	}

	/**
	 * Result of showMicModeDialog, called only from its cancel button.
	 */
	public interface CancelCallback {
		public void cancel();
	}

	public static void showCloudDialog(final Activity activity, final String folerType, String orgTitle, String addTitle, String cancelTitle, String doneTitle, DialogInterface.OnClickListener b1,
			DialogInterface.OnClickListener b2, DialogInterface.OnClickListener b3, DialogInterface.OnClickListener b4) {
		// Bottom sheet with four options and cancel. A folder type matching a DirType name greys
		// and disables one option: doc the first, pic the second, imp the third and other the
		// fourth; any other value leaves all four enabled.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_cloud, null);
		Button btn_org_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn1);
		Button btn_add_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn2);
		Button btn_cancel_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn3);
		Button btn_done_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn4);

		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.dialog_cancel);

		if (!CommonUtils.isBlank(orgTitle))
			btn_org_itme.setText(orgTitle);
		if (!CommonUtils.isBlank(addTitle))
			btn_add_itme.setText(addTitle);
		if (!CommonUtils.isBlank(cancelTitle))
			btn_cancel_itme.setText(cancelTitle);
		if (!CommonUtils.isBlank(doneTitle))
			btn_done_itme.setText(doneTitle);

		// TextUtils.equals accepts a null folerType, which simply matches none of the types.
		if (TextUtils.equals(folerType, DirType.doc.toString())) {
			btn_org_itme.setTextColor(activity.getResources().getColor(R.color.search_tips_color));
			btn_org_itme.setEnabled(false);
		} else if (TextUtils.equals(folerType, DirType.pic.toString())) {
			btn_add_itme.setTextColor(activity.getResources().getColor(R.color.search_tips_color));
			btn_add_itme.setEnabled(false);
		} else if (TextUtils.equals(folerType, DirType.imp.toString())) {
			btn_cancel_itme.setTextColor(activity.getResources().getColor(R.color.search_tips_color));
			btn_cancel_itme.setEnabled(false);
		} else if (TextUtils.equals(folerType, DirType.other.toString())) {
			btn_done_itme.setTextColor(activity.getResources().getColor(R.color.search_tips_color));
			btn_done_itme.setEnabled(false);
		}

		btn_org_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (b1 != null)
					b1.onClick(dialog, -1);
			}
		});
		btn_add_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (b2 != null)
					b2.onClick(dialog, -1);
			}
		});
		btn_cancel_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (b3 != null)
					b3.onClick(dialog, -1);
			}
		});

		btn_done_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (b4 != null)
					b4.onClick(dialog, -1);
			}
		});

		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	public static void showDeleteFileDialog(Activity activity, String delTitle, android.content.DialogInterface.OnClickListener b1) {
		// Bottom sheet with one action and cancel; b1, when non-null, is called with -1 after
		// dismissal.
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_delete_file, null);
		Button btn_org_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn1);

		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.dialog_cancel);

		if (!CommonUtils.isBlank(delTitle))
			btn_org_itme.setText(delTitle);

		btn_org_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				if (b1 != null)
					b1.onClick(dialog, -1);
			}
		});
		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
	}

	/**
	 * 顶部提示Toast
	 */
	public static void showTopToast(final Activity activity, String title, final int type) {
		// Temporary banner near the top: nothing is shown for a finishing activity, and the banner
		// closes itself after 2000 ms.
		if (activity.isFinishing()) {
			return;
		}
		final Dialog toastDialog = new Dialog(activity, R.style.topDialogStyle);
		View toastView = View.inflate(activity, R.layout.top_toast, null);
		ImageView iv_top_toast_img = (ImageView) toastView.findViewById(R.id.iv_top_toast);
		TextView tv_top_toast_title = (TextView) toastView.findViewById(R.id.tv_top_toast);
		tv_top_toast_title.setText(title);
		toastDialog.setContentView(toastView);
		toastDialog.setCanceledOnTouchOutside(false);
		toastDialog.setCancelable(false);

		Window window = toastDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.TOP);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		toastView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The banner sits 50 scaled units below the top, 150 px at a scale factor of 3, and is
		// drawn at half opacity.
		wl.y = (int) (50 * MainApplication.scaleFactor);
		wl.width = MainApplication.screenWidth;
		wl.height = toastView.getMeasuredHeight();
		wl.alpha = 0.5F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		toastView.startAnimation(anim);
		toastDialog.show();

		// 2秒后自动关闭
		Handler dismissHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Returning false lets Handler's own handleMessage run too, which does nothing
				// here; a finishing activity skips the dismissal.
				if (activity.isFinishing()) {
					return false;
				}
				toastDialog.dismiss();
				toastDialog.cancel();

				return false;
			}
		});
		// The Handler is bound to the calling thread's Looper, so the dismissal runs on that
		// thread once the 2000 ms delay ends.
		dismissHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * 空间操作弹窗
	 */
	public static void showWorklinePopup(final Activity activity, String orgTitle, String addTitle, String cancelTitle, DialogInterface.OnClickListener photoAlbum,
			DialogInterface.OnClickListener takePhoto, DialogInterface.OnClickListener b3) {
		final Dialog dialog = new Dialog(activity, R.style.CommonDialogStyle);
		// A static flag on WorklineEditOrSendActivity is set as soon as the sheet is built, before
		// any choice is made.
		WorklineEditOrSendActivity.show_photo_from_dialog = true;
		View vCommonPopup = View.inflate(activity, R.layout.dialog_pop_select_head, null);
		Button btn_org_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn1);
		Button btn_add_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn2);
		Button btn_cancel_itme = (Button) vCommonPopup.findViewById(R.id.dialog_btn3);
		// The third action button is hidden, leaving two actions and cancel.
		btn_cancel_itme.setVisibility(View.GONE);

		Button btn_cancel_item = (Button) vCommonPopup.findViewById(R.id.dialog_cancel);

		if (!CommonUtils.isBlank(orgTitle))
			btn_org_itme.setText(orgTitle);
		if (!CommonUtils.isBlank(addTitle))
			btn_add_itme.setText(addTitle);
		if (!CommonUtils.isBlank(cancelTitle))
			btn_cancel_itme.setText(cancelTitle);
		btn_org_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				// b3 is called on every way out, both actions, the cancel button and a back or
				// outside cancel, and before the chosen action's listener; it is called without a
				// null check, so callers must pass it.
				b3.onClick(dialog, -1);
				if (photoAlbum != null)
					photoAlbum.onClick(dialog, -1);
			}
		});
		btn_add_itme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				b3.onClick(dialog, -1);
				if (takePhoto != null)
					takePhoto.onClick(dialog, -1);
			}
		});

		btn_cancel_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				b3.onClick(dialog, -1);
			}
		});
		dialog.setContentView(vCommonPopup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		wl.x = 0;
		// 获取屏幕高度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vCommonPopup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		wl.y = MainApplication.screenHeight - vCommonPopup.getMeasuredHeight();
		wl.width = MainApplication.screenWidth;
		wl.height = vCommonPopup.getMeasuredHeight();
		wl.alpha = 1.0F; // 设置透明度
		window.setAttributes(wl);
		// 展示pop动画
		Animation anim = new TranslateAnimation(0, 0, MainApplication.screenHeight, 0);
		anim.setDuration(500);
		vCommonPopup.startAnimation(anim);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
				// The cancel listener also calls b3, so back and outside touches notify it just as
				// the cancel button does.
				b3.onClick(dialog, -1);
				dialog.cancel();
			}
		});
	}

	/**
	 * 自定弹窗--样式2
	 */
	public static void showStandardDialog2(String subTitle, String yesButton, final Context context,
			final ButtonCallback callback) {
		// Two-button dialog on standard_dialog2 with the title hidden and both buttons in the
		// shared button color.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog2, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		tvTitle.setVisibility(View.GONE);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvSure.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));
		tvCancel.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));

		tvSubtitle.setText(subTitle);

		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
		}

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 自定弹窗--样式2
	 */
	public static void showStandardDialog2Replacing(String subTitle, String yesButton,
			final Context context, final ButtonCallback callback) {
		// Replacing form of showStandardDialog2: it dismisses any tracked currentDialog for a
		// non-finishing Activity context, stores the new dialog there, and also recolors the
		// subtitle.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog2, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		tvTitle.setVisibility(View.GONE);
		TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvSure.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));
		tvCancel.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));

		tvSubtitle.setTextColor(context.getResources().getColor(R.color.bg_font_member_operate));
		tvSubtitle.setText(subTitle);

		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
		}
		if (currentDialog != null) {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					currentDialog.dismiss();
				}
			}
		}
		currentDialog = new AlertDialog.Builder(context).create();

		currentDialog.setCancelable(false);
		currentDialog.setCanceledOnTouchOutside(false);

		// As in the other replacing variants, show() runs only for a non-finishing Activity
		// context.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				currentDialog.show();
			}
		}
		WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		currentDialog.getWindow().setContentView(layout);
		currentDialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				currentDialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				currentDialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * Two-button confirmation on standard_dialog2 whose subtitle embeds the remaining seconds,
	 * refreshed once a second by a task on ThreadPools.backgroundPool.
	 */
	public static void showCountdownDialog(int type, int seconds, String yesButton, final Context context, final ButtonCallback callback) {
		// The Handler is created on the calling thread, so text updates posted from the background
		// task run on that thread's Looper, which must be the UI thread for the TextView to be
		// touched.
		final Handler handler = new Handler();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.standard_dialog2, null);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title_text);
		tvTitle.setVisibility(View.GONE);
		final TextView tvSubtitle = (TextView) layout.findViewById(R.id.content_text);// tv_subtitle
		TextView tvSure = (TextView) layout.findViewById(R.id.sure_button);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);

		tvSure.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));
		tvCancel.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));

		tvSubtitle.setTextColor(context.getResources().getColor(R.color.bg_font_member_operate));

		tvSubtitle.setText("会议将在" + seconds + "s后自动结束？");

		// 每秒刷新一次倒计时文字
		BackgroundTask task = new BackgroundTask() {
			@Override
			public void run() {
				// Each pass sleeps one second, decrements and posts the new text, so starting from
				// 3 the subtitle reads 3, then 2, 1 and 0; an interrupt skips that decrement and
				// the loop sleeps again.
				int second = seconds;
				while (second > 0) {
					try {
						Thread.sleep(1000);
						second -= 1;
						final int i = second;
						handler.post(new Runnable() {
							@Override
							public void run() {
								String content = "会议将在" + i + "s后自动结束？";
								tvSubtitle.setText(content);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ThreadPools.backgroundPool.execute(task);

		if (!CommonUtils.isBlank(yesButton)) {
			tvSure.setText(yesButton);
		}
		// Any tracked dialog is dismissed here without the Activity checks the other replacing
		// variants make.
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		currentDialog = new AlertDialog.Builder(context).create();

		currentDialog.setCancelable(false);
		currentDialog.setCanceledOnTouchOutside(false);

		// type 1 makes the window a system alert window before show(), so the dialog can appear
		// outside the activity; that window type needs the overlay permission.
		if (type == 1) {
			currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		currentDialog.show();

		WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		currentDialog.getWindow().setContentView(layout);
		currentDialog.getWindow().setAttributes(lp);

		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				// The countdown only changes the text; reaching zero neither dismisses the dialog
				// nor calls the callback.
				currentDialog.dismiss();
				callback.sure();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				currentDialog.dismiss();
				callback.cancel();
			}
		});
	}

	/**
	 * 会议选择操作弹窗
	 */
	public static void showMeetingOperateDialog(Context context, final TypeCallback callback, String[][] operateItems) {
		// One row per entry of operateItems, each entry holding the display text at index 0 and a
		// tag at index 1; tapping a row dismisses and passes that tag to callback.onType. A null
		// array returns without showing anything.
		if (operateItems == null)
			return;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.meeting_operate_dialog, null);
		LinearLayout ln_operate = (LinearLayout) layout.findViewById(R.id.ln_operate);
		final LayoutInflater inflater=LayoutInflater.from(context);
		final ArrayList<View> viewList =new ArrayList<View>();
		// Each row is 65 dp high through DensityUtil.dip2px, and one LayoutParams instance is
		// shared by all rows.
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(65));
		for (int i = 0; i < operateItems.length; i++) {
			final String[] suboperate=operateItems[i];
			View viewItemOperate = inflater.inflate(R.layout.item_meeting_operate, null);
			viewItemOperate.setTag(suboperate[1]);
			TextView tv_content=(TextView) viewItemOperate.findViewById(R.id.content_text);
			tv_content.setText(suboperate[0]);
			// Only the first row gets the top background drawable.
			if(i == 0){
				viewItemOperate.setBackgroundResource(R.drawable.bg_meeting_operate_style_top);
			}
			ln_operate.addView(viewItemOperate);
			viewItemOperate.setLayoutParams(slp);
			viewList.add(viewItemOperate);
		}
		
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);
		tvCancel.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);
         // Row listeners are attached after show(); each captures its own row, so getTag returns
         // that row's tag.
         for (final View v : viewList) {
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v1) {
					if (CommonUtils.isDoubleClick())
						return;
					dialog.dismiss();
					callback.onType(v.getTag().toString());
				}
			});
		}
	
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
	}
	
	/**
	 * Result of showMeetingOperateDialog: onType receives the tapped row's tag string.
	 */
	public interface TypeCallback{
		public void onType(String operate);
		public void cancel();
	}
	
	/**
	 * 会议设置麦模式弹窗
	 */
	public static void showMicModeDialog(final Context context, final MeetingActivity context1, final CancelCallback callback) {
		// Microphone settings for the meeting in context1: a toggle between the VMANAGER_LOCK and
		// VSPEAKER_TRACK main video modes, a mute-all row and cancel. The toggle leaves the dialog
		// open; mute-all closes it without calling callback.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.meeting_mic_mode_dialog, null);
		ImageButton bt_minterface_iamge = (ImageButton) layout.findViewById(R.id.bt_minterface_with_sound);
		ImageButton bt_all_the_silence_image = (ImageButton) layout.findViewById(R.id.bt_all_the_silence);
		RelativeLayout rl_all_the_silence = (RelativeLayout) layout.findViewById(R.id.rl_all_the_silence);
		TextView tvCancel = (TextView) layout.findViewById(R.id.cancel_button);
		tvCancel.setTextColor(context.getResources().getColor(R.color.personal_info_dialog_pop_buttons_color));

		final Dialog dialog = new AlertDialog.Builder(context).create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (MainApplication.screenWidth * 0.8);
		dialog.getWindow().setContentView(layout);
		dialog.getWindow().setAttributes(lp);

		// 当前会议设置的主视频模式是否是锁定演讲模式
		MainVideoMode mainVmode = context1.sessionModule.getMainVedioMode();
		// The toggle icon starts from the session's mode when the dialog opens: the close drawable
		// for VMANAGER_LOCK, the open drawable for any other value, null included.
		if (mainVmode != null && mainVmode.equals(MainVideoMode.VMANAGER_LOCK)) {
			bt_minterface_iamge.setBackgroundResource(R.drawable.mine_close);
		} else {
			bt_minterface_iamge.setBackgroundResource(R.drawable.mine_open);
		}

		bt_minterface_iamge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				// 当前会议设置的主视频模式是否是锁定演讲模式
				MainVideoMode mainVmode = context1.sessionModule.getMainVedioMode();
				if (mainVmode != null && mainVmode.equals(MainVideoMode.VMANAGER_LOCK)) {
					context1.sessionModule.setMainVedioMode(MainVideoMode.VSPEAKER_TRACK);
					bt_minterface_iamge.setBackgroundResource(R.drawable.mine_open);
				} else {
					context1.sessionModule.setMainVedioMode(MainVideoMode.VMANAGER_LOCK);
					bt_minterface_iamge.setBackgroundResource(R.drawable.mine_close);
				}
			}
		});

		rl_all_the_silence.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				// closeAllMic runs before the dialog closes, and callback is not notified.
				context1.audioModule.closeAllMic();
				dialog.dismiss();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isDoubleClick())
					return;
				dialog.dismiss();
				callback.cancel();
			}
		});
		
	}
}
