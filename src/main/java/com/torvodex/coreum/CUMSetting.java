/*
 * Settings passed to native initialization. Client type defaults to the Android box code and
 * language to zh_CN; the other fields start null.
 */
package com.torvodex.coreum;

public class CUMSetting {
	public int clientType = ClientType.CLIENT_TYPE_ANDROID_BOX; //!< 给服务器看的客户端类型
	public String httpServer; //!< 家族Http服务器。生产环境可以不填，将自动设置成默认Http服务器地域
	public String userdataDirectory; //!< 用于存放用户的持久化数据，比如离线消息，本地联系人等。
	public String cacheDirectory; //!< 用于存放消息附件，如图片等
	public String language = "zh_CN"; //!< 默认中文
	public String appKey; //!< 分配的应用Key，和分发的Token密钥对使用
}
