/*
 * Downloads the files of queued chat messages on one background thread, in queue order.
 * onStartCommand clears the paused flag and asks fileDownloader to run, which starts a worker
 * thread only when none is alive. The worker reads the head of the shared static list, downloads
 * it, and removes it unless a pause came in. When the loop ends, the worker either restarts itself
 * for work that arrived late or clears running and stops the service.
 */
package com.alverio.torvodex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alverio.torvodex.util.CommonUtils;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Downloads the files of chat messages one after another. FileActivity queues a message in
 * pendingMsgs (the head is the one downloading, the others wait) and starts the service; pausing
 * sets downloadTask paused and stops fileDownloader, and drops the head. A file lands where
 * FileActivity looks for it: transfer_files/(url hash + file name).
 */
public class DownloadService extends Service {
    private static Logger logger = Logger.getLogger(DownloadService.class);

    /**
     * Shared between threads: code that reads and then acts on it must lock the list itself, as
     * downloadAll does when it reads the head.
     */
    public static final List<ChatMsg> pendingMsgs = Collections.synchronizedList(new ArrayList<ChatMsg>());

    public static final DownloadTask downloadTask = new DownloadTask();

    public static final FileDownloader fileDownloader = new FileDownloader();

    /** The download in progress; a paused one stops after its current block. */
    public static class DownloadTask {
        private volatile boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isPaused() {
            return paused;
        }
    }

    /** Works through pendingMsgs while running; setRunning(context, true) starts it again. */
    public static class FileDownloader {
        private volatile boolean running;
        private Thread worker;

        public synchronized void setRunning(Context context, boolean running) {
            this.running = running;
            // A call while the worker is alive only sets the flag, so one worker runs at a time;
            // the application context is captured because the thread outlives this call.
            if (running && (worker == null || !worker.isAlive())) {
                final Context appContext = context.getApplicationContext();
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAll(appContext);
                    }
                }, "DownloadService");
                worker.start();
            }
        }

        public boolean isRunning() {
            return running;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With an empty queue no worker is started.
        if (!pendingMsgs.isEmpty()) {
            downloadTask.setPaused(false);
            fileDownloader.setRunning(this, true);
        }
        return START_NOT_STICKY;
    }

    private static void downloadAll(Context context) {
        while (fileDownloader.isRunning() && !downloadTask.isPaused()) {
            ChatMsg msg;
            synchronized (pendingMsgs) {
                if (pendingMsgs.isEmpty()) {
                    break;
                }
                // The head is read but not removed, so a paused message stays first for the next
                // start.
                msg = pendingMsgs.get(0);
            }
            Object content = CommonUtils.parseChatMsgContent(msg);
            // A message whose content is not a FileMsg is removed without a download, and so is a
            // failed one, because the result of download is not checked.
            if (content instanceof FileMsg) {
                download((FileMsg) content);
            }
            // Checked after the download so that a message cut short by a pause stays in the list.
            if (downloadTask.isPaused()) {
                break;
            }
            pendingMsgs.remove(msg);
        }
        // This block and setRunning lock the same object: if a message was queued while setRunning
        // still saw this worker alive, the check here sees it and starts a new worker.
        synchronized (fileDownloader) {
            fileDownloader.worker = null;
            if (fileDownloader.isRunning() && !downloadTask.isPaused() && !pendingMsgs.isEmpty()) {
                fileDownloader.setRunning(context, true);
                return;
            }
            fileDownloader.running = false;
            context.stopService(new Intent(context, DownloadService.class));
        }
    }

    /** Fetches the file to its place, through a temporary file so that no half file is found. */
    static boolean download(FileMsg fileMsg) {
        String url = CommonUtils.unwrapCData(fileMsg.getFileUrl());
        String name = fileMsg.getFileName() == null ? "" : new File(fileMsg.getFileName()).getName();
        // The name is the hash of the raw getFileUrl value, before unwrapping, plus the base file
        // name; for example, "a/b.txt" becomes "b.txt", so the file stays in transfer_files.
        File target = new File(CommonUtils.getStarDir("/transfer_files/") + fileMsg.getFileUrl().hashCode() + name);
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Returning here still runs both finally blocks, which close the streams and
                    // delete the partial file, so a resumed download starts from byte zero.
                    if (downloadTask.isPaused()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(target);
        } catch (Exception e) {
            logger.info("download of " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename, no .part file is left, so this deletes only what a
            // failure or a pause left behind.
            if (part.exists()) {
                part.delete();
            }
        }
    }
}
