/*
 * Image span that centres its drawable vertically on the middle of the text line instead of using
 * the base span's placement.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class ExtraGifImageSpan extends GifImageSpan {

    public ExtraGifImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public ExtraGifImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public ExtraGifImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The line middle is the average of y plus ascent and y plus descent, minus half the
        // drawable height; y 100, ascent -30, descent 8 and bounds bottom 28 give 89 minus 14, so
        // 75.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
