package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Span that draws a bitmap (the "@name" chip) in place of its text, with the given vertical
 * alignment (DynamicDrawableSpan.ALIGN_BOTTOM or ALIGN_BASELINE).
 */
public class DynamicBitmapSpan extends DynamicDrawableSpan {

	private final Drawable drawable;

	public DynamicBitmapSpan(Context context, int verticalAlignment, Bitmap bitmap) {
		super(verticalAlignment);
		drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}
}
