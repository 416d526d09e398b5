/*
 * Shows a fixed-size popup menu of account entries. It inflates the account layout and sizes
 * itself from MainApplication.scaleFactor. Clicks on its four rows go to one listener that the
 * caller supplies. An unpaid-count badge is styled at construction, then hidden or shown with a
 * count through the two public methods.
 */
package com.alverio.torvodex.view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;

public class AccountPopWindow extends PopupWindow {

	private TextView waitingPayAmount;

	public AccountPopWindow(Context context, View.OnClickListener accountClickListener) {
		super(context);
		// A background must be set for outside touches to dismiss a PopupWindow on older Android
		// releases.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View contentView = inflater.inflate(R.layout.pop_window_account, null);
		setContentView(contentView);
		
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		// The base sizes are scaled by the app-wide factor and truncated, so a scaleFactor of 1.5
		// gives a width of 220 and a height of 250.
		setWidth((int)(147.33 * MainApplication.scaleFactor));
		setHeight((int)(166.67 * MainApplication.scaleFactor));
		
		RelativeLayout myOrder = (RelativeLayout) contentView.findViewById(R.id.rl_pop_window_my_order);
		RelativeLayout callList = (RelativeLayout) contentView.findViewById(R.id.rl_pop_window_call_list);
		RelativeLayout smsList = (RelativeLayout) contentView.findViewById(R.id.rl_pop_window_sms_list);
		RelativeLayout invoiceList = (RelativeLayout) contentView.findViewById(R.id.rl_pop_window_invoice_list);

		// All four rows share one listener, so it has to tell them apart by view id.
		myOrder.setOnClickListener(accountClickListener);
		callList.setOnClickListener(accountClickListener);
		smsList.setOnClickListener(accountClickListener);
		invoiceList.setOnClickListener(accountClickListener);
		
		waitingPayAmount = (TextView) contentView.findViewById(R.id.tv_waiting_pay_amount);
		int paddingButtom = waitingPayAmount.getPaddingBottom();
		int paddingTop = waitingPayAmount.getPaddingTop();
		int paddingRight = waitingPayAmount.getPaddingRight();
		waitingPayAmount.setPadding(waitingPayAmount.getPaddingLeft(), paddingTop, paddingRight, paddingButtom);
		waitingPayAmount.setBackgroundResource(R.drawable.account_not_pay_order);

		View branchLine = contentView.findViewById(R.id.view_branchline);
		branchLine.setVisibility(View.VISIBLE);
	}

	public void hideWaitingPayAmount(){
		waitingPayAmount.setVisibility(View.GONE);
	}

	public void showWaitingPayAmount( int amount){
		// The count sits between spaces in the badge text, and the badge is made visible even if
		// it was hidden before.
		waitingPayAmount.setText(" 未支付"+ amount +" ");
		waitingPayAmount.setVisibility(View.VISIBLE);
	}
}
