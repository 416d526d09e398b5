/*
 * Callbacks a transfer sends: start, progress in bytes against total size, success with an
 * optional result, failure with status code and message, and finish.
 */
package com.alverio.torvodex.protocol.File.transfer;

import com.alverio.torvodex.protocol.File.response.FileResult;

import java.io.File;

public interface FileTransferListener {
	public void onStart(FileTaskInfo fileTaskInfo);

	public void onFinish(FileTaskInfo fileTaskInfo);

	public void onSuccess(int statusCode, FileTaskInfo fileTaskInfo, FileResult fileResult);

	public void onFailure(int statusCode, String error, FileTaskInfo fileTaskInfo, File file);

	public void onProgress(FileTaskInfo fileTaskInfo, int bytes, int totalSize);
}
