/*
 * Callback contract through which whiteboard events reach the app; it is the type passed to
 * WhiteBoardManager.setListener. Most callbacks name the affected board by WhiteBoardID and carry
 * the JID of the member who acted, and element callbacks also name the page by its int id.
 * onInitWhiteBoard, onInitAllBoard and queryElementDataResponse deliver board, page or element
 * state with no acting JID. queryElementDataResponse answers WhiteBoardManager.queryElementData,
 * whose native call returns nothing itself.
 */
package com.torvodex.coreum.meeting.whiteboard;

import java.util.Vector;

public interface IWhiteBoardListener {

    // 创建白板消息
    public void onCreate(WhiteBoardDescribe describe ,String jid);

    // 关闭白板消息
    public void onClose(WhiteBoardID idBoard,String jid);

    // 修改白板描述信息
    public void onChangeName(WhiteBoardID idBoard, String strName,String jid);
    
    // 修改白板页面旋转信息
    public void onChangeRotate(WhiteBoardID idBoard, int rotation,String jid);

    // 修改白板页面缩放信息
    public void onChangeScale(WhiteBoardID idBoard, int scaleType, String jid);

    // 设置当前显示页面
    public void onSetCurrentPage(WhiteBoardID idBoard, int idPage, int cx, int cy, String jid);
    
    // 设置显示缩略图
    public void onShowThumbnailPage(WhiteBoardID idBoard, boolean show, String jid);
    
    // 导入白板数据
    public void onImportPage(WhiteBoardID idBoard, Vector<PageData> pages, String jid);
    
    // 初始化白板时初始化白板数据
    public void onInitWhiteBoard(WhiteBoardID idBoard,Vector<PageData> pages);

    // 初始化白板消息
    public void onInitAllBoard(Vector<WhiteBoardDescribe> whiteboards);

    // 增加Element消息
    public void onAddElement(WhiteBoardID idBoard,int idPage,ElementData elementData,String jid);

    // 删除Element消息
    public void onDeleteElement(WhiteBoardID idBoard, int idPage, Vector<ElementID> elements,String jid);

    // 修改Element消息
    public void onModifyElement(WhiteBoardID idBoard, int idPage, ElementData element,String jid);
    
    // 移动Element消息
    public void onMoveElement(WhiteBoardID idBoard, int idPage, Vector<ElementPosition> elements,String jid);

    // 设置Element位置消息
    public void onSetElementZPosition(WhiteBoardID idBoard, int idPage, int zpos,String jid);

    // 查询ElementData结果的应答消息
    public void queryElementDataResponse(WhiteBoardID idBoard, int idPage, Vector<ElementData> elements);

	/**
	 * The acting member arrives as fromJid here, where the other callbacks use jid.
	 */
	public void onSetHotspot(WhiteBoardID idCurBoard, int currentPage,
			int idHotspot, int v, String fromJid);

	/**
	 * Carries a list of JIDs with the flag, matching the arguments of
	 * WhiteBoardManager.setAllowMark, rather than one acting member.
	 */
	public void onSetAllowMark(WhiteBoardID idCurBoard, boolean flag,
			Vector<String> vecjid);
    
}
