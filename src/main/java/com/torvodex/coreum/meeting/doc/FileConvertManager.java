package com.torvodex.coreum.meeting.doc;

import java.util.HashMap;

/**
 * State codes are not in declaration order: uploading is 0, pending 1, converting 2.
 */
public class FileConvertManager {
    public static int CS_PENDING    = 1;
    public static int CS_UPLOADING  = 0;
    public static int CS_CONVERTING = 2;

    /**
     * 是否正在转码。
     * @return true正在转：不应该执行添加文件等操作
     */
    public static native boolean isConverting();

    /** 转码中止*/
    public static native void cancelConvert();

    /**
     * 转换文件
     *
     * @param filePath path and name
     * @param options  convert options
     */
    public static native void convertFile(final String filePath, HashMap<String, String> options);

    /**
     * The listener receives local errors, state changes, success and server errors.
     */
    public static native void setListener(IFileConvertListener listener);
}
