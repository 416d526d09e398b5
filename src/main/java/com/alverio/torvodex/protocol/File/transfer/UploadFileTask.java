/*
 * Uploads one file by HTTP POST and reports each stage to listeners. runTask adds an MD5 of the
 * file to the request parameters and posts them on a client shared by every upload task. The
 * handler sets a transfer status on the FileTaskInfo before calling the task's own listener and
 * then each other entry of the shared list. A successful reply is parsed as JSON into a
 * FileUploadResult that listeners receive. On finish, the task removes its listener and handle
 * from FileTransferManager before telling listeners.
 */
package com.alverio.torvodex.protocol.File.transfer;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.alverio.torvodex.protocol.File.response.FileUploadResult;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.util.JsonUtils;
import com.alverio.torvodex.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class UploadFileTask {

	private FileTaskInfo fileTaskInfo;
	/**
	 * Separate from the download client, so uploads queue one after another on their own single
	 * worker thread, apart from downloads.
	 */
	private static AsyncHttpClient ayncHttpClient = new AsyncHttpClient();
	private FileTransferListener listener;
	private List<FileTransferListener> listeners;
	private RequestHandle requestHandle;
	static {
		ayncHttpClient.setEnableRedirects(true);
		ayncHttpClient.setThreadPool(Executors.newSingleThreadScheduledExecutor());
	}

	public UploadFileTask(FileTaskInfo fileTaskInfo, FileTransferListener listener, List<FileTransferListener> listeners) {
		this.listener = listener;
		this.listeners = listeners;
		this.fileTaskInfo = fileTaskInfo;
	}

	public void cancelTask() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}

	public FileTaskInfo getFileTaskInfo() {
		return fileTaskInfo;
	}

	public RequestHandle runTask() {
		// Only a missing task or an empty url stops the upload; the caller then gets null and
		// stores no handle.
		if (fileTaskInfo == null || TextUtils.isEmpty(fileTaskInfo.getUrl())) {
			return null;
		}
		File file = new File(fileTaskInfo.getFilePath());

		RequestParams requestParams = fileTaskInfo.getRequestParams();
		// The digest is computed on the calling thread before the request starts, and only when
		// there are parameters to carry it.
		if (requestParams != null) {
			// hashCode
			String md5 = MD5Util.md5sumFile(file.getAbsolutePath());
			LogUtil.log("yss", "file taskId = " + fileTaskInfo.getTaskId() + " hashcode = " + md5);
			requestParams.put("hashCode", md5);
		}

		requestHandle = ayncHttpClient.post(fileTaskInfo.getUrl(), requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body produces no success callback at all; only onFinish follows.
				if (responseBody != null) {
					String responseStr = new String(responseBody);
					// A reply that fails to parse or log is printed and swallowed, so listeners
					// then hear only onFinish, neither success nor failure.
					try {
						FileUploadResult fileUploadResult = JsonUtils.fromJson(responseStr, FileUploadResult.class);
						LogUtil.log("yss", "responseStr=" + fileUploadResult.toString());
						if (listener != null) {
							fileTaskInfo.setTransferStatus(8);
							listener.onSuccess(statusCode, fileTaskInfo, fileUploadResult);
						}
						if (listeners != null) {
							fileTaskInfo.setTransferStatus(8);
							for (FileTransferListener listener : listeners) {
								if (listener != UploadFileTask.this.listener) // the task's own listener was told above
									listener.onSuccess(statusCode, fileTaskInfo, fileUploadResult);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (listener != null) {
					fileTaskInfo.setTransferStatus(5);
					// Uploads pass null as the file; listeners identify the transfer through
					// fileTaskInfo.
					listener.onFailure(statusCode, error.getMessage(), fileTaskInfo, null);
				}
				if (listeners != null) {
					fileTaskInfo.setTransferStatus(5);
					for (FileTransferListener listener : listeners) {
						if (listener != UploadFileTask.this.listener) // the task's own listener was told above
							listener.onFailure(statusCode, error.getMessage(), fileTaskInfo, null);
					}
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (listener != null) {
					fileTaskInfo.setTransferStatus(7);
					listener.onProgress(fileTaskInfo, bytesWritten, totalSize);
				}
				if (listeners != null) {
					fileTaskInfo.setTransferStatus(7);
					for (FileTransferListener listener : listeners) {
						if (listener != UploadFileTask.this.listener) // the task's own listener was told above
							listener.onProgress(fileTaskInfo, bytesWritten, totalSize);
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (listener != null) {
					listener.onStart(fileTaskInfo);
				}
				if (listeners != null) {
					for (FileTransferListener listener : listeners) {
						if (listener != UploadFileTask.this.listener) // the task's own listener was told above
							listener.onStart(fileTaskInfo);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Cleanup comes before the callbacks here, so a listener's onFinish already sees
				// getUploadTaskCount without this task.
				FileTransferManager fileTransferManager = FileTransferManager.getInstance();
				fileTransferManager.removeUploadListener(listener);
				fileTransferManager.removeUploadTask(fileTaskInfo);
				if (listener != null) {
					listener.onFinish(fileTaskInfo);
				}
				if (listeners != null) {
					for (FileTransferListener listener : listeners) {
						if (listener != UploadFileTask.this.listener) // the task's own listener was told above
							listener.onFinish(fileTaskInfo);
					}
				}
			}
		});
		return requestHandle;
	}
}
