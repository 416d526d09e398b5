/*
 * Computes MD5 digests and renders them as hex text. md5sumFile streams a file through the digest
 * in 1 KB chunks and returns lowercase hex. md5sumStr hashes the UTF-8 bytes of a string and
 * returns uppercase hex. Both print the exception and return null on any failure, and both use
 * toHexString as the shared formatter.
 */
package com.alverio.torvodex.protocol.File.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',  
        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };  
	   /* 
     * 转换十六进制编码 
     */  
    public static  String toHexString(byte[] b) {  
    	StringBuilder sb = new StringBuilder(b.length * 2);  
        for (int i = 0; i < b.length; i++) {  
            // Masking before shifting keeps the index in 0..15 despite Java's signed bytes. For
            // 0xFF (-1) the high nibble gives 15, so 'F', and the low nibble also gives 'F'. The
            // output is always exactly twice the input length.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);  
            sb.append(HEX_DIGITS[b[i] & 0x0f]);  
        }  
        return sb.toString();  
    } 
	
/** 
 * 获取文件的md5 
 * @param filename 
 * @return 小写十六进制md5，出错时为null 
 */  
public static String md5sumFile(String filename) {  
    InputStream fis;  
    byte[] buffer = new byte[1024];  
    int numRead = 0;  
    MessageDigest md5;   
    try {  
        fis = new FileInputStream(filename);  
        md5 = MessageDigest.getInstance("MD5");  
        // At end of stream read returns -1, which stops the loop. Only the numRead bytes actually
        // filled in are fed to the digest.
        while ((numRead = fis.read(buffer)) > 0) {  
            md5.update(buffer, 0, numRead);  
        }  
        fis.close();  
      return toHexString(md5.digest()).toLowerCase();  
    } catch (Exception e) {  
        e.printStackTrace();  
        return null;  
    }  
}
/** 
 * 获取String 字符串的md5 
 * @param str 
 * @return 大写十六进制md5，出错时为null 
 */  
public static String md5sumStr(String str){  
    MessageDigest md5;  
    try {  
        md5 = MessageDigest.getInstance("MD5");  
        md5.update(str.getBytes("UTF-8"));  
        return toHexString(md5.digest());  
    } catch (Exception e) {  
        e.printStackTrace();  
        return null;  
    }  
}

 /**
  * 小于toLow的字节前补"0"后转十六进制
  * @param sourceStr 
  * @return 十六进制md5，出错时为空串 
  */  
  private static String MD5(String sourceStr,int toLow) {  
      String result = "";  
      try {  
          MessageDigest md = MessageDigest.getInstance("MD5");  
          md.update(sourceStr.getBytes());  
          byte b[] = md.digest();  
          int i;  
          StringBuffer buf = new StringBuffer("");  
          for (int offset = 0; offset < b.length; offset++) {  
              // Bytes are signed, so negative values are shifted into 0..255. Integer.toHexString
              // drops leading zeros, and the toLow check puts them back: with toLow 16, byte 0x0A
              // becomes 10 and is written as "0a".
              i = b[offset];  
              if (i < 0)  
                  i += 256;  
              if (i < toLow)  
                  buf.append("0");  
              buf.append(Integer.toHexString(i));  
          }  
          result = buf.toString();   
          
      } catch (NoSuchAlgorithmException e) {  
          System.out.println(e);  
      }  
      return result;  
  }  
    
}
