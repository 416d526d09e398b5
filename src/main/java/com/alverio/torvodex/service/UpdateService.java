/*
 * Downloads the update package described by the start intent's "update_info" item into the
 * apk_files directory and reports the outcome to UpdateShowActivity through its static
 * mBaseHandler. onStartCommand reads the item and builds the target paths, then startDownload
 * hands the file to an AsyncHttpClient response handler whose callbacks run the rest. Progress
 * arrives as whole-percent messages, and then exactly one completion or failure message follows,
 * each sent only while the handler is non-null. The static downloading flag is set when the
 * request starts and cleared on success, failure or destroy; UpdateShowActivity reads it to decide
 * whether to keep its handler.
 */
package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.alverio.torvodex.update.UpdateShowActivity;
import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket.UpdateItem;

import java.io.File;

import org.apache.http.Header;
import org.apache.log4j.Logger;

public class UpdateService extends Service {

    private UpdateItem updateItem = null;

    private File apkDir = null;

    /**
     * Must be assigned before startDownload runs, because the response handler is constructed with
     * this file as its write target.
     */
    private File apkFile = null;

    /**
     * Last percentage sent to the activity. A new message goes out only when the percentage rises,
     * so the UI gets at most one update per whole percent.
     */
    private int progressCount = 0;

    private Context context = this;

    /**
     * Static so UpdateShowActivity can read it without binding; true from the request's start
     * until success, failure or onDestroy.
     */
    public static boolean downloading;

    Logger logger = Logger.getLogger(UpdateService.class);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects the extras to carry an UpdateItem under "update_info"; with no extras getExtras
        // returns null and this line throws.
        updateItem = (UpdateItem) intent.getExtras().get("update_info");
        // Same directory plus file name that UpdateManager.isUpdateApkValid and UpdateShowActivity
        // rebuild, so they find the file written here.
        apkFile = new File(CommonUtils.getStarDir("/apk_files/") + updateItem.getFileName());
        apkDir = new File(CommonUtils.getStarDir("/apk_files/"));
        // Creates the directory before the download starts so the handler has somewhere to write
        // the file.
        apkDir.mkdirs();
        startDownload(context, updateItem);

        // If the process is killed, the system restarts the service with this same intent, which
        // starts the download again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 启动下载
     */
    public void startDownload(final Context context, final UpdateItem item) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(item.getUrl(), new FileAsyncHttpResponseHandler(apkFile) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Example: 5,242,880 of 10,485,760 bytes gives 5.0 MB written of 10.0 MB, so
                // uploadCount is 5.0 / 10.0 * 100 = 50.
                double writtenM = bytesWritten / 1024.00 / 1024.00;
                double writtenRounded = CommonUtils.roundDouble(writtenM, 3);
                double sizeM = totalSize / 1024.00 / 1024.00;
                double sizeRounded = CommonUtils.roundDouble(sizeM, 3);
                // An unknown or negative total, or one that rounds to zero, would give a
                // meaningless percentage, so the callback is skipped.
                if (sizeRounded <= 0) {
                    return;
                }
                int uploadCount = (int) (writtenRounded / sizeRounded * 100);
                logger.info("updateinfo bytesWritten == " + bytesWritten + ")(totalSize == " + totalSize + ")(uploadCount == " + uploadCount);
                // The first callback always sends, and after that only an increase does, which
                // throttles UI refreshes.
                if (progressCount == 0 || uploadCount > progressCount) {//防止刷新过快
                    progressCount = uploadCount;
                    Message dataMsg = new Message();
                    dataMsg.what = UpdateShowActivity.ACTION_UPDATE_PROGRESS;
                    Bundle bd = new Bundle();
                    bd.putInt("downloadCount", progressCount);
                    // Display text such as "5.0 / 10.0M", rounded to two decimals.
                    String bytesW = CommonUtils.roundDouble(writtenM, 2) + " / " + CommonUtils.roundDouble(sizeM, 2) + "M";
                    bd.putString("bytesWritten", bytesW);
                    dataMsg.setData(bd);
                    // The activity may not have created the handler yet or may have cleared it; in
                    // that case the progress is dropped.
                    if (UpdateShowActivity.mBaseHandler != null) {
                        UpdateShowActivity.mBaseHandler.sendMessage(dataMsg);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Message dataMsg = new Message();
                if (UpdateShowActivity.mBaseHandler != null) {
                    dataMsg.what = UpdateShowActivity.ACTION_UPDATE_INSTALL_APK_COMPLETED;
                    UpdateShowActivity.mBaseHandler.sendMessage(dataMsg);
                }
                // Cleared before stopSelf; onDestroy clears it again.
                downloading = false;
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Message dataMsg = new Message();
                // The failed item travels with the message as obj.
                dataMsg.obj = item;
                if (UpdateShowActivity.mBaseHandler != null) {
                    dataMsg.what = UpdateShowActivity.ACTION_UPDATE_INSTALL_APK_FAILED;
                    UpdateShowActivity.mBaseHandler.sendMessage(dataMsg);
                }
                downloading = false;
                stopSelf();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Runs when the request begins, before any progress callback.
                downloading = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets UpdateShowActivity.onDestroy release its handler once the
        // service is gone.
        downloading = false;
    }

}
