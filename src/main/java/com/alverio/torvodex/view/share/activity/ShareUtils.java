/*
 * Downloads an image from a URL and decodes it as a Bitmap, downsampled by comparing the image
 * height with a requested size. The raw bytes are buffered in memory first, so the bounds can be
 * read before the real decode.
 */
package com.alverio.torvodex.view.share.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtils {
	 /**
	  * Returns null for a null path, a malformed URL, a failure before any bytes are buffered,
	  * undecodable bytes or an OutOfMemoryError.
	  */
	 public static Bitmap loadImageFromUrl(String path, int size)  
	    {  
	        URL url;
	        Bitmap bitmap;
	        InputStream is = null; 
	        // Fixed 1024-byte chunk that each read fills before it is copied into baos.
	        byte[] raw = new byte[1024];
	        if(path == null){
	        	return null;
	        }
	        ByteArrayOutputStream baos = null;
	            try
	            {  
	                url = new URL(path);  
	                try
	                {  
	                    is = (InputStream) url.getContent();  
	                    BufferedInputStream bis = new BufferedInputStream(is, 4096);    
	                    baos = new ByteArrayOutputStream();    
	                    int len = -1;  
	                     
	                    
	                    while(( len = bis.read(raw)) != -1) 
	                      {    
	                    baos.write(raw, 0, len);    
	                      } 
	                    // Closing bis also closes is; the finally block closes is again, which it
	                    // tolerates.
	                    baos.close();  
	                    bis.close();  
	                }  
	                catch (IOException e)   
	                {  
	                    e.printStackTrace();  
	                }  
	                finally
	                {
	                    if (is != null) {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
	                  
	            }  
	            catch (MalformedURLException e)  
	            {  
	                bitmap = null;  
	                e.printStackTrace();  
	                return bitmap;
	            }  
	            // whatever was read before a read error is still decoded
	            if (baos == null) {
	            	return null;
	            }
	            byte[] bytes = baos.toByteArray();
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	            // First pass reads only the dimensions. If the bytes are not an image, outHeight
	            // stays negative, sampleSize ends at 1 and the second decode returns null.
	            opts.inJustDecodeBounds = true;
	            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	            opts.inJustDecodeBounds = false;
	            // Height over size, truncated and then clamped to 1..3. With outHeight 1000 and
	            // size 300, 3.33 becomes 3. With size 600 it becomes 1. With size 2000, 0 is
	            // raised to 1. With outHeight 4000 and size 100, 40 is capped at 3. With size 0
	            // the float division gives Infinity, so the result is 3. The decoder rounds
	            // inSampleSize down to a power of two, so 3 samples like 2.
	            int sampleSize = (int) (opts.outHeight / ((float) size));
	            if (sampleSize <= 0) {
	            	sampleSize = 1;
	            } else if (sampleSize > 3) {
	            	sampleSize = 3;
	            }

	            opts.inSampleSize = sampleSize;
	            try {
	            	bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	            } catch (OutOfMemoryError e) {
	            	// Requests a collection and gives up with null instead of retrying at a larger
	            	// sample size.
	            	System.gc();
	            	return null;
	            }
	            return bitmap;
	        } 
}
