/*
 * Plain data describing an opened demo document: its id, names, page size and count, and the view
 * state (current page, thumbnails, zoom, rotation); toString prints every field.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public class DocDemoDescribe {
    /**
     * Compared by value through DocDemoID.equals, that is, owner plus local id.
     */
    public DocDemoID idDocDemo;// 文档ID
    public String name;// 文档名称                        doc
    public String docName;// doc格式名                   docx
    public int pageCount = 0;// 页数
    public int width = 0;// 每一页的宽
    public int height = 0;// 每一页的高
    public int currentPage = 0;// 当前页码
    public boolean isThumbnailDisplay = true; // 是否显示缩略图
    /**
     * Holds a ScaleType code, not a percentage; the default SCALE_100 has the value 1.
     */
    public int scale = ScaleType.SCALE_100;// 缩放比例
    public int rotation = 0;// 顺时针旋转度数

    @Override
    public String toString() {
        return "DocDemoDescribe{" +
                "idDocDemo=" + idDocDemo +
                ", name='" + name + '\'' +
                ", docName='" + docName + '\'' +
                ", pageCount=" + pageCount +
                ", width=" + width +
                ", height=" + height +
                ", currentPage=" + currentPage +
                ", isThumbnailDisplay=" + isThumbnailDisplay +
                ", scale=" + scale +
                ", rotation=" + rotation +
                '}';
    }
}
