/*
 * Each frame works out the ring sizes from the wall clock, so the view keeps no animation state
 * and needs no start call. It schedules its own redraw about every 40 ms.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waiting animation of the phone-call screen: rings grow from the centre and fade out.
 */
public class RippleIntroView extends View {

	private static final int RINGS = 3;
	private static final long PERIOD_MS = 2000;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RippleIntroView(Context context) {
		super(context);
	}

	public RippleIntroView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleIntroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float max = Math.min(getWidth(), getHeight()) / 2f;
		long now = System.currentTimeMillis();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		for (int i = 0; i < RINGS; i++) {
			// The rings are a third of the period apart. With now % 2000 = 500, ring 0 has phase
			// 0.25, ring 1 (500 + 666) / 2000 ≈ 0.58 and ring 2 1833 / 2000 ≈ 0.92. The radius
			// grows with the phase while alpha falls from 255 toward 0.
			float phase = ((now + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
			paint.setColor(Color.argb((int) (255 * (1 - phase)), 255, 255, 255));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, paint);
		}
		// While the view is not visible, the redraw loop stops; the next draw starts it again.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
