package com.alverio.torvodex.protocol.File.response;

/**
 * Answer to an upload: where the stored file can be fetched.
 */
public class FileUploadResult extends FileResult {

	private String fileId;
	private String url;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
