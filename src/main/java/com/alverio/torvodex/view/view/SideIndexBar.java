package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index (A-Z, then #) beside a contact list. Touching or sliding over it reports
 * the letter under the finger once per change, and shows it in the given TextView until the finger
 * lifts.
 */
public class SideIndexBar extends View {

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnLetterChangedListener onLetterChangedListener;
	private TextView textView;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideIndexBar(Context context) {
		super(context);
	}

	public SideIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
		this.onLetterChangedListener = onLetterChangedListener;
	}

	/** Index of the letter at height y of a bar that is height pixels tall, kept within the letters. */
	static int letterIndex(float y, int height) {
		if (height <= 0) {
			return 0;
		}
		int index = (int) (y / height * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight(), width = getWidth();
		float cell = (float) height / LETTERS.length;
		paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(LETTERS[i], width / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = letterIndex(event.getY(), getHeight());
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
				invalidate();
				break;
			default:
				if (index != choose) {
					choose = index;
					if (onLetterChangedListener != null) {
						onLetterChangedListener.onLetterChanged(LETTERS[index]);
					}
					if (textView != null) {
						textView.setText(LETTERS[index]);
						textView.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
		}
		return true;
	}
}
