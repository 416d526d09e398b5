package com.torvodex.meetinglib.board;

import com.torvodex.coreum.util.YImage;

/**
 * Holds Board's callback interfaces. Every method gets the page index, so one callback object can
 * serve several page requests.
 */
public class PageCallbacks {
	public interface PageImageCallback{
		/**
		 * 图片索引
		 * @param indexPage 图片索引号
		 * @param yImage 图片实体
		 */
		public void onSuccess(int indexPage, YImage yImage);
		
		/**
		 * 更新状态
		 * @param indexPage 图片索引号
		 * @param progress 加载进度
		 */
		public void onProgress(int indexPage,int progress);
		
		/**
		 * 获取图片失败回调
		 * @param indexPage 图片索引号
		 * @param errorCode 错误码
		 * @param errorDescribe 错误描述
		 */
		public void onFailure(int indexPage, int errorCode, String errorDescribe);
	}
	
	/**
	 * Used by Board.setCurrentPage, which passes the same image as both curImage and appThumail.
	 */
	public interface CurrentPageCallback {
		/**
		 * 图片索引
		 * @param indexPage 图片索引号
		 * @param curImage 当前图片实体
		 * @param appThumail 缩略图实体
		 */
		public void onSuccess(int indexPage, YImage curImage, YImage appThumail);
		
		/**
		 * 更新状态
		 * @param indexPage 图片索引号
		 * @param progress 加载进度
		 */
		public void onProgress(int indexPage,int progress);
		
		/**
		 * 获取图片失败回调
		 * @param indexPage 图片索引号
		 * @param errorCode 错误码
		 * @param errorDescribe 错误描述
		 */
		public void onFailure(int indexPage,int errorCode, String errorDescribe);
	}
}
