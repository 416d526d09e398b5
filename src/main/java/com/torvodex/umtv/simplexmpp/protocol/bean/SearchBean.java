/*
 * Holds one search result row: an int tag, starting at 0, plus a chat result and a notice result,
 * both null until set. Nothing here ties the tag to which bean is filled, so a reader must check
 * each for null.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean;

import java.io.Serializable;

public class SearchBean implements Serializable {

	private static final long serialVersionUID = -1831986498725658574L;
	/**
	 * 标签，表示类型
	 */
	private int tag = 0;
	/**
	 * 聊天记录
	 */
	private SearchChatBean searchChatBean;
	/**
	 * 系统消息
	 */
	private SearchNoticeBean searchNoticeBean;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public SearchChatBean getSearchChatBean() {
		return searchChatBean;
	}

	public void setSearchChatBean(SearchChatBean searchChatBean) {
		this.searchChatBean = searchChatBean;
	}

	public SearchNoticeBean getSearchNoticeBean() {
		return searchNoticeBean;
	}

	public void setSearchNoticeBean(SearchNoticeBean searchNoticeBean) {
		this.searchNoticeBean = searchNoticeBean;
	}

}
