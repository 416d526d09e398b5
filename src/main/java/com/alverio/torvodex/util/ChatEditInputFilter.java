package com.alverio.torvodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * 聊天输入中的@成员: draws a mention ("@name ") as one picture in the text view's font, size and
 * colour, so that it can stand in the text as a single span.
 */
public class ChatEditInputFilter {

    private final Context context;

    public ChatEditInputFilter(Context context) {
        this.context = context;
    }

    public Bitmap createTextBitmap(String text, TextView textView) {
        Paint paint = new Paint(textView.getPaint());
        paint.setColor(textView.getCurrentTextColor());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
