/*
 * Java face of a native whiteboard engine: every operation is a static native method that runs in
 * the loaded native library. Operations return nothing, and board and element changes are reported
 * through the IWhiteBoardListener given to setListener. Ids for new boards and elements come from
 * createWhiteBoardID and createElementID. The public int constants are the codes these calls and
 * callbacks use for background type, scale, document kind, rotation and z-order. Calling any
 * native method before its library is loaded throws UnsatisfiedLinkError.
 */
package com.torvodex.coreum.meeting.whiteboard;

import java.util.Vector;

/**
 * 白板功能实现接口，包括创建关闭和一些操作功能。
 */
public class WhiteBoardManager {
    /** 白板背景图片类型标识码 */
    /** 空白标识码*/
    public static int WB_BAKIMG_NULL = 0;
    /** emf图标识码*/
    public static int WB_BAKIMG_EMF = 1;
    /** jpg图标识码*/
    public static int WB_BAKIMG_JPG = 2;
    /** html标识码 */
    public static int WB_BAKIMG_HTML = 3;
    
    /** 图片缩放模式标识码 */
    /** 原始大小标识码*/
    public static int WB_SCALE_100 = 1;       //100%
    /** 缩小50%标识码 */
    public static int WB_SCALE_50  = 0;       //50%
    /** 放大标识码*/
    public static int WB_SCALE_150 = 2;       //150%
    /** 200%放大标识码 */
    public static int WB_SCALE_200 = 3;       //200%
    /** 白板大小自适应标识码*/
    public static int WB_SCALE_SADP= 4;       //白板大小自适应
    /** 适应dialog宽度的标识码 */
    public static int WB_SCALE_WIDTH=5;  //白板跟dialog一样的宽度

    /** 文档类型标识码 */
    /** 通用文档标识码*/
    public static int WD_IMG = 0;
    /** 可以播放动画的PPT标识码 */
    public static int WD_PPTANIM = 1;
    /** PPT文档标识码 */
    public static int WD_PPT = 2;
    
    /** 旋转角度标识码 */
    /** 不旋转标识码*/
    public static int WB_ROTATE_0 = 0;
    /** 旋转90度位置 */
    public static int WB_ROTATE_90 = 1;
    /** 旋转180度位置 */
    public static int WB_ROTATE_180= 2;
    /** 旋转270度位置 */
    public static int WB_ROTATE_270= 3;
    
    /** ZPosition*/
    /** 第一位*/
    public static int WB_ELEMENT_ZTOP = 0;
    /** 最后一位 */
    public static int WB_ELEMENT_ZBOTTOM = 1;
    
    /**
     * Board kind codes for a plain whiteboard and a document board; the same numbers also appear
     * among the WD_ and WB_ROTATE_ codes, so only context tells them apart.
     */
    public static int WB_WHITE = 0;
    public static int WB_DOC = 1;
    
    /** 创建*/
    public static native void create(WhiteBoardDescribe wbDescribe);
	public static native void close(WhiteBoardID wb);
	public static native void changeName(WhiteBoardID wb, String wbName);
	/**
	 * Takes a WB_ROTATE_ code (0 to 3 for 0 to 270 degrees), not an angle.
	 */
	public static native void changeRatote(WhiteBoardID wb, int rotate);
	/**
	 * Takes a WB_SCALE_ code; these are not in size order, since 50% is 0 and 100% is 1.
	 */
	public static native void changeScale(WhiteBoardID wb, int scale);
	/**
	 * Selects the page by its id and passes a hotspot point with it, the same pair that setHotspot
	 * sends.
	 */
	public static native void setCurrentPage(WhiteBoardID wb, int pageid, int hotspotX, int hotspotY);
	public static native void showThumbnailPage(WhiteBoardID wb, boolean show);
	public static native void importPage(WhiteBoardID wb, Vector<PageData> vecPage);
	
	public static native void addElement(WhiteBoardID wb, int pageId, ElementData ed);
	/**
	 * Takes a vector, so several elements on one page can be removed in a single call.
	 */
	public static native void deleteElement(WhiteBoardID wb, int pageId,  Vector<ElementID> vecIDE);
	public static native void modifyElement(WhiteBoardID wb, int pageId, ElementData ed);
	public static native void moveElement(WhiteBoardID wb, int pageId,  Vector<ElementPosition> vecPos);
	/**
	 * Returns nothing; the listener method for this request is queryElementDataResponse.
	 */
	public static native void queryElementData(WhiteBoardID wb, int pageId,  Vector<ElementID> vecIDE);
	
	public static native WhiteBoardID createWhiteBoardID();
	public static native ElementID createElementID();
	
	/**
	 * Registers the single receiver for all whiteboard callbacks.
	 */
	public static native void setListener(IWhiteBoardListener listener);

	public static native void setHotspot(WhiteBoardID wb, int pageId, int hotspotX, int hotspotY);
	public static native void setAllowMark(WhiteBoardID wb, boolean allow, Vector<String> vecjid);
	
	
}
