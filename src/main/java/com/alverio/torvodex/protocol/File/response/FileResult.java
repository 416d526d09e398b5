/*
 * Base of the file server's answers: a numeric result and its message, which each subclass extends
 * with its own payload.
 */
package com.alverio.torvodex.protocol.File.response;

/**
 * The file server's JSON answer; result 200 is success.
 */
public class FileResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
