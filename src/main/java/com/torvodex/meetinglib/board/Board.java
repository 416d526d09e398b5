/*
 * Wraps one document-demo handler as a whiteboard. The package-private constructor registers the
 * instance as the handler's listener, so the handler's events come back through the on* methods
 * and are relayed with the same arguments to each BoardListener, in the order the listeners were
 * added. Commands from the application (navigation, scaling, rotation, renaming, hotspots, image
 * fetches) pass straight through to the handler. Page-image results arrive through callbacks,
 * which getImages and setCurrentPage rewrap so each result carries its page index. close() only
 * detaches the board from BoardManager and its listeners, while closeBoard() closes the underlying
 * handler.
 */
package com.torvodex.meetinglib.board;

import com.torvodex.coreum.meeting.DocumentDemo.DocDemoDescribe;
import com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler;
import com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler.OnGetPageImageResult;
import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.IDocDemoListener;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.board.PageCallbacks.CurrentPageCallback;
import com.torvodex.meetinglib.board.PageCallbacks.PageImageCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Board implements IDocDemoListener, Serializable{
	DocDemoHandler docHandler;
	static Logger logger = Logger.getLogger(Board.class.getName());
	/**
	 * Duplicates are allowed, and each copy is called once per event.
	 */
	private List<BoardListener> boardListeners = new ArrayList<BoardListener>();
	
	Board(DocDemoHandler demoHandler){
		this.docHandler = demoHandler;
		// Registering here is what routes the handler's events into the on* methods below; without
		// it no BoardListener would ever be called.
		docHandler.setListener(this);
	}
	/**
	 * 获取白板信息
	 */
	public DocDemoDescribe getInfo(){
		// Nothing is cached; each call asks the handler again.
		return docHandler.getDocDescribe();
	}
	/**
	 * 获取白板所有的图片
	 * @param callback 回调，详见{@link PageCallbacks.PageImageCallback}
	 */
	public void getImages(PageImageCallback callback){
		// Requests pages 0 to pageCount - 1. With a page count of 0, no request is made and the
		// callback is never invoked. For 3 pages, three requests go out and each result is tagged
		// with its own index; the order of the callbacks is up to the handler.
		int count = docHandler.getDocDescribe().pageCount;
		for(int i = 0; i< count; i ++){
			// A fresh final copy per iteration lets each anonymous callback remember the page it
			// was created for.
			final int index = i;
			this.getPageImage(index, new OnGetPageImageResult() {
				
				@Override
				public void onSuccess(YImage image) {
					callback.onSuccess(index, image);
				}
				
				@Override
				public void onProgress(int progress) {
					callback.onProgress(index, progress);
				}
				
				@Override
				public void onFailure(int errorCode, String errorDescribe) {
					callback.onFailure(index, errorCode, errorDescribe);
				}
			});
		}
	}

	/**
	 * 获取Page图片
	 * @param pageIndex  指定索引号，取值范围为： [0, getInfo().pageCount -1]
	 * @param callback 回调，详见com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler.OnGetPageImageResult
	 */
	public void getPageImage(int pageIndex ,OnGetPageImageResult callback){
		// The index is passed through unchecked; keeping it within [0, pageCount - 1] is up to the
		// caller.
		docHandler.getPageImage(pageIndex	, callback);
	}
	
	/**
	 * 获取当前Page图片
	 * @param callback 回调，详见com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler.OnGetPageImageResult
	 */
	public void getCurrentPageImage(OnGetPageImageResult callback){
		docHandler.getCurrentPageImage(callback);
	}
	
	/**
	 * 关闭board这个实例
	 */
	public void close() {
		// Detaches this wrapper only: listeners are dropped and the manager forgets the board, but
		// the handler stays open.
		boardListeners.clear();
		BoardManager.getInstance().removeBoard(this);
	}
	/**
	 * 关闭白板接口
	 */
	public void closeBoard(){
		// Closes the handler only; the listeners and the manager's list are untouched, so close()
		// is still needed to detach the board.
		if(docHandler != null)
			docHandler.close();
	}

	/**
	 * 跳转到第pageIndex页，取值范围为： [0, getInfo().pageCount -1]
	 * @param pageIndex
	 * @param callback 回调，详见{@link PageCallbacks.CurrentPageCallback}
	 */
	public void setCurrentPage(final int pageIndex, final CurrentPageCallback callback){
		// The image request is issued before the handler is told to switch pages. Both use the
		// same pageIndex, and the callback reports that index rather than anything returned by the
		// handler.
		this.getPageImage(pageIndex, new OnGetPageImageResult() {
			
			@Override
			public void onSuccess(YImage image) {
				// The single fetched image is passed as both the current image and the thumbnail
				// argument.
				callback.onSuccess(pageIndex, image, image);
			}
			
			@Override
			public void onProgress(int progress) {
				callback.onProgress(pageIndex, progress);
			}
			
			@Override
			public void onFailure(int errorCode, String errorDescribe) {
				callback.onFailure(pageIndex, errorCode, errorDescribe);
			}
		});
		// Runs once getPageImage returns and does not depend on the outcome of the image callback.
		docHandler.setCurrentPage(pageIndex);
	}
	
	/**
	 * 获取当前页索引
	 */
	public int getCurrentPage(){
		return docHandler.getCurrentPage();
	}
	
	/**
	 * 重命名文档
	 * @param newName
	 */
	public void rename(String newName){
		docHandler.rename(newName);
	}
	
	/**
	 * 显示上页
	 */
	public void prev(){
		docHandler.prev();
	}
	
	/**
	 * 显示下页
	 */
	public void next(){
		docHandler.next();
	}
	
	/**
	 * 显示缩略图
	 */
	public void showThumbnail(boolean bShowThumbnail){
		docHandler.showThumbnail(bShowThumbnail);
	}
	
	/**
	 * 缩放当前页
	 * @param rate
	 */
	public void scale(int rate){
		docHandler.scale(rate);
	}
	
	/**
	 * 旋转当前页
	 * @param rotateCount
	 */
	public void rotate(int rotateCount){
		docHandler.rotate(rotateCount);
	}
	
	/**
	 * 设置热点
	 * @param indexPage
	 * @param ix
	 * @param iy
	 */
	public void setHotspot(int indexPage, int ix, int iy){
		docHandler.setHotspot(indexPage, ix, iy);
	}
	
	
	@Override
	public void onClose(String aUserID) {
		logger.debug(aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onBoardClosed(aUserID);
		}
	}


	@Override
	public void onImportPage(Page page, String aUserID) {
		logger.debug("hmgss" + aUserID + ".........." + boardListeners.size());
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onPageImported(page, aUserID);
		}
	}


	@Override
	public void onChangeName(String newName, String aUserID) {
		logger.debug("newName = " + newName + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onNameChanged(newName, aUserID);
		}
	}


	@Override
	public void onChangeScale(int iType, String aUserID) {
		logger.debug("type = " + iType + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onScaleChanged(iType, aUserID);
		}
	}


	@Override
	public void onChangeRotation(int iType, String aUserID) {
		logger.debug("type = " + iType + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onRotationChanged(iType, aUserID);
		}
	}


	@Override
	public void onSetCurrentPage(int indexPage, String aUserID) {
		logger.debug("indexPage = " + indexPage + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onCurrentPageSet(indexPage, aUserID);
		}
	}


	@Override
	public void onShowThumbnail(boolean bShowThumbnail, String aUserID) {
		logger.debug("bShowThumbnail = " + bShowThumbnail + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onThumbnailShown(bShowThumbnail, aUserID);
		}
	}


	@Override
	public void onAddLine(int indexPage, LineElement eElement, String aUserID) {
		logger.debug("indexPage = " + indexPage + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onLineAdded(indexPage, eElement, aUserID);
		}
	}


	@Override
	public void onDeleteElement(int indexPage, ElementID idElement, String aUserID) {
		logger.debug("indexPage = " + indexPage + ",idElement = " + idElement + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onElementDeleted(indexPage, idElement, aUserID);
		}
	}


	@Override
	public void onClearAllElement(int indexPage, String aUserID) {
		logger.debug("indexPage = " + indexPage + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onAllElementsCleared(indexPage, aUserID);
		}
	}


	@Override
	public void onSetHotspot(int indexPage, int ix, int iy, String aUserID) {
		logger.debug("indexPage = " + indexPage + "," + ix + "," + iy + "," + aUserID);
		for(int i=0; i<boardListeners.size(); i++) {
			boardListeners.get(i).onHotspotSet(indexPage, ix, iy, aUserID);
		}
	}
	
	/**
	 * 添加board监听接口
	 * @param boardListener
	 */
	public void addBoardLisenter(BoardListener boardListener) {
		// There is no duplicate check: adding the same listener twice makes it receive every event
		// twice.
		boardListeners.add(boardListener);
	}
	
	/**
	 * 移除board监听接口
	 * @param boardListener
	 */
	public void removeBoardLisenter(BoardListener boardListener) {
		// Removes only the first matching entry, so a listener added twice stays registered once.
		boardListeners.remove(boardListener);
	}
	
	/**
	 * 清除所有监听接口
	 */
	public void clearBoardLisenter(){
		// Unlike close(), this keeps the board in BoardManager's list.
		boardListeners.clear();
	}

	public void addLine(LineElement eElement){
	}

	public void clearAllElement(){
	}

	public void deleteElement(ElementID idElement){
	}
}
