package com.alverio.torvodex.util;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.File.response.FileResult;
import com.alverio.torvodex.protocol.File.response.FileUploadResult;
import com.alverio.torvodex.protocol.File.transfer.FileTaskInfo;
import com.alverio.torvodex.protocol.File.transfer.FileTransferListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 文件上传下载: one-call uploads to the file server through FileManager, and downloads from it. An
 * upload answers with the url the server gave the file, a download with the local path; the int
 * the caller passed in comes back unchanged in the answer.
 */
public class FileUploader {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public interface UploadCallback {
        void onResult(boolean success, String urlOrError, int tag);
    }

    public interface DownloadCallback {
        void onResult(boolean success, String pathOrError, int tag);
    }

    public interface SaveCallback extends DownloadCallback {
    }

    /** Uploads a local file (a path or a file: uri) into the user's private space. */
    public static void upload(String serverUrl, String localPath, FileManager.DirType dirType, String profileId,
                              int tag, UploadCallback callback) {
        upload(serverUrl, localPath, dirType, FileManager.Category.pri.toString(), profileId, tag, callback);
    }

    public static void upload(String serverUrl, String localPath, FileManager.DirType dirType, String category,
                              String profileId, final int tag, final UploadCallback callback) {
        // a file: uri is read through the content resolver (which serves it from the device's storage), into a copy
        final boolean copied = localPath.startsWith("file://");
        final File file = copied ? resolved(localPath) : new File(localPath);
        String name = copied ? Uri.parse(localPath).getLastPathSegment() : file.getName();
        FileTransferListener listener = new FileTransferListener() {
            @Override
            public void onStart(FileTaskInfo fileTaskInfo) {
            }

            @Override
            public void onFinish(FileTaskInfo fileTaskInfo) {
            }

            @Override
            public void onSuccess(int statusCode, FileTaskInfo fileTaskInfo, FileResult fileResult) {
                if (copied) {
                    file.delete();
                }
                String url = fileResult instanceof FileUploadResult ? ((FileUploadResult) fileResult).getUrl() : null;
                callback.onResult(url != null, url == null ? "no url in reply" : url, tag);
            }

            @Override
            public void onFailure(int statusCode, String error, FileTaskInfo fileTaskInfo, File failed) {
                if (copied && file != null) {
                    file.delete();
                }
                callback.onResult(false, error, tag);
            }

            @Override
            public void onProgress(FileTaskInfo fileTaskInfo, int bytes, int totalSize) {
            }
        };
        String taskId = UUID.randomUUID().toString();
        if (FileManager.Category.pub == FileManager.Category.fromString(category)) {
            FileManager.getInstance().uploadPublic(profileId, taskId, dirType, serverUrl, file, name, listener);
        } else {
            FileManager.getInstance().uploadPrivate(profileId, taskId, dirType, serverUrl, file, name, listener);
        }
    }

    /** A copy in the app's cache of what the content resolver reads at that file: uri; null if it can't be read. */
    private static File resolved(String uri) {
        Context context = MainApplication.getAppContext();
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            File copy = File.createTempFile("upload", null, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return copy;
        } catch (IOException e) {
            return null;
        }
    }

    public static void uploadFile(String serverUrl, String localPath, FileManager.DirType dirType, String profileId,
                                  int tag, UploadCallback callback) {
        upload(serverUrl, localPath, dirType, profileId, tag, callback);
    }

    public static void uploadFile(String serverUrl, String localPath, FileManager.DirType dirType, String category,
                                  String profileId, int tag, UploadCallback callback) {
        upload(serverUrl, localPath, dirType, category, profileId, tag, callback);
    }

    /**
     * Downloads url (a full file-server address) to localPath. The answer comes on the asking thread: a thread with a Looper
     * (the main one) gets it there, a pool job (a received voice's download) waits for it, as the async client answers only
     * on a Looper. It is no task of the file screens (those keep a record of each file they download).
     */
    public static void downloadFile(String url, final String localPath, final int tag, final DownloadCallback callback) {
        File file = new File(localPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                callback.onResult(true, localPath, tag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.onResult(false, String.valueOf(throwable), tag);
            }
        };
        if (Looper.myLooper() == null) {
            HttpClientUtils.downloadFile(url, handler);
        } else {
            client.get(url, handler);
        }
    }

    public static void download(String url, String localPath, int tag, DownloadCallback callback) {
        downloadFile(url, localPath, tag, callback);
    }

    /** The organisation spaces are public; every other directory is the user's private one. */
    public static FileManager.Category getCategory(FileManager.DirType dirType) {
        return dirType == FileManager.DirType.orgFile || dirType == FileManager.DirType.orgOfficeFile
                || dirType == FileManager.DirType.orgOther ? FileManager.Category.pub : FileManager.Category.pri;
    }

    /** The key a downloaded cloud file is kept under locally. */
    public static String buildFileId(CloudFile cloudFile, FileManager.Category category, FileManager.DirType dirType) {
        return category + "_" + dirType + "_" + cloudFile.getFileId();
    }

    public static String getMimeType(File file) {
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
