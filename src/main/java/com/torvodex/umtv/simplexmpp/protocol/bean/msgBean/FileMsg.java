package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * File message body (type 3): {@code <file><fileName/><fileSize/><fileUrl/><validity/></file>}; validity is
 * the number of days the file stays on the file server.
 */
@XStreamAlias("file")
public class FileMsg implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private long fileSize;
	private String fileUrl;
	private int validity;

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

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}
}
