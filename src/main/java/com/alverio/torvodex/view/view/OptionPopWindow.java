/*
 * Builds a popup menu of common actions from pop_window_option, sized by
 * MainApplication.scaleFactor and dismissed by touches outside it. Both constructors wire every
 * option row to the one click listener passed in, so that listener must tell rows apart by view
 * id. The two-argument form shows the full menu; the three-argument form hides most rows and
 * dividers and uses a shorter height. Each also loads the current member's organisation
 * memberships into allOrgMembersSelf.
 */
package com.alverio.torvodex.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用操作弹出框
 */

public class OptionPopWindow extends PopupWindow {

	/**
	 * Filled from OrgMemberDaoImp by the constructor; stays empty if the lookup throws
	 * UnloginException or AccountException.
	 */
	private List<OrgMember> allOrgMembersSelf = new ArrayList<OrgMember>();
	private Boolean isCanCreateNotice = false;

	public OptionPopWindow(Context context, View.OnClickListener onClickListener) {
		super(context);
		// A background drawable is needed for setOutsideTouchable and the back key to dismiss a
		// PopupWindow on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		// The cast requires an Activity as context; any other Context throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_window_option, null);
		setContentView(view);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// MainApplication.currentOrgMember must be set before building the popup, since getJid is
		// called on it and only the two checked exceptions are caught and logged.
		try {
			allOrgMembersSelf = OrgMemberDaoImp.getInstance(context)
					.getOrgMembsByJid(MainApplication.currentOrgMember.getJid());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		// Sizes scale design units by scaleFactor; with a factor of 1.5, width is (int)220.995 =
		// 220 and height is (int)(430.5 + 7) = 437.
		this.setWidth((int)(147.33*MainApplication.scaleFactor));
		this.setHeight((int)(287.0f*MainApplication.scaleFactor+7));
		// 标记事件监听
		RelativeLayout rl_createGroup = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_group);
		rl_createGroup.setOnClickListener(onClickListener);

		RelativeLayout rl_createNotice = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_notice);
		rl_createNotice.setOnClickListener(onClickListener);

		RelativeLayout rl_createCircle = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_working_circle);
		rl_createCircle.setOnClickListener(onClickListener);

		RelativeLayout rl_addContacts = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_add_contacts);
		rl_addContacts.setOnClickListener(onClickListener);
		
		RelativeLayout rl_addOrg = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_add_org);
		rl_addOrg.setOnClickListener(onClickListener);
		
		RelativeLayout rl_scanQR = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_scan_qr);
		rl_scanQR.setOnClickListener(onClickListener);

		RelativeLayout rl_umail_call = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_umai_call);
		rl_umail_call.setOnClickListener(onClickListener);

		RelativeLayout rl_video_call = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_video_call);
		rl_video_call.setOnClickListener(onClickListener);

		RelativeLayout rl_chat_muti_room = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_multi_room);
		rl_chat_muti_room.setOnClickListener(onClickListener);
		
		// 创建班级
		view.findViewById(R.id.view_branchline);
		RelativeLayout createClass = (RelativeLayout) view
						.findViewById(R.id.rl_pop_window_option_create_class);
		createClass.setOnClickListener(onClickListener);
		
		// 创建学科号
		RelativeLayout createMoos = (RelativeLayout) view.findViewById(R.id.rl_pop_window_option_create_moos);
		createMoos.setOnClickListener(onClickListener);

	}

	/**
	 * Reduced menu: of the option rows, only add-contacts, umai_call and create-class stay
	 * visible.
	 */
	public OptionPopWindow(Context context, View.OnClickListener onClickListener, String type) {
		super(context);
		setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_window_option, null);
		setContentView(view);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		try {
			allOrgMembersSelf = OrgMemberDaoImp.getInstance(context)
					.getOrgMembsByJid(MainApplication.currentOrgMember.getJid());
		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
		
		this.setWidth((int)(147.33*MainApplication.scaleFactor));
		// Same width as the full menu, with a shorter height; with a factor of 2, height is
		// (int)(164 + 5) = 169.
		this.setHeight((int)(82.0f*MainApplication.scaleFactor+5));
		// 标记事件监听
		RelativeLayout rl_createGroup = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_group);
		View view_createGroup = view.findViewById(R.id.view_branchline);
		// Hidden rows keep their click listener, but GONE views take no space and get no touches,
		// so it never fires for them.
		view_createGroup.setVisibility(View.GONE);
		rl_createGroup.setVisibility(View.GONE);
		rl_createGroup.setOnClickListener(onClickListener);

		//创建公告
		RelativeLayout rl_createNotice = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_notice);
		View view_createNotice = view.findViewById(R.id.view_branchline1);
		view_createNotice.setVisibility(View.GONE);
		rl_createNotice.setVisibility(View.GONE);
		rl_createNotice.setOnClickListener(onClickListener);

		//创建工作圈
		RelativeLayout rl_createCircle = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_working_circle);
		View view_workcircle = view.findViewById(R.id.view_branchline2);
		view_workcircle.setVisibility(View.GONE);
		rl_createCircle.setOnClickListener(onClickListener);
		rl_createCircle.setVisibility(View.GONE);
		
		RelativeLayout rl_addContacts = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_add_contacts);
		rl_addContacts.setOnClickListener(onClickListener);
		
		RelativeLayout rl_addOrg = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_add_org);
		rl_addOrg.setVisibility(View.GONE);
		rl_addOrg.setOnClickListener(onClickListener);
		
		RelativeLayout rl_scanQR = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_scan_qr);
		View view_scanqr = view.findViewById(R.id.view_branchline5);
		view_scanqr.setVisibility(View.GONE);
		rl_scanQR.setOnClickListener(onClickListener);

		RelativeLayout rl_umail_call = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_umai_call);
		rl_scanQR.setVisibility(View.GONE);
		rl_umail_call.setOnClickListener(onClickListener);

		RelativeLayout rl_video_call = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_video_call);
		View view_videocall = view.findViewById(R.id.view_branchline6);
		view_videocall.setVisibility(View.GONE);
		rl_video_call.setOnClickListener(onClickListener);
		rl_video_call.setVisibility(View.GONE);

		RelativeLayout rl_chat_muti_room = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_multi_room);
		rl_chat_muti_room.setOnClickListener(onClickListener);
		rl_chat_muti_room.setVisibility(View.GONE);

		// These two dividers are hidden only in this variant; the full menu leaves them as laid
		// out.
		View view_branchline7 = view.findViewById(R.id.view_branchline7);
		view_branchline7.setVisibility(View.GONE);
		View view_branchline8 = view.findViewById(R.id.view_branchline8);
		view_branchline8.setVisibility(View.GONE);
		//创建班级功能
		view.findViewById(R.id.view_branchline);
		RelativeLayout  createClass = (RelativeLayout) view
				.findViewById(R.id.rl_pop_window_option_create_class);
		createClass.setOnClickListener(onClickListener);

		RelativeLayout  createMoos = (RelativeLayout) view.findViewById(R.id.rl_pop_window_option_create_moos);
		createMoos.setOnClickListener(onClickListener);
		createMoos.setVisibility(View.GONE);
	}

}
