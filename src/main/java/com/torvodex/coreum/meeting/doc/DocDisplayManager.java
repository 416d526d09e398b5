/*
 * Static native bridge to a document display module: create sets it up, pages are registered with
 * addDocPage and selected with setCurrentPage, prevAction and nextAction step through pages and
 * in-page animation, and rendered pixels are pulled into a YImage. Animation progress travels in
 * AnimationStatus objects, and the IDocDisplayListener given to setListener is told when an
 * in-page animation needs a redraw or has finished.
 */
package com.torvodex.coreum.meeting.doc;

import com.torvodex.coreum.util.YImage;

public class DocDisplayManager {
    // Action状态标志
    public static int FIRST_PAGE = 0x0001;
    public static int FIRST_ACTION = 0x0002;
    public static int LAST_ACTION = 0x0004;
    public static int LAST_PAGE = 0x0008;


    public static native void  create(int orientation,long docType);

    public static native void  destory();

    /** 获取Action状态*/
    public static native long getActionState();

    /**添加Page页（由于对端文档的大小不一样，支持上一页/下一页时需要添加实际的文档）*/
    public static native boolean addDocPage(long pageIndex, String fullPath);

    /** 动画类文档设置成页命令， 需要处理设置的Page页是多页PPT才能操作的 */
    public static native boolean isCanDisplayPage(long pageIndex);

    /** 设置当前显示页 */
    public static native boolean setCurrentPage(long pageIndex);

    /** 获得当前显示页 */
    public static native long getCurrentPage();

    /** 设置动画信息 （仅限页内动画*/
    public static native boolean setAnimationStatus(AnimationStatus animationStatus);

    /** 从DocDisplayModule中获动画信息 */
    public static native void getAnimationStatus(AnimationStatus animationStatus);

    /* 获取图片中的数据 */
    public static native void getImage(YImage yimage);

    /* 获取图片中的数据 */
    public static native boolean getImageData(String pathName, YImage yimage);

    /* 上一页/下一页改变界面 */
    public static native boolean prevAction();

    public static native boolean nextAction();

    public static native long getPageCount();

    /** 当前打开的PPT是否有页内动画 */
    public static native boolean isDocHaveAnimation();

    public static native void getAnimationImage(AnimationStatus animationStatus, YImage yimage);




    public static native void setListener(IDocDisplayListener listener);
}
