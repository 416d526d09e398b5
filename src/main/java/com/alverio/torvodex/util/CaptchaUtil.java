/*
 * One shared instance keeps a single Random, so every call draws a new layout of colours, slants,
 * heights and lines on a 240 by 80 bitmap.
 */
package com.alverio.torvodex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: draws the code the server sent as a picture, each character at its own height and
 * slant, with a few lines across it. No code (null) gives the empty picture.
 */
public class CaptchaUtil {

    private static final int WIDTH = 240;
    private static final int HEIGHT = 80;
    private static final int LINES = 4;

    private static final CaptchaUtil instance = new CaptchaUtil();
    private final Random random = new Random();

    public static CaptchaUtil getInstance() {
        return instance;
    }

    public Bitmap createCaptchaBitmap(String captcha) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(240, 240, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        String code = captcha == null ? "" : captcha;
        // Characters are spaced evenly over the width divided by the length plus one. For example,
        // four characters give a step of 48, so they start at x = 24, 72, 120 and 168. An empty
        // code gives step 0 and the loop draws nothing.
        float step = code.length() == 0 ? 0 : (float) WIDTH / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Slant falls in [-0.5, 0.5).
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // The baseline sits between 48 and 67 because 0.6 times 80 is 48 and nextInt(20) adds
            // 0 to 19.
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), HEIGHT * 0.6f + random.nextInt(HEIGHT / 4), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }
}
