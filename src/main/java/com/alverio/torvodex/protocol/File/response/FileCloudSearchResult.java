/*
 * Adds the list of matching files to the result code and message inherited from FileResult.
 */
package com.alverio.torvodex.protocol.File.response;

import java.util.List;

/**
 * Answer to a file name search.
 */
public class FileCloudSearchResult extends FileResult {

	private List<CloudFileInfo> searchList;

	public List<CloudFileInfo> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<CloudFileInfo> searchList) {
		this.searchList = searchList;
	}
}
