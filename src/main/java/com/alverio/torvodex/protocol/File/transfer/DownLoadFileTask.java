/*
 * Downloads one file by HTTP GET into the path held by a FileTaskInfo and reports each stage to
 * listeners. runTask starts the request on a client shared by every download task. The anonymous
 * handler sets a transfer status on the FileTaskInfo, then calls the task's own listener first and
 * each other entry of the shared list second. On success it records the file through
 * LocalFileDaoImp, and on finish it asks FileTransferManager to drop the listener and the request
 * handle. cancelTask only acts once runTask has stored a handle.
 */
package com.alverio.torvodex.protocol.File.transfer;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.impl.LocalFileDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.Header;

public class DownLoadFileTask {

	private final FileTaskInfo fileTaskInfo;
	private FileTransferListener listener;
	/**
	 * Shared list passed in by FileTransferManager and read live at each callback, so listeners
	 * added or removed after runTask still count.
	 */
	private List<FileTransferListener> listeners;
	/**
	 * Set by runTask and null until then, so cancelTask does nothing before the task starts.
	 */
	private RequestHandle requestHandle;
	/**
	 * One client for all download tasks; its single-thread executor runs their requests one after
	 * another rather than in parallel.
	 */
	private static AsyncHttpClient ayncHttpClient = new AsyncHttpClient();
	static {
		ayncHttpClient.setEnableRedirects(true);
		ayncHttpClient.setThreadPool(Executors.newSingleThreadScheduledExecutor());
	}

	public DownLoadFileTask(final FileTaskInfo fileTaskInfo, FileTransferListener listener, List<FileTransferListener> listeners) {
		this.listener = listener;
		this.listeners = listeners;
		this.fileTaskInfo = fileTaskInfo;
	}


	public FileTaskInfo getFileTaskInfo() {
		return fileTaskInfo;
	}


	public void cancelTask() {
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}

	public RequestHandle runTask() {
		// Without a path there is no target file, so nothing starts and the caller gets null;
		// FileTransferManager then stores no handle.
		if (fileTaskInfo == null || TextUtils.isEmpty(fileTaskInfo.getFilePath())) {
			return null;
		}

		File file = new File(fileTaskInfo.getFilePath());
		// the async-http whose API this code uses (1.4.6) writes into the folder without making it
		file.getParentFile().mkdirs();

		requestHandle = ayncHttpClient.get(fileTaskInfo.getUrl(), fileTaskInfo.getRequestParams(), new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				if (listener != null) {
					// The status is set before each call so a listener reading fileTaskInfo sees
					// the new value.
					fileTaskInfo.setTransferStatus(0);
					listener.onFailure(statusCode, throwable.getMessage(), fileTaskInfo, file);
				}
				if (listeners != null) {
					fileTaskInfo.setTransferStatus(0);
					for (FileTransferListener listener : listeners) {
						if (listener != DownLoadFileTask.this.listener) // the task's own listener was told above
							listener.onFailure(statusCode, throwable.getMessage(), fileTaskInfo, file);
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Only a file that reached disk is registered: its name is replaced by what
				// getFileNameByName returns for the stored name and id, and the record is added. A
				// login or account error is printed and skipped, and listeners are still told of
				// success.
				if (file.exists()) {
					LocalFile localFile;
					try {
						localFile = fileTaskInfo.getLocalFile();
						String fileNameByName = LocalFileDaoImp.getInstance(MainApplication.appContext).getFileNameByName(localFile.getFileName(), localFile.getFileId());
						localFile.setFileName(fileNameByName);
						fileTaskInfo.setLocalFile(localFile);
						LocalFileDaoImp.getInstance(MainApplication.appContext).addFile(localFile);
					} catch (UnloginException e) {
						e.printStackTrace();
					} catch (AccountException e) {
						e.printStackTrace();
					}
				}
				if (listener != null) {
					fileTaskInfo.setTransferStatus(3);
					// A download has no FileResult, so null is passed; listeners reach the file
					// through fileTaskInfo.
					listener.onSuccess(statusCode, fileTaskInfo, null);
				}
				if (listeners != null) {
					fileTaskInfo.setTransferStatus(3);
					for (FileTransferListener listener : listeners) {
						if (listener != DownLoadFileTask.this.listener) // the task's own listener was told above
							listener.onSuccess(statusCode, fileTaskInfo, null);
					}
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (listener != null) {
					fileTaskInfo.setTransferStatus(2);
					listener.onProgress(fileTaskInfo, bytesWritten, totalSize);
				}
				if (listeners != null) {
					fileTaskInfo.setTransferStatus(2);
					for (FileTransferListener listener : listeners) {
						if (listener != DownLoadFileTask.this.listener) // the task's own listener was told above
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
						if (listener != DownLoadFileTask.this.listener) // the task's own listener was told above
							listener.onStart(fileTaskInfo);
					}
				}
			}

			@Override
			public void onFinish() {
				if (listener != null) {
					listener.onFinish(fileTaskInfo);
				}
				if (listeners != null) {
					// a copy: a screen may stop listening in its onFinish (FileActivity does)
					for (FileTransferListener listener : new java.util.ArrayList<FileTransferListener>(listeners)) {
						if (listener != DownLoadFileTask.this.listener) // the task's own listener was told above
							listener.onFinish(fileTaskInfo);
					}
				}
				// This runs after the listeners are told: the task's listener leaves the shared
				// list and the task's handle leaves the manager's map.
				FileTransferManager fileTransferManager = FileTransferManager.getInstance();
				fileTransferManager.removeDownloadListener(listener);
				fileTransferManager.removeDownloadTask(fileTaskInfo);
			}
		});
		return requestHandle;
	}

}
