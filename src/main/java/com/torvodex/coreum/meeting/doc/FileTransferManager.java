package com.torvodex.coreum.meeting.doc;

public class FileTransferManager {
    public static int middle        = 1;
    public static int low           = 2;
    /**
     * Priority levels: high 0, middle 1, low 2. FileLevel_Butt (3) is their count.
     */
    public static int high          = 0;
    public static int FileLevel_Butt = 3;

    /**
     * Failure codes span 0 to 3, with compression failure at 0.
     */
    public static int TRANS_FAILED          = 1;        //传输失败
    public static int TRANS_TIMEOUT         = 2;        //超时
    public static int COMPRESS_FAILED       = 0;        //压缩失败
    public static int UNCOMPRESS_FAILED     = 3;        //解压缩失败


    public interface ITransferProcess{
        /**
         * 进度通知
         * @param fileId 文件ID
         * @param percent 进度百分比
         * @param bCompressed 是否压缩
         */
        void onProgress(String fileId, int percent, boolean bCompressed);

        /**
         * 文件传输完成
         * @param fileId 文件ID
         * @param bCompressed 是否压缩
         * @param fileFullName 文件保存的全路径
         * @param rawFileSize 文件原始大小
         * @param transFileSize 文件传输大小
         */
        void onSuccess(String fileId, boolean bCompressed, String fileFullName, long rawFileSize, long transFileSize);

        /**
         * 文件传输失败
         * @param fileId 文件Id
         * @param reasonCode 失败原因
         */
        void onFailure(String fileId, int reasonCode);
    }

    /**
     * level takes one of high, middle or low.
     */
    public static native void  getFile(ITransferProcess iProcess, String fileId, String fileFullName ,int level);

    /**
     * Uses middle priority when none is given.
     */
    public static void getFile(ITransferProcess iProcess, String fileId, String fileFullName){
        getFile(iProcess,fileId,fileFullName,middle);
    }


    /**
     * The same fileId given to getFile identifies the transfer.
     */
    public static native void  setFileTransferPause(String fileId,boolean bSuspend);


    /**
     * 取消传输
     * @param fileId 文件ID
     */
    public static native void  cancelFile(String fileId);
}
