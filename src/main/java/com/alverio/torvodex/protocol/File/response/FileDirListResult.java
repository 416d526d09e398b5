package com.alverio.torvodex.protocol.File.response;

import java.util.List;

/**
 * Answer to a directory listing: the files added and deleted since the caller's update time, and
 * the directory's new update time.
 */
public class FileDirListResult extends FileResult {

	private String updateTime;
	private List<CloudFileInfo> addList;
	private List<CloudFileInfo> delList;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<CloudFileInfo> getAddList() {
		return addList;
	}

	public void setAddList(List<CloudFileInfo> addList) {
		this.addList = addList;
	}

	public List<CloudFileInfo> getDelList() {
		return delList;
	}

	public void setDelList(List<CloudFileInfo> delList) {
		this.delList = delList;
	}
}
