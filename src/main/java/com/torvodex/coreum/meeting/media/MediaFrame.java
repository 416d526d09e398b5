/*
 * Mutable video frame holder passed to MediaManager.getMediaFrame: a format code, width, height,
 * pixel bytes and a position.
 */
package com.torvodex.coreum.meeting.media;

public class MediaFrame {
    public int format;              //y420 argb565dl Rgb565D
    public int w;              //帧宽度
    public int h;              //帧高度
    public byte[] data;              //帧数据
    public int position;

    public MediaFrame() {
        format = 0;
        w = 0;
        h = 0;
        position = 0;
        data = null;
    }

    /**
     * Replaces data with a new zero-filled array of exactly size bytes on every call, so an array
     * obtained earlier is no longer the frame's buffer; a negative size throws
     * NegativeArraySizeException.
     */
    public byte[] getBuffer(int size) {
        data = new byte[size];
        return data;
    }

    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(format).append(",")
                .append(w).append(",").append(h).append(",")
                .append(data==null?0:data.length).append(",")
                .append(position).append("}");
        return sb.toString();
    }
}
