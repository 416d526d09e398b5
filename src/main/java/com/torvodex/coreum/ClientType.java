/*
 * Client type codes 0 to 4 reported to the server; CUMSetting defaults to the Android box value,
 * 4, and UniversalPlatform sets it explicitly.
 */
package com.torvodex.coreum;

public final class ClientType {
		public static final int CLIENT_TYPE_UNKNOWN         = 0; //!< 未知
		public static final int CLIENT_TYPE_WINDOW_PC       = 1; //!< 桌面终端
		public static final int CLIENT_TYPE_ANDROID_MOBILE  = 2; //!< 手机端安卓
		public static final int CLIENT_TYPE_IOS_MOBILE      = 3; //!< IOS系统 
		public static final int CLIENT_TYPE_ANDROID_BOX     = 4; //!< Android版盒子套装
}
