package com.alverio.torvodex.protocol.File.response;

/**
 * Answer to an upload: where the stored file can be fetched (the fileId and url every file
 * operation answers with).
 */
public class FileUploadResult extends FileOperateResult {
}
