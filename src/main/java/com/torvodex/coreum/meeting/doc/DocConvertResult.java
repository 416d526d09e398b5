/*
 * Conversion outcome made of an error code, a result type, a page size and a set of output paths,
 * plus the int codes those fields take. Error codes run from -1 (generic) through 12, output
 * formats from 0 to 4, and result types from 0 to 2. A new instance reports NO_ERR, PAGE_PIC, a
 * 0×0 size and a null file set.
 */
package com.torvodex.coreum.meeting.doc;

import java.util.Set;

public class DocConvertResult {
    public static int ERR_NETWORK = -1;// 通用错误，没有详细原因
    public static int NO_ERR = 0;// 没有错误
    public static int COVER_CANCELED = 1;// 用户自主取消
    public static int UNSETUP_PRINTER = 2;// 没有安装打印机
    public static int NO_ASSOCIATION = 3;// 缺少PDF阅读器的关联程序
    public static int NO_MSOFFICE = 4;// Office组件无法启动
    public static int SHELL_PRNT_FAIL = 5;// 调用打印接口失败
    public static int TIME_OUT = 6;// 文档转换超时
    public static int NOT_ENOUGH_DISK = 7;// 磁盘空间不足
    public static int GET_PRINT_RESULT_FAIL = 8;// 得不到打印结果
    public static int ERR_IN_PRINT = 9;//打印过程出错
    public static int ERR_OPEN_FAILED = 10;// 打开文件失败
    public static int CREATE_PATH_FAILED = 11;// 创建目录失败
    public static int CREATE_FILE_FAILED = 12;// 创建文件失败

    /* 输出图片类型 */
    public static int PFD_EME = 1;
    public static int PFD_JPG = 2;
    public static int PFD_PPTANIM = 3;
    public static int PFD_PNG = 4;
    public static int PFD_EMF = 0;
    /**
     * A count rather than a format: the five formats 0 to 4 sit below it, so it works as an
     * exclusive upper bound when checking a format value.
     */
    public static int PAGE_FORMAT_DEF_BUTT = 5;//输出图片类型的种类数

    /* 转换结果类型 */
    public static int PPT_ANIM = 1;//PPT带动画
    public static int PPT_NOANIM = 2;//PPT无动画
    public static int PAGE_PIC = 0;//图片
    /**
     * Likewise an exclusive bound: the valid result types are 0, 1 and 2.
     */
    public static int RSLT_TYPE_BUTT = 3;//结果的种类数

    private int     errCode     = NO_ERR; //错误码
    private int       type        = PAGE_PIC;//类型
    private int     width       = 0; //宽度
    private int     height      = 0;//高度
    /**
     * Left null by the constructor; being a Set, it holds each path once, in whatever order the
     * set given to setRsltFiles keeps.
     */
    private Set<String> rsltFiles;//图片路径列表

    public DocConvertResult(){
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Set<String> getRsltFiles() {
        return rsltFiles;
    }

    public void setRsltFiles(Set<String> rsltFiles) {
        this.rsltFiles = rsltFiles;
    }

    @Override
    public String toString() {
        return "DocConvertResult{" +
                "errCode=" + errCode +
                ", type=" + type +
                ", width=" + width +
                ", height=" + height +
                ", rsltFiles=" + rsltFiles +
                '}';
    }
}
