/*
 * Conversion callbacks: state changes arrive as COVER_INFO, success as a DocConvertResponse, and
 * local or server failures as int error codes.
 */
package com.torvodex.coreum.meeting.doc;

public interface IFileConvertListener {
    /**  本地出错*/
    void    localFailure(int errCode);

    /** 上下文状态变更通知 */
    void    convertStateChange(COVER_INFO coverInfo);

    /** 转码成功*/
    void    convertSuccess(DocConvertResponse convertRsponse);

    /** 服务器转码错误*/
    void    convertFailure(int errCode);

}
