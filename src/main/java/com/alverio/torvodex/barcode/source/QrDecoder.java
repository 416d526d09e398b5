/*
 * Wraps the bitmap in a luminance source, binarizes it with HybridBinarizer and runs zxing's
 * QRCodeReader over the result. A null bitmap or any exception thrown while decoding gives null,
 * so callers only need a null check.
 */
package com.alverio.torvodex.barcode.source;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码识别: reads the QR code in a picture with zxing; null when the picture holds none.
 */
public class QrDecoder {

    public static Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Each call builds fresh hints: the payload is read as UTF-8, and TRY_HARDER trades speed
        // for a more thorough search of the image.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
