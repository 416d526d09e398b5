/*
 * ImageView that, when neither dimension is EXACTLY, picks its size from the drawable's aspect
 * ratio between the suggested minimum size and the maximums recorded by setMaxWidth and
 * setMaxHeight. Square images, and portrait or landscape images inside the allowed ratio range,
 * keep their ratio within those bounds. Ratios outside the range fall back to the minimum width or
 * height. mMaxWidth and mMaxHeight start at 0, so both setters must be called before measuring for
 * the result to be sensible.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeImageView extends ImageView {
	private int mMaxWidth; // 最大宽
	private int mMaxHeight;// 最大高

	public ResizeImageView(Context context) {
		super(context);
	}

	public ResizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		mMaxWidth = maxWidth;
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		mMaxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super runs first so that the early returns keep ImageView's own measurement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();

		if (null == drawable) {
			return;
		}
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		if (modeWidth == MeasureSpec.EXACTLY || modeHeight == MeasureSpec.EXACTLY) {
			return;
		}
		// Start from the recorded maximums, shrunk further where the parent sets an AT_MOST limit;
		// for UNSPECIFIED the maximums are used as they are.
		int width = mMaxWidth;
		int height = mMaxHeight;
		if (modeWidth == MeasureSpec.AT_MOST) {
			width = Math.min(MeasureSpec.getSize(widthMeasureSpec), width);
		}

		if (modeHeight == MeasureSpec.AT_MOST) {
			height = Math.min(MeasureSpec.getSize(heightMeasureSpec), height);
		}

		int iw = drawable.getIntrinsicWidth();
		int ih = drawable.getIntrinsicHeight();
		float actuallyRatio = iw * 1.0f / ih;
		// maxRatio is the narrowest accepted ratio (min width / max height) and minRatio the
		// widest (max width / min height); with min 100x100 and max 400x400 they are 0.25 and 4.
		float maxRatio = getSuggestedMinimumWidth() * 1.0f / mMaxHeight;
		float minRatio = mMaxWidth * 1.0f / getSuggestedMinimumHeight();

		if (actuallyRatio == 1.0f) { // （1）1:1的图片（宽高比例为1）
			width = Math.min(Math.max(getSuggestedMinimumWidth(), iw), width);
			height = width;
		} else if (actuallyRatio > maxRatio && actuallyRatio < 1.0f) {// （2）小于1的竖图，（宽/高）为其中的一个值
			width = Math.min(Math.max(getSuggestedMinimumWidth(), iw), width);
			int scaledHeight = (int) (width * (float) ih / iw);
			if (scaledHeight > height) {
				width = (int) (height * (float) iw / ih);
			} else {
				height = scaledHeight;
			}
		} else if (actuallyRatio > 1.0f && actuallyRatio < minRatio) {// （3）大于1的横图，（宽/高）为其中的一个值
			height = Math.min(Math.max(getSuggestedMinimumHeight(), ih), height);
			int scaledWidth = (int) (height * (float) iw / ih);
			if (scaledWidth > width) {
				height = (int) (width * (float) ih / iw);
			} else {
				width = scaledWidth;
			}
		} else if (actuallyRatio > minRatio) { // （4）高度为最低值
			height = getSuggestedMinimumHeight();
		} else if (actuallyRatio < maxRatio) { // （5）宽度为最低值
			width = getSuggestedMinimumWidth();
		}
		setMeasuredDimension(width, height);
	}
}
