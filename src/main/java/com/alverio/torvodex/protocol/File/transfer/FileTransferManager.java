/*
 * Keeps track of running uploads and downloads. addDownloadTask and addUploadTask build a task,
 * start it and store its RequestHandle under the task id, so later calls can cancel it by id. Each
 * task calls back into the same singleton on finish to remove its handle and listener. The two
 * handle maps are static, while the two listener lists belong to the single instance and are
 * handed by reference to every task, so screens can follow all transfers through
 * addDownloadListener and addUploadListener.
 */
package com.alverio.torvodex.protocol.File.transfer;

import android.text.TextUtils;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileTransferManager {

	private static FileTransferManager instance;

	/**
	 * Created lazily on first use; synchronized so that concurrent first calls still produce a
	 * single instance.
	 */
	public static synchronized FileTransferManager getInstance() {
		if (instance == null) {
			instance = new FileTransferManager();
		}
		return instance;
	}

	/**
	 * Keyed by task id; a second task with the same id replaces the earlier handle, which can then
	 * no longer be cancelled through this map.
	 */
	private static HashMap<String, RequestHandle> downLoadHandleMap = new HashMap<String, RequestHandle>();
	private static HashMap<String, RequestHandle> upLoadHandleMap = new HashMap<String, RequestHandle>();

	private List<FileTransferListener> downloadListeners = new ArrayList<FileTransferListener>();
	private List<FileTransferListener> uploadListeners = new ArrayList<FileTransferListener>();

	/**
	 * Cancels each stored download and removes its entry through the iterator, which allows
	 * removal during the loop, then forgets every download listener.
	 */
	public void remveAllDownloadTask() {

		Iterator<Map.Entry<String, RequestHandle>> iterator = downLoadHandleMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, RequestHandle> entry = iterator.next();
			RequestHandle requestHandle = entry.getValue();
			if (requestHandle != null) {
				requestHandle.cancel(true);
				iterator.remove();
			}
		}

		downloadListeners.clear();
	}

	public void remveAllUploadTask() {
		Iterator<Map.Entry<String, RequestHandle>> iterator = upLoadHandleMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, RequestHandle> entry = iterator.next();
			RequestHandle requestHandle = entry.getValue();
			if (requestHandle != null) {
				requestHandle.cancel(true);
				iterator.remove();
			}
		}
		uploadListeners.clear();
	}

	public void addDownloadTask(FileTaskInfo fileTaskInfo, FileTransferListener fileTransferListener) {
		if (fileTaskInfo == null) {
			return;
		}
		// The task gets the live listener list, not a copy, so listeners added later still hear
		// this download.
		DownLoadFileTask downLoadFileTask = new DownLoadFileTask(fileTaskInfo, fileTransferListener, downloadListeners);
		RequestHandle requestHandle = downLoadFileTask.runTask();
		// runTask returns null for an empty path; then nothing is stored and the download count
		// stays unchanged.
		if (requestHandle != null) {
			downLoadHandleMap.put(fileTaskInfo.getTaskId(), requestHandle);
		}
	}

	public void removeDownloadTask(FileTaskInfo fileTaskInfo) {
		if (fileTaskInfo == null || TextUtils.isEmpty(fileTaskInfo.getTaskId())) {
			return;
		}
		// Cancels the handle and removes its entry; an unknown id finds no handle and changes
		// nothing.
		RequestHandle requestHandle = downLoadHandleMap.get(fileTaskInfo.getTaskId());
		if (requestHandle != null) {
			requestHandle.cancel(true);
			downLoadHandleMap.remove(fileTaskInfo.getTaskId());
		}
	}

	public void removeDownloadTask(String taskId) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		RequestHandle requestHandle = downLoadHandleMap.get(taskId);
		if (requestHandle != null) {
			requestHandle.cancel(true);
			downLoadHandleMap.remove(taskId);
		}
	}
	
	public void addDownloadListener(FileTransferListener fileTransferListener) {
		if (fileTransferListener != null) {
			downloadListeners.add(fileTransferListener);
		}
	}

	public void removeDownloadListener(FileTransferListener fileTransferListener) {
		if (fileTransferListener != null) {
			downloadListeners.remove(fileTransferListener);
		}
	}

	public void addUploadTask(FileTaskInfo fileTaskInfo, FileTransferListener fileTransferListener) {
		if (fileTaskInfo == null) {
			return;
		}
		UploadFileTask uploadFileTask = new UploadFileTask(fileTaskInfo, fileTransferListener, uploadListeners);
		RequestHandle requestHandle = uploadFileTask.runTask();
		if (requestHandle != null) {
			upLoadHandleMap.put(fileTaskInfo.getTaskId(), requestHandle);
		}
	}

	public void removeUploadTask(FileTaskInfo fileTaskInfo) {
		if (fileTaskInfo == null || TextUtils.isEmpty(fileTaskInfo.getTaskId())) {
			return;
		}
		RequestHandle requestHandle = upLoadHandleMap.get(fileTaskInfo.getTaskId());
		if (requestHandle != null) {
			requestHandle.cancel(true);
			upLoadHandleMap.remove(fileTaskInfo.getTaskId());
		}
	}

	public void removeUploadTask(String taskId) {
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		RequestHandle requestHandle = upLoadHandleMap.get(taskId);
		if (requestHandle != null) {
			requestHandle.cancel(true);
			upLoadHandleMap.remove(taskId);
		}
	}
	
	/**
	 * Cancels and drops each upload entry whose task id contains id anywhere, e.g. id "7" matches
	 * task ids "7" and "17a".
	 */
	public void removeOrgDownTask(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		Iterator<Map.Entry<String, RequestHandle>> iterator = upLoadHandleMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, RequestHandle> entry = iterator.next();
			String taskId = entry.getKey();
			RequestHandle requestHandle = entry.getValue();
			if (taskId.contains(id)) {
				if (requestHandle != null) {
					requestHandle.cancel(true);
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Counts stored handles, so a task whose runTask returned null is never counted.
	 */
	public int getUploadTaskCount() {
		return upLoadHandleMap.size();
	}

	public int getDownloadTaskCount() {
		return downLoadHandleMap.size();
	}

	public void addUploadListener(FileTransferListener fileTransferListener) {
		if (fileTransferListener != null) {
			uploadListeners.add(fileTransferListener);
		}
	}

	public void removeUploadListener(FileTransferListener fileTransferListener) {
		if (fileTransferListener != null) {
			uploadListeners.remove(fileTransferListener);
		}
	}

	/**
	 * Returns the live list itself; changes made through it reach every running task.
	 */
	public List<FileTransferListener> getDownloadListeners() {
		return downloadListeners;
	}

	public List<FileTransferListener> getUploadListeners() {
		return uploadListeners;
	}

}
