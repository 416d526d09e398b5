/*
 * Converts a bitmap once into a grayscale byte array, which ZXing reads row by row or whole for
 * barcode decoding.
 */
package com.alverio.torvodex.barcode.source;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width * height;
		int[] pixels = new int[size];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[size];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				int pixel = pixels[offset + x];
				int r = pixel>>16&0xff;
				int g = pixel>>8&0xff;
				int b = pixel&0xff;
				if(r == g && g == b){
					luminances[offset + x] = (byte) r;
				}else{
					// Non-gray pixels use (r + 2g + b) / 4; for example 200, 100, 40 gives 440 >>
					// 2 = 110. Alpha is ignored.
					luminances[offset + x] = (byte) ((r+g+g+b)>>2);
				}
			}
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// Reuses the caller's buffer when it holds at least one row, and otherwise allocates a new
		// one.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// Returns the internal array itself, so writes to it change this source.
		return luminances;
	}
}
