/*
 * Writes a usable copy of an image into the image_files cache directory. Files over 500 KB are
 * decoded, scaled by scaleBitmap and re-encoded as JPEG at quality 75; smaller files are copied
 * byte for byte. Decoding first tries the whole file, and on OutOfMemoryError falls back to
 * decodeSampled, which measures the image, picks a sample size with calculateSampleSize and
 * doubles it until decoding fits.
 */
package com.alverio.torvodex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class ImageFileUtil {

    /**
     * 图片压缩。
     * 输入文件路径，处理后输出图片文件。
     * */
    public static File compressImage(Context c, String originPath) throws IOException, OutOfMemoryError {
        File cacheDir = new File(CommonUtils.getStarDir("/image_files/"));
        cacheDir.mkdirs();
        
        // 首先尝试直接按照文件操作bitmap
        Bitmap originBitmap = null;
        try {
            originBitmap = BitmapFactory.decodeFile(originPath);
        } catch (OutOfMemoryError e) {// 捕获内存溢出异常
            // Fallback decode aims near 1280x800 when the full-size decode runs out of memory.
            originBitmap = decodeSampled(1280, 800, originPath);
        }
        
        // Output name is the source base name, between the last slash and the last dot, plus .jpg;
        // on a clash the current time in milliseconds is appended, and a path with no dot makes
        // substring throw.
        File result = new File(cacheDir.getAbsolutePath() + "/"
                + originPath.substring(originPath.lastIndexOf("/") + 1, originPath.lastIndexOf(".")) + ".jpg");
        if (result.exists()) {
            result = new File(cacheDir.getAbsolutePath() + "/"
                    + originPath.substring(originPath.lastIndexOf("/") + 1, originPath.lastIndexOf(".")) + System.currentTimeMillis() + ".jpg");
        }
        File originFile = new File(originPath);
        // Integer division gives whole kilobytes, so a 512,999-byte file counts as 500 KB and is
        // copied, not recompressed.
        if (originFile.length() / 1024 > 500) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
             options.inJustDecodeBounds = true;
             Bitmap bitmap = scaleBitmap(originBitmap);
            FileOutputStream outputStream = new FileOutputStream(result);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            boolean compressed = false;
            try {
                // A null bitmap from a failed decode counts as a failed compression, so the
                // partial output file is deleted and an IOException is thrown.
                compressed = bitmap != null && bitmap.compress(format, 75, outputStream);
                if (compressed) {
                    outputStream.flush();
                }
            } finally {
                outputStream.close();
            }
            if (!compressed) {
                result.delete();
                throw new IOException("Image compression failed: " + originPath);
            }
        }else{
            // The copy keeps the original name and extension and overwrites any existing file of
            // that name, unlike the JPEG branch.
            result = new File(cacheDir.getAbsolutePath() + "/"
                    + originPath.substring(originPath.lastIndexOf("/"))); 
            FileOutputStream  outputStream = new FileOutputStream(result);
            if (originFile.exists()) {
                InputStream  inStream  =  new  FileInputStream(originFile);
                byte[] data = new byte[1024];
                int bytesum = 0;
                int byteread = 0;
                while ((byteread = inStream.read(data)) != -1) {
                    bytesum += byteread;
                    System.out.println(bytesum);
                    outputStream.write(data, 0, byteread);
                }
                inStream.close();
            }
            outputStream.close();
        }
        return result;
    }

    /**
     * Keeps aspect ratio with integer math: 3000x2000 becomes 1280 wide and 2000*1280/3000 = 853
     * high, 1000x600 becomes 800x480, and longer sides of 800 or less keep their size but still go
     * through createScaledBitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) return bitmap;
        int hight = bitmap.getHeight();
        int width = bitmap.getWidth();
        // 高度为大
        int orientation = hight > width ? 1 : 2;
        // 比例最大值
        int size = orientation == 1 ? hight : width;
        // 按照800 * 1280分， 裁剪大于1280
        if (size > 1280) {
            if (orientation == 1) {
                width = width * 1280 / hight;
                hight = 1280;
            } else {
                hight = hight * 1280 / width;
                width = 1280;
            }
        } else if (size <= 1280 && size > 800) {
            if (orientation == 1) {
                width = width * 800 / hight;
                hight = 800;
            } else {
                hight = hight * 800 / width;
                width = 800;
            }
        }// 比例小于800保持原有
        return Bitmap.createScaledBitmap(bitmap, width, hight, true);
    }
    
    private static Bitmap decodeSampled(int width, int height, String path) {
        boolean suc = false;
        Bitmap bitmap = null;  
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 先测量bitmap大小
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, width, height); // 得到比例
        int bitmapW = options.outWidth / options.inSampleSize; // 裁剪后的宽
        int bitmapH = options.outHeight / options.inSampleSize; // 高
        options.inJustDecodeBounds = false;
        do{
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
                // The check uses sizes estimated from the first sample size, so later doublings
                // after an OutOfMemoryError do not change it.
                if ((bitmapW > width || bitmapH > width)) {
                    bitmap = scaleBitmap(bitmap);
                }
                suc = true;
            } catch (OutOfMemoryError e) {// 捕获内存溢出异常
                // Each memory failure doubles the sample size and retries; the loop ends only when
                // decoding and scaling finish without OutOfMemoryError.
                options.inSampleSize *= 2;
            }
        }while(!suc);
        return  bitmap;
    }

    /**
     * Crops from the top-left corner, swapping width and height for portrait sources, so the
     * requested size must fit inside the bitmap.
     */
    private static Bitmap cropBitmap(BitmapFactory.Options options, Bitmap bitmap, int width, int height) {
        if (options.outWidth > options.outHeight) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        } else {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, width);
        }
        return bitmap;
    }
    
    /**
     * Takes the larger rounded ratio of source to requested size, or 1 when both fit: a 4000-wide,
     * 3000-high source gives round(3000/800)=4 and round(4000/1280)=3, so 4; the result need not
     * be a power of two.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int widthRatio = Math.round((float) height / (float) reqHeight);
            final int heightRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最大的比率作为inSampleSize的值
            inSampleSize = widthRatio >= heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
}
