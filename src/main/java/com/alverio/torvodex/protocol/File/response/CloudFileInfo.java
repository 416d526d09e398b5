/*
 * Carries one cloud file's id, name, size and update time as a serializable bean.
 * FileDirListResult and FileCloudSearchResult hold lists of these, and every field is set and read
 * without checks.
 */
package com.alverio.torvodex.protocol.File.response;

/**
 * A file in the cloud file space.
 */
public class CloudFileInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileName;
	/**
	 * The size is a primitive long, so a file whose size is never set reads as 0.
	 */
	private long fileSize;
	private String updateTime;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
