/*
 * A plain Dialog subclass whose show simply defers to Dialog.show.
 */
package com.alverio.torvodex.util;

import android.app.Dialog;
import android.content.Context;

public class SlideCustomDialog extends Dialog {

	private String title = "";
	private String message = "";

	public SlideCustomDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}

}
