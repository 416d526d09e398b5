package com.alverio.torvodex.view.view;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.TextWatcher;

/**
 * Keeps animated expression spans drawing into their view: when a GifImageSpan is added or set
 * again, its drawable's callback is pointed at the view; when it is removed, the callback is
 * cleared so the old drawable stops invalidating the view.
 */
public class GifSpanChangeWatcher implements SpanWatcher, TextWatcher {

	private final Drawable.Callback drawableCallback;

	public GifSpanChangeWatcher(Drawable.Callback drawableCallback) {
		this.drawableCallback = drawableCallback;
	}

	@Override
	public void onSpanAdded(Spannable text, Object what, int start, int end) {
		if (what instanceof GifImageSpan) {
			((GifImageSpan) what).getDrawable().setCallback(drawableCallback);
		}
	}

	@Override
	public void onSpanRemoved(Spannable text, Object what, int start, int end) {
		if (what instanceof GifImageSpan) {
			((GifImageSpan) what).getDrawable().setCallback(null);
		}
	}

	@Override
	public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
		if (what instanceof GifImageSpan) {
			((GifImageSpan) what).getDrawable().setCallback(drawableCallback);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		GifImageSpan[] spans = s.getSpans(0, s.length(), GifImageSpan.class);
		for (GifImageSpan span : spans) {
			span.getDrawable().setCallback(drawableCallback);
		}
	}
}
