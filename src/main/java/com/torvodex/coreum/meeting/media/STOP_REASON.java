/*
 * Reason codes 0 to 5 given as nReason to IMediaListener.onMediaStop: 0 is a normal stop, 1 is the
 * end of playback, and 2 to 5 are error cases.
 */
package com.torvodex.coreum.meeting.media;

public class STOP_REASON {
    public static final int MEDIA_CLOSE         = 0;		//正常停止
    public static final int MEDIA_FINI          = 1;		//点播结束
    public static final int MEDIA_FILEOPEN_ERR  = 2;		//打开文件失败
    public static final int MEDIA_FORMAT_ERR    = 3;	//格式错误
    public static final int MEDIA_UNSUPPORT     = 4;	//不支持的格式
    public static final int MEDIA_EXCEPTION     = 5;	//异常
}
