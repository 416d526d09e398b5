package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * File message body (type 3): {@code <file fileName='..' fileSize='..'><fileUrl/><validity/></file>}, as
 * XmlBeanUtilCustom.getFileMsg reads it and ChatMsgDaoImp's file-name search matches it (single quotes);
 * validity is the number of days the file stays on the file server. The address goes out in CDATA (it holds '&').
 */
@XStreamAlias("file")
public class FileMsg implements java.io.Serializable, MsgBean {

	private static final long serialVersionUID = 1L;

	@XStreamAsAttribute
	private String fileName;
	@XStreamAsAttribute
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

	@Override
	public String getXml() {
		String name = fileName == null ? "" : fileName.replace("'", "&apos;");
		return "<file fileName='" + name + "' fileSize='" + fileSize + "'>"
				+ (fileUrl == null ? "" : "<fileUrl>" + (fileUrl.startsWith("<![CDATA[") ? fileUrl : "<![CDATA[" + fileUrl + "]]>") + "</fileUrl>") + "<validity>" + validity + "</validity></file>";
	}
}
