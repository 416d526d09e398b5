/*
 * Uploads the attachments of a workline post and answers status questions about the attachment
 * list. uploadFileBeans starts one transfer per bean not yet marked successful: it uploads a local
 * file or transmits an existing cloud file. It reports each callback to the static
 * WorklineEditOrSendActivity.handler as a REFRESH_FILE_PROGRESS message keyed by the bean's
 * taskId. Status is a localized display string, and the query helpers decide uploading, failed and
 * uploaded by comparing it with the same R.string texts the messages carry. Bean ids are a file id
 * followed by a LOCAL_TYPE or CLOUD_TYPE suffix, and isFileInList and removeFileById rebuild that
 * form to match.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.response.FileOperateResult;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.response.FileUploadResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferListener;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;

import java.io.File;
import java.util.ArrayList;

public class WorklineFileUtil {
    /**
     * Returns at once on a null or empty list. Each remaining bean gets its own FileManager and
     * listener, and every message its listener sends carries that bean's taskId, so the activity
     * can match the update to the right entry. Beans whose type is neither 0 nor 1 are skipped.
     */
    public static void uploadFileBeans(ArrayList<WorklineEditOrSendActivity.FileBean> fileBeanList, final Context mContext){
        if(fileBeanList == null || fileBeanList.size() <= 0){
            return;
        }

        for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanList) {
            // Only beans whose status differs from the upload_success text are sent. A repeated
            // call therefore resends failed beans, and also any bean still showing the uploading
            // text.
            if (TextUtils.equals(fileBean.getStatus(), mContext.getString(R.string.upload_success))) {
                continue;
            }

            // type 0: local file, type 1: cloud file
            if (fileBean.getType() == 0) {
                // Captured as final so the anonymous listener can tag its messages with this
                // bean's taskId after the loop has moved on.
                final String bean_taskId = fileBean.getTaskId();
                FileManager fileManager = new FileManager();
                File file = new File(fileBean.getUrl());
                // Targets the workline directory on the file server. The profile id becomes a
                // string by concatenation with an empty string. MainApplication.currentPerson must
                // be non-null, or this throws NullPointerException before the upload starts.
                fileManager.uploadPublic(MainApplication.currentPerson.getProfileId() + "", bean_taskId, FileManager.DirType.workline,
                        GeneralManager.getFileServer(), file, fileBean.getName(), new FileTransferListener() {
                            @Override
                            public void onStart(FileTaskInfo fileTaskInfo) {
                                LogUtil.log("Blue SendFile", "onStart()");
                            }

                            @Override
                            public void onFinish(FileTaskInfo fileTaskInfo) {
                                LogUtil.log("Blue SendFile", "onFinish()");
                            }

                            @Override
                            public void onSuccess(int requestCode, FileTaskInfo fileTaskInfo, FileResult result) {
                                LogUtil.log("Blue SendFile", "onSuccess()");
                                // The cast expects uploadPublic to report a FileUploadResult on
                                // success. Its url is forwarded to the activity in the message.
                                FileUploadResult fileUploadResult = (FileUploadResult) result;
                                String url = fileUploadResult.getUrl();
                                // When the static handler is null, the result is dropped, not
                                // queued. An activity that sets the handler later never learns of
                                // it.
                                if (WorklineEditOrSendActivity.handler == null) {
                                    return;
                                }
                                Message msg = new Message();
                                msg.what = WorklineEditOrSendActivity.REFRESH_FILE_PROGRESS;
                                Bundle data = new Bundle();
                                // Success always reports 100 with the upload_success text. That is
                                // the status filterUploadedFiles later keeps, and the one that
                                // makes a repeated upload call skip this bean.
                                data.putInt("progress", 100);
                                data.putString("status", mContext.getString(R.string.upload_success));
                                data.putString("taskId", bean_taskId);
                                data.putString("url", url);
                                msg.setData(data);
                                WorklineEditOrSendActivity.handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(FileTaskInfo fileTaskInfo, int i, int i1) {
                                if (WorklineEditOrSendActivity.handler == null) {
                                    return;
                                }
                                // sizes in MB, rounded to 3 decimals
                                double doneMb = CommonUtils.roundDouble(i / 1024d / 1024d, 3);
                                double totalMb = CommonUtils.roundDouble(i1 / 1024d / 1024d, 3);
                                // The ratio is taken from the rounded megabyte sizes. For example,
                                // 524288 of 1048576 bytes gives 0.5 / 1.0 = 0.5, so d is 50 and
                                // progress is 51.
                                double f = doneMb / totalMb;
                                double d = f * 100;
                                // Adding 1 lifts an early zero reading to 1, and min caps the
                                // value at 100. So d of 99.5 becomes 99 + 1 = 100 before onSuccess
                                // arrives.
                                int progress = Math.min((int) d + 1, 100);
                                LogUtil.log("yss","file progress =="+progress);
                                Message msg = new Message();
                                msg.what = WorklineEditOrSendActivity.REFRESH_FILE_PROGRESS;
                                Bundle data = new Bundle();
                                data.putInt("progress", progress);
                                // While in progress, the status is the uploading text, which is
                                // what hasUploadingFile tests for.
                                data.putString("status", mContext.getString(R.string.uploading));
                                data.putString("taskId", bean_taskId);
                                msg.setData(data);
                                WorklineEditOrSendActivity.handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(int i, String s, FileTaskInfo fileTaskInfo, File file) {
                                LogUtil.log("Blue SendFile", "onFailure(), errorInfo:" + s);
                                if (WorklineEditOrSendActivity.handler == null) {
                                    return;
                                }
                                Message msg = new Message();
                                msg.what = WorklineEditOrSendActivity.REFRESH_FILE_PROGRESS;
                                Bundle data = new Bundle();
                                // Failure resets progress to 0 and uses the upload_fail text that
                                // hasFailedUpload looks for. No url key is set, so the activity
                                // must not expect one.
                                data.putInt("progress", 0);
                                data.putString("status", mContext.getString(R.string.upload_fail));
                                data.putString("taskId", bean_taskId);
                                msg.setData(data);
                                WorklineEditOrSendActivity.handler.sendMessage(msg);
                            }
                        });

            } else if (fileBean.getType() == 1) {
                final String bean_taskId = fileBean.getTaskId();
                FileManager fileManager = new FileManager();
                // A cloud file is not read from disk. transmitFile refers to the stored file by
                // fileId and category, with the bean's dir type string parsed by
                // FileManager.DirType.fromString.
                fileManager.transmitFile(MainApplication.currentPerson.getProfileId() + "",
                        fileBean.getCategory(), FileManager.DirType.fromString(fileBean.getDirType()), GeneralManager.getFileServer(),
                        fileBean.getName(), fileBean.getFileId(), new FileManager.FileOperatesListener() {
                            @Override
                            public void onResult(boolean success, String errorInfo, FileResult fileResult) {
                                // This path has no progress stage. The listener gives one final
                                // answer, so the bean jumps straight to 100 or 0.
                                if (success) {
                                    // The cast expects a FileOperateResult whenever success is
                                    // true. Its url is sent on just like an upload's url.
                                    FileOperateResult result = (FileOperateResult) fileResult;
                                    String url = result.getUrl();
                                    if (WorklineEditOrSendActivity.handler == null) {
                                        return;
                                    }
                                    Message msg = new Message();
                                    msg.what = WorklineEditOrSendActivity.REFRESH_FILE_PROGRESS;
                                    Bundle data = new Bundle();
                                    data.putInt("progress", 100);
                                    data.putString("status", mContext.getString(R.string.upload_success));
                                    data.putString("taskId", bean_taskId);
                                    data.putString("url", url);
                                    msg.setData(data);
                                    WorklineEditOrSendActivity.handler.sendMessage(msg);
                                } else {
                                    if (WorklineEditOrSendActivity.handler == null) {
                                        return;
                                    }
                                    Message msg = new Message();
                                    msg.what = WorklineEditOrSendActivity.REFRESH_FILE_PROGRESS;
                                    Bundle data = new Bundle();
                                    data.putInt("progress", 0);
                                    data.putString("status", mContext.getString(R.string.upload_fail));
                                    data.putString("taskId", bean_taskId);
                                    msg.setData(data);
                                    WorklineEditOrSendActivity.handler.sendMessage(msg);
                                }
                            }
                        });

            }
        }
    }

    /**
     * Checks whether a picked file already has a bean by rebuilding the bean id as the file id
     * plus the matching suffix; for example, local file id 7 matches a bean whose id is "7"
     * followed by LOCAL_TYPE. When both files are given, only localFile is checked, and false is
     * returned when both are null. The list must be non-null whenever a file is given, and each
     * bean id must be non-null because toString is called on it.
     */
    public static boolean isFileInList(LocalFile localFile,CloudFile cloudFile,ArrayList<WorklineEditOrSendActivity.FileBean> fileBeanArrayList){
        //判断是否已存在该文件
        if (localFile != null) {
            for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanArrayList) {
                if (TextUtils.equals(fileBean.getId().toString(), localFile.getId().toString() + WorklineEditOrSendActivity.FileBean.LOCAL_TYPE)) {
                    return true;
                }
            }
        } else if (cloudFile != null) {
            for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanArrayList) {
                if (TextUtils.equals(fileBean.getId().toString(), cloudFile.getId().toString() + WorklineEditOrSendActivity.FileBean.CLOUD_TYPE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true on the first bean showing the uploading text. A null list throws
     * NullPointerException.
     */
    public static boolean hasUploadingFile(ArrayList<WorklineEditOrSendActivity.FileBean> fileBeanList,Context mContext){
        for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanList) {
            if (TextUtils.equals(fileBean.getStatus(), mContext.getString(R.string.uploading))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first bean showing the upload_fail text. An empty list gives false.
     */
    public static boolean hasFailedUpload(ArrayList<WorklineEditOrSendActivity.FileBean> fileBeanList,Context mContext){
        for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanList) {
            if (TextUtils.equals(fileBean.getStatus(), mContext.getString(R.string.upload_fail))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of the beans whose status is the upload_success text, keeping their order
     * and leaving the input list unchanged.
     */
    public static ArrayList<WorklineEditOrSendActivity.FileBean> filterUploadedFiles(ArrayList<WorklineEditOrSendActivity.FileBean> fileBeanList,Context mContext){
        ArrayList<WorklineEditOrSendActivity.FileBean> list = new ArrayList<>();
        for (WorklineEditOrSendActivity.FileBean fileBean : fileBeanList) {
            if (TextUtils.equals(fileBean.getStatus(), mContext.getString(R.string.upload_success))) {
                list.add(fileBean);
            }
        }
        return list;
    }

    /**
     * Looks up a bean id among the cloud files first, then the local files, and returns whether a
     * match was found. Only when isRemove is true is the matched file also removed, so false makes
     * this a pure lookup. The local list is searched when the cloud list was null, empty, or held
     * no match. Example: id "3" plus CLOUD_TYPE found at index 2 with isRemove true removes
     * element 2 of cloudFileList and returns true without touching localFileList.
     */
    public static boolean removeFileById(String id, ArrayList<CloudFile> cloudFileList, ArrayList<LocalFile> localFileList,boolean isRemove){
        //cloudFiles
        boolean isRemoved = false;
        // Records whether the cloud list was searched at all. Together with isRemoved, it decides
        // whether the local search must run.
        boolean isRemoveCloud = true;
        // Shared by both searches. It is still -1 when the local search begins, because that
        // search runs only after the cloud search missed or was skipped.
        int removeIndex = -1;
        if(cloudFileList != null && cloudFileList.size() > 0){
            for (int i = 0; i < cloudFileList.size(); i++) {
                if (TextUtils.equals(id, cloudFileList.get(i).getId() + WorklineEditOrSendActivity.FileBean.CLOUD_TYPE)) {
                    isRemoved = true;
                    removeIndex = i;
                    break;
                }
            }

            if(isRemove && removeIndex > -1) {
                // removeIndex is an int, so this calls remove by position, not remove by object.
                cloudFileList.remove(removeIndex);
            }

        }else{
            isRemoveCloud = false;
        }

        //localFiles
        if(!(isRemoveCloud&&isRemoved) && localFileList != null && localFileList.size() > 0){


            // Local files match by their id plus LOCAL_TYPE, the same form the bean ids use.
            for (int i = 0; i < localFileList.size(); i++) {
                if (TextUtils.equals(id, localFileList.get(i).getId() + WorklineEditOrSendActivity.FileBean.LOCAL_TYPE)) {
                    isRemoved = true;
                    removeIndex = i;
                    break;
                }
            }

            if(isRemove && removeIndex > -1) {
                localFileList.remove(removeIndex);
            }
        }

        return isRemoved;
    }

    /**
     * 判断是否有本地图片
     */
    public static boolean hasLocalImage(ArrayList<WorklineEditOrSendActivity.ImageViewBean> imageList){
        //判断文件列表里是否有本地图片
        for (WorklineEditOrSendActivity.ImageViewBean imageViewBean : imageList) {
            // Returns on the first entry of type 0. An empty list gives false, and a null list
            // throws NullPointerException.
            if (imageViewBean.getType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有加号图片
     */
    public static boolean hasSpecialImage(ArrayList<WorklineEditOrSendActivity.ImageViewBean> imageList){
        for (WorklineEditOrSendActivity.ImageViewBean imageViewBean : imageList) {
            // Scans for the first entry whose type is -2. An empty list gives false.
            if (imageViewBean.getType() == -2) {
                return true;
            }
        }
        return false;
    }
}
