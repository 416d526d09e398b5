/*
 * Shared success/failure callback for meeting, transparent, video-call and white-data calls.
 */
package com.torvodex.coreum.meeting;

public interface OnResult {
	public abstract void onSuccess();
	public abstract void onFailure(int errCode,String errText);
}
