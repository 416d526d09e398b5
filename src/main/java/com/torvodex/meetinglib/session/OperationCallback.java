/*
 * Reports a session operation's success, or its failure as a string code and message.
 */
package com.torvodex.meetinglib.session;

public interface OperationCallback {
	public void onSuccess();

	public void onError(String errCode, String errMsg);
}
