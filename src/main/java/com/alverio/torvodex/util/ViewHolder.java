/*
 * Holds public view references for one row: title, subtitle, container, notice text and input
 * field.
 */
package com.alverio.torvodex.util;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolder {
	
	public TextView titleView;  
	public TextView subtitleView;  
	public LinearLayout container;
	public TextView noticeView;
	public EditText inputEdit;
}
