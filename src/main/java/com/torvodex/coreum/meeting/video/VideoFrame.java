/*
 * Holds one video frame that VideoManager.getVideoFrame fills in; getBuffer allocates the data
 * array. isValid checks only dataLength and ignores data.
 */
package com.torvodex.coreum.meeting.video;

/**
 * 预览画面信息组
 *
 */
public class VideoFrame {

    public static final int CUM_VEDIO_SD = 0;      //视频清晰度低
    public static final int CUM_VEDIO_HD = 1;     //视频清晰度高
    public static final int CUM_VEDIO_UD = 2;      //视频清晰度超高
    public static final int CUM_VEDIO_NULL = -1;      //关闭视频帧为空类型

    public byte[] data;               //图像数据
    
    private int camShowNo = 0;    	  //应答序号
    private int fmt = 0;      //当前图像的原始格式
    public int w = 0;          //返回图像的宽度
    public int h = 0;          //返回图像的高度
    public int definition = 0;    //当前图像的分辨率标识，该值对应于VideoManager的VSIZE_*
    public int dataLength = 0;  //图像数据长度    
    public long systime = 0;
    
    public VideoFrame() {
        super();
    }
    
    public boolean isValid() {
    	if (dataLength > 0) 
    		return true;
    	return false;
    }

    /**
     * Resets the metadata but not data or systime, so the old array stays referenced; isValid
     * returns false afterwards.
     */
    public void clear() {
    	camShowNo = 0;
    	fmt = 0;
    	w = 0;
    	h = 0;
    	definition = 0;
    	dataLength = 0;
    }
    
    /**
     * Allocates a new zeroed array on every call and replaces any earlier buffer; a negative
     * length throws NegativeArraySizeException.
     */
    public byte[] getBuffer(int nBufferLen) {
    	data = new byte[nBufferLen];
    	return data;
    }

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
