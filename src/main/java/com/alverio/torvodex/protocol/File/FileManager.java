/*
 * Talks to a file server for the signed-in user: it lists, uploads, downloads, deletes, moves,
 * transmits and searches files. Each signed operation reads MainApplication.currentPerson and
 * builds a jid from the profile id, "@" and the service name. It then asks InteractService
 * asynchronously for a valid code for that jid plus "/android". Request parameters (jid, sign,
 * code, category, type and the operation's own fields) are built only inside that callback.
 * Uploads and downloads are queued on FileTransferManager and report through a
 * FileTransferListener; the other operations call AsyncHttpClient with a
 * FileOperateHttpResponseHandler, which reports through FileOperatesListener.
 */
package com.alverio.torvodex.protocol.File;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferListener;
import com.alverio.torvodex.protocol.File.transfer.FileTransferManager;
import com.alverio.torvodex.protocol.File.util.MD5Util;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class FileManager {

	/**
	 * Constant names are sent as the "category" request value through toString.
	 */
	public enum Category {
		pri, pub, sys;
		/**
		 * Lowercases with Locale.US before valueOf, so "PUB" maps to pub whatever the device
		 * locale is; an unknown name throws IllegalArgumentException and null throws
		 * NullPointerException.
		 */
		public static Category fromString(String category) {
			return Category.valueOf(category.toLowerCase(Locale.US));
		}
	}

	/*
	 * doc 文档类型 pic 图片类型 other 其他类型 imp 重要文档类型 orgFile 组织文件 orgOfficeFile
	 * 组织工作文件 orgOther 组织其他类型文件 im IM文件 workline 工作圈文件 avatar 头像 mucAvatar 群组头像
	 */
	public enum DirType {
		/**
		 * Names are sent as the "type" parameter; orgFile, orgOfficeFile and orgOther are the
		 * types for which upload, list and search add an "orgId" parameter.
		 */
		doc, pic, other, imp, orgFile, orgOfficeFile, orgOther, im, workline, avatar, mucAvatar;
		/**
		 * There is no case folding here, unlike the other fromString methods, and several
		 * constants are mixed case: "orgFile" matches but "orgfile" throws
		 * IllegalArgumentException.
		 */
		public static DirType fromString(String type) {
			return DirType.valueOf(type);
		}
	}

	/**
	 * Each name becomes the last path segment of the request URL, e.g. serverUrl "S" with list
	 * gives "S/list?"; the response handler also puts it at the start of its result messages.
	 */
	public enum Action {
		list, upload, download, delete, move, transmit, share, search;
		public static Action fromString(String action) {
			return Action.valueOf(action.toLowerCase(Locale.US));
		}
	}
	public enum TaskType {
		im, workline, filemanage;
		public static TaskType fromString(String action) {
			return TaskType.valueOf(action.toLowerCase(Locale.US));
		}
	}


	/**
	 * Receives the outcome of list, delete, move, transmit and search; result is null whenever no
	 * parsed response is available.
	 */
	public interface FileOperatesListener {
		public void onResult(boolean success, String desc, FileResult result);
	}

	private static FileManager instance;

	/**
	 * Lazily creates the one shared instance; synchronized so that two concurrent first calls
	 * cannot each create one.
	 */
	public synchronized static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	/**
	 * @param profileId 上传时传给服务器端的参数
	 * @param serverUrl 文件服务器地址
	 * @param orgId 组织id（dirType为组织类型时传给服务器端）
	 */
	private void uploadFile(final String profileId,final String taskId,
			final Category category, final DirType dirType,
			final String serverUrl, final String orgId, final File file,
			final String fileName, final FileTransferListener listener) {

		// Repeats the public wrappers' checks and adds category; on failure the listener gets a
		// task info built from whatever was supplied, with an empty string for a missing task id
		// or URL and a null path for a null file.
		if (TextUtils.isEmpty(profileId)
				|| TextUtils.isEmpty(serverUrl) || file == null
				|| !file.exists() || dirType == null || category == null) {
			if (listener != null) {
				FileTaskInfo taskInfo = new FileTaskInfo();
				taskInfo.setTaskId(TextUtils.isEmpty(taskId)?"":taskId);
				taskInfo.setUrl(TextUtils.isEmpty(serverUrl) ? "" : serverUrl);
				taskInfo.setFilePath(file == null ? null : file.getPath());
				taskInfo.setType(1);
				taskInfo.setFileName(fileName);
				listener.onFailure(-1, "params can't be null or empty",
						taskInfo, file);
			}
			return;
		}
		// The jid is built from the current person and not from profileId, so without a signed-in
		// person nothing can be signed.
		if (MainApplication.currentPerson == null) {
			if (listener != null) {
				listener.onFailure(-1, "person is null", null, null);
			}
			return;
		}
		// e.g. profile id "42" and service name "svc" give jid "42@svc", and the valid code is
		// requested for "42@svc/android".
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {
					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						// Runs when InteractService delivers the code; a false success or a null
						// entity ends the upload with "get valid code fail" and a null task info.
						if (success && validCode != null) {

							// e.g. serverUrl "S" gives "S/upload?"; the trailing "?" is kept in
							// the stored task URL.
							String apiUrl = serverUrl + "/"
									+ Action.upload.toString() + "?";
							FileTaskInfo taskInfo = new FileTaskInfo();
							
							taskInfo.setTaskId(taskId);
							taskInfo.setUrl(apiUrl);
							taskInfo.setFilePath(file.getPath());
							taskInfo.setType(1);
							taskInfo.setFileName(fileName);

							String sign = validCode.getSign();

							RequestParams params = new RequestParams();
							// Adding the File can throw FileNotFoundException if the file is gone
							// by the time the code arrives, after the earlier exists() check; the
							// listener then gets a null task info and no task is queued.
							try {
								// orgId is sent only for the three org directory types and is
								// dropped for any other type; both public upload wrappers pass
								// null.
								if (dirType == DirType.orgFile
										|| dirType == DirType.orgOfficeFile
										|| dirType == DirType.orgOther) {
									params.put("orgId", orgId);
								}
								params.put("jid", jid);
								params.put("sign", sign);
								params.put("code", validCode.getValidCode());
								params.put("category",
										category.toString());
								params.put("type", dirType.toString());
								params.put("fileName", fileName);
								// The caller's profileId goes out as its own parameter, separate
								// from the jid, which comes from the current person.
								params.put("profileId", profileId.toString());
								params.put("file", file);

							} catch (FileNotFoundException e) {
								if (listener != null) {
									listener.onFailure(-1,
											"file can't be found", null, null);
								}
								return;
							}
							// The parameters travel on the task info, so FileTransferManager
							// carries out the transfer with exactly these values.
							taskInfo.setRequestParams(params);
							FileTransferManager.getInstance().addUploadTask(
									taskInfo, listener);
						} else if (listener != null) {
							listener.onFailure(-1, "get valid code fail", null,
									null);
						}
					}
				});
	}

	/**
	 * Uploads with Category.pri and no orgId. The checks repeat uploadFile's except for category;
	 * unlike uploadFile's failure path, the task info here has no file name set.
	 */
	public void uploadPrivate(String profileId,String taskId,
			DirType dirType, String serverUrl, File file, String fileName,
			FileTransferListener listener) {
		if (TextUtils.isEmpty(profileId)
				|| TextUtils.isEmpty(serverUrl) || file == null
				|| !file.exists() || dirType == null) {
			if (listener != null) {
				FileTaskInfo taskInfo = new FileTaskInfo();
				taskInfo.setTaskId(TextUtils.isEmpty(taskId) ? "" : taskId);
				taskInfo.setUrl(TextUtils.isEmpty(serverUrl) ? "" : serverUrl);
				taskInfo.setFilePath(file == null ? null : file.getPath());
				taskInfo.setType(1);
				listener.onFailure(-1, "params can't be null or empty",
						taskInfo, file);
			}
			return;
		}
		uploadFile(profileId, taskId,Category.pri, dirType, serverUrl, null, file,
				fileName, listener);
	}

	/**
	 * Same as uploadPrivate but with Category.pub.
	 */
	public void uploadPublic(String profileId, String taskId,DirType dirType,
			String serverUrl, File file, String fileName,
			FileTransferListener listener) {

		if (TextUtils.isEmpty(profileId)
				|| TextUtils.isEmpty(serverUrl) || file == null
				|| !file.exists() || dirType == null) {
			if (listener != null) {
				FileTaskInfo taskInfo = new FileTaskInfo();
				taskInfo.setTaskId(TextUtils.isEmpty(taskId) ? "" : taskId);
				taskInfo.setUrl(TextUtils.isEmpty(serverUrl) ? "" : serverUrl);
				taskInfo.setFilePath(file == null ? null : file.getPath());
				taskInfo.setType(1);
				listener.onFailure(-1, "params can't be null or empty",
						taskInfo, file);
			}
			return;
		}
		uploadFile(profileId, taskId,Category.pub, dirType, serverUrl, null, file, fileName,
				listener);

	}

	/**
	 * Signs a download of cloudFile and queues it on FileTransferManager with the URL already in
	 * fileTaskInfo; file is only checked for null and handed back on early failures, and it is not
	 * attached to the task.
	 */
	public void downloadFile(final String profileId,
			final FileTaskInfo fileTaskInfo, File file, final CloudFile cloudFile,
			final Category category, final DirType dirType,
			final FileTransferListener listener) {

		// fileTaskInfo must be non-null, because its URL is read before anything else is checked.
		if (TextUtils.isEmpty(profileId)
				|| TextUtils.isEmpty(fileTaskInfo.getUrl())
				|| dirType == null || category == null
				|| file == null) {
			if (listener != null) {
				listener.onFailure(-1, "params can't be null or empty",
						fileTaskInfo, file);
			}
			return;
		}
		
		// The listener must be non-null from here on: this branch and the valid-code failure below
		// call it directly.
		if(MainApplication.currentPerson == null){
			listener.onFailure(-1, "person is null", null, null);
			return;
		}
		
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {
					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							String sign = validCode.getSign();

							RequestParams params = new RequestParams();
							// orgId comes from the cloud file record and is sent whenever it is
							// present, whatever dirType is, unlike upload.
							if(cloudFile.getOrgId() != null){
								params.put("orgId", cloudFile.getOrgId());
							}
							
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("category", category.toString());
							params.put("type", dirType.toString());
							params.put("fileName", cloudFile.getFileName());
							params.put("fileId", cloudFile.getFileId());

							// The caller's fileTaskInfo is changed in place after the code
							// arrives, so the queued task carries the cloud file's name and the
							// signed parameters.
							fileTaskInfo.setFileName(cloudFile.getFileName());
							fileTaskInfo.setRequestParams(params);
							FileTransferManager.getInstance().addDownloadTask(
									fileTaskInfo, listener);
						} else {
							listener.onFailure(-1, "get valid code fail", null,
									null);
						}
					}
				});
	}

	/**
	 * Queues fileTaskInfo as it is, with no valid code or request parameters added; only an empty
	 * URL is rejected.
	 */
	public void downloadFile(FileTaskInfo fileTaskInfo, File file,
			FileTransferListener listener) {
		if (TextUtils.isEmpty(fileTaskInfo.getUrl())) {
			if (listener != null) {
				listener.onFailure(-1, "fileUrl is empty", fileTaskInfo, file);
			}
			return;
		}
		FileTransferManager.getInstance().addDownloadTask(fileTaskInfo,
				listener);
	}

	/**
	 * Lists a directory with an HTTP GET and passes updateTime through unchanged; the listener
	 * must be non-null, since every failure path calls it directly.
	 */
	public void getDirInfos(final String profileId, final Category category,
			final DirType dirType, final String serverUrl,
			final String updateTime, final FileOperatesListener listener) {
		
		if(MainApplication.currentPerson == null){
			listener.onResult(false, "list file failed, person is null", null);
			return;
		}
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {
					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							String sign = validCode.getSign();

							String apiUrl = serverUrl + "/"
									+ Action.list.toString() + "?";
							AsyncHttpClient httpClient = new AsyncHttpClient();

							RequestParams params = new RequestParams();
							// For org directory types the profileId argument is what is sent as
							// "orgId".
							if (dirType == DirType.orgFile
									|| dirType == DirType.orgOfficeFile
									|| dirType == DirType.orgOther) {
								params.put("orgId", profileId);
							}
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("category", category.toString());
							params.put("type", dirType.toString());
							params.put("updateTime", updateTime);

							// Because the action is list, the handler parses the body as a
							// FileDirListResult.
							httpClient.get(apiUrl, params,
									new FileOperateHttpResponseHandler(
											Action.list, listener));
						} else {
							listener.onResult(false,
									"list file failed, get valid code fail",
									null);
						}
					}

				});
	}

	/**
	 * Deletes by POST with a 20-second timeout; profileId is not sent.
	 */
	public void deleteCloudFile(final String profileId,
			final Category category, final DirType dirType,
			final String serverUrl, final String fileName, final String fileId,
			final FileOperatesListener listener) {
		
		if(MainApplication.currentPerson == null){
			listener.onResult(false, "delete file failed, person is null", null);
			return;
		}
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {
					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							// Unlike every other operation, the sign is not taken from the valid
							// code entity but is computed here as the MD5 of GeneralManager's
							// token followed by the valid code string.
							String sign = MD5Util.md5sumStr(GeneralManager
									.getTOKEN() + validCode.getValidCode());

							String apiUrl = serverUrl + "/"
									+ Action.delete.toString() + "?";
							AsyncHttpClient httpClient = new AsyncHttpClient();
							// The 20000 ms timeout applies only to this client, since each call
							// makes a new one.
							httpClient.setTimeout(20000);
							RequestParams params = new RequestParams();
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("category", category.toString());
							params.put("type", dirType.toString());
							params.put("fileName", fileName);
							params.put("fileId", fileId);

							httpClient.post(apiUrl, params,
									new FileOperateHttpResponseHandler(
											Action.delete, listener));
						} else {
							listener.onResult(false,
									"delete file failed, get valid code fail",
									null);
						}
					}

				});
	}

	/**
	 * Moves a cloud file between category and type pairs by POST; the source goes in the src*
	 * parameters and the destination in the tag* parameters, and profileId is not sent.
	 */
	public void moveFile(final String profileId, final Category srcCategory,
			final DirType srcDirType, final Category destCategory,
			final DirType destDirType, final String serverUrl,
			final String fileName, final String fileId,
			final FileOperatesListener listener) {
		if(MainApplication.currentPerson == null){
			listener.onResult(false, "move file failed, person is null", null);
			return;
		}
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {

					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							String sign = validCode.getSign();

							String apiUrl = serverUrl + "/"
									+ Action.move.toString() + "?";
							AsyncHttpClient httpClient = new AsyncHttpClient();

							RequestParams params = new RequestParams();
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("srcCategory", srcCategory.toString());
							params.put("srcType", srcDirType.toString());
							params.put("tagCategory", destCategory.toString());
							params.put("tagType", destDirType.toString());
							params.put("srcFileId", fileId);
							params.put("srcFileName", fileName);

							httpClient.post(apiUrl, params,
									new FileOperateHttpResponseHandler(
											Action.move, listener));
						} else {
							listener.onResult(false,
									"move file failed, get valid code fail",
									null);
						}
					}
				});
	}

	/**
	 * Sends the usual signed parameters plus fileName and fileId to the transmit endpoint by POST;
	 * profileId is not used, and the response is parsed as a FileOperateResult.
	 */
	public void transmitFile(final String profileId, final Category category,
			final DirType dirType, final String serverUrl,
			final String fileName, final String fileId,
			final FileOperatesListener listener) {
		if(MainApplication.currentPerson == null){
			listener.onResult(false, "transmit file failed, person is null", null);
			return;
		}
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {

					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							String sign = validCode.getSign();

							String apiUrl = serverUrl + "/"
									+ Action.transmit.toString() + "?";
							AsyncHttpClient httpClient = new AsyncHttpClient();

							RequestParams params = new RequestParams();
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("category", category.toString());
							params.put("type", dirType.toString());
							params.put("fileName", fileName);
							params.put("fileId", fileId);

							httpClient.post(apiUrl, params,
									new FileOperateHttpResponseHandler(
											Action.transmit, listener));
						} else {
							listener.onResult(false,
									"transmit file failed, get valid code fail",
									null);
						}
					}
				});
	}

	/**
	 * Searches by GET with searchChars; as in getDirInfos, profileId is sent as orgId only for org
	 * directory types, and the response is parsed as a FileCloudSearchResult.
	 */
	public void searchFile(final String profileId, final Category category,
			final DirType dirType, final String serverUrl,
			final String searchChars, final FileOperatesListener listener) {
		if(MainApplication.currentPerson == null){
			listener.onResult(false, "search file failed, person is null", null);
			return;
		}
		final String jid = MainApplication.currentPerson.getProfileId() + "@"
				+ GeneralManager.getServiceName();;
		InteractService.getValidCode(jid + "/android",
				new InteractService.GetValidCodeListener() {

					@Override
					public void onResult(boolean success,
							ValidCodeEntity validCode) {
						if (success && validCode != null) {
							String sign = validCode.getSign();

							String apiUrl = serverUrl + "/"
									+ Action.search.toString() + "?";
							AsyncHttpClient httpClient = new AsyncHttpClient();

							RequestParams params = new RequestParams();
							if (dirType == DirType.orgFile
									|| dirType == DirType.orgOfficeFile
									|| dirType == DirType.orgOther) {
								params.put("orgId", profileId);
							}
							params.put("jid", jid);
							params.put("sign", sign);
							params.put("code", validCode.getValidCode());
							params.put("category", category.toString());
							params.put("type", dirType.toString());
							params.put("searchChars", searchChars);

							httpClient.get(apiUrl, params,
									new FileOperateHttpResponseHandler(
											Action.search, listener));
						} else {
							listener.onResult(false,
									"search file failed, get valid code fail",
									null);
						}
					}
				});
	}
	public void removeOrgDownTask(final String orgId){
		FileTransferListener listener = new FileTransferListener() {
			@Override
			public void onStart(FileTaskInfo fileTaskInfo) {
			}

			@Override
			public void onSuccess(int statusCode, FileTaskInfo fileTaskInfo,
					FileResult data) {
			}

			@Override
			public void onProgress(FileTaskInfo fileTaskInfo, int currentSize,
					int totalSize) {
				if(fileTaskInfo.getTaskId().contains(orgId)){
					FileTransferManager.getInstance().removeDownloadTask(fileTaskInfo);
				}
			}

			@Override
			public void onFinish(FileTaskInfo fileTaskInfo) {
			}

			@Override
			public void onFailure(int statusCode, String error_msg,
					FileTaskInfo fileTaskInfo, File file) {

			}
		};
		
	}

}
