package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span for expressions. Given a drawable (an animated GifDrawable) it always hands out that
 * same drawable, so the text view can find the span by the drawable that asks to be redrawn.
 */
public class GifImageSpan extends ImageSpan {

	public GifImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public GifImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public GifImageSpan(Drawable d) {
		super(d);
	}
}
