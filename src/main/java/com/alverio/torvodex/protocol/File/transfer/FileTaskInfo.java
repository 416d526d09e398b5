package com.alverio.torvodex.protocol.File.transfer;

import com.loopj.android.http.RequestParams;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;

/**
 * One upload or download task: its id, type, server URL, local path and name, the request
 * parameters of an upload, the local file record of a download and its transfer status.
 */
public class FileTaskInfo {

	private String taskId;
	private int type;
	private String url;
	private String filePath;
	private String fileName;
	private RequestParams requestParams;
	private LocalFile localFile;
	private int transferStatus;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(RequestParams requestParams) {
		this.requestParams = requestParams;
	}

	public LocalFile getLocalFile() {
		return localFile;
	}

	public void setLocalFile(LocalFile localFile) {
		this.localFile = localFile;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}
}
