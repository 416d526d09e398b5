/*
 * Holds the screen-share settings read by ScreenShareManager.getConfig and written by setConfig.
 * Its fields are package-private, so only this package touches them directly.
 */
package com.torvodex.coreum.meeting.screenshare;

import android.graphics.Rect;

import com.torvodex.coreum.util.YSize;

import java.util.HashSet;
import java.util.Set;

public class SSCFG {

	int m_monitorID = -1;                 //用于指定截屏的哪个屏幕
	int m_encodeType = ScreenShareManager.ENC_CRCM_16BIT;              //编码算法类型
	int m_cursorType = ScreenShareManager.CURS_POS;                   //光标类型
	int m_defFPS = 8;                 // 默认帧率
	int m_defkbps = 800;                 // 默认带宽kbps
	YSize   m_outputSz = new YSize(-1, -1);                     //输出分辨率
	int m_h264crf = 29;           //h264::crf
	String m_h264Profile;         //h264::profile
	Set<Long>   m_catchProcessSet = new HashSet<Long>();    //要过滤的进程hwndProcessID set，操作系统是windows是uint32，是wx是uint64
	/**
	 * Android's Rect bases equals and hashCode on its coordinates, so a Rect mutated after being
	 * added may no longer be found in this set.
	 */
	Set<Rect> m_catchRectSet = new HashSet<Rect>();       //要捕获的区域，坐标相对于原点相对坐标
	Set<Long>   m_catchWndSet = new HashSet<Long>();        //要捕获的窗口hwnd set，操作系统是windows是uint32，是wx是uint64
	
	SSCFG(){

	}

    /**
     * True only when all three capture sets are empty; adding a single Rect, for example, makes it
     * false. m_monitorID is not checked.
     */
    boolean bCatchDeskTop() {
		return 0 == m_catchProcessSet.size() && 0 == m_catchRectSet.size() && 0 == m_catchWndSet.size();
	}
	
    /**
     * Resets only the capture targets and monitor, back to -1. Encoding, cursor, FPS, bitrate, CRF
     * and output size are kept, and bCatchDeskTop returns true afterwards.
     */
    void resetCatchObject() {
		m_monitorID = -1;
		m_catchProcessSet.clear();
		m_catchRectSet.clear();
		m_catchWndSet.clear();
	}
	
}
