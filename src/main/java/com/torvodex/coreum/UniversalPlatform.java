/*
 * Starts the native platform on Android and forwards session calls to it. The package-private
 * helper first initializes MeetingHelper, then loads the native libraries in a fixed order and
 * registers the context. The public initialize overloads then build or take a CUMSetting and pass
 * it, with the IClient listener, to the native initialize. The native methods resolve only after
 * their libraries are loaded, so initialize has to succeed before login, handleXml,
 * updateConnectStatus or logout.
 */
package com.torvodex.coreum;

import android.content.Context;

import com.cloudroom.tool.MeetingHelper;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

public class UniversalPlatform {

	static NativeWebRtcContextRegistry contextRegistry = new NativeWebRtcContextRegistry();

	/**
	 * Returns false as soon as MeetingHelper init fails, before any library is loaded.
	 */
	static boolean initialize(Context context , String appid){
		if (MeetingHelper.getInstance().init(context, appid, context.getPackageName()) == false)
			return false;

		// Qt libraries load first and CoreUM last. Catching Throwable also catches
		// UnsatisfiedLinkError for a missing library and turns it into a false return.
		try {
            System.loadLibrary("Qt5Core");
            System.loadLibrary("Qt5AndroidExtras");
            System.loadLibrary("Qt5Network");
            System.loadLibrary("Qt5Gui");

			System.loadLibrary("protobuf_lite.cr");
			System.loadLibrary("YUtils");

			System.loadLibrary("Gloox");
			System.loadLibrary("easySQLite");

			System.loadLibrary("MeetingSDKWrapper");
			System.loadLibrary("CoreUM");

			contextRegistry.register(context);
		}catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static final int INITIAL_ERROR_OK = 0;
	public static final int INITIAL_ERROR_UNKNOWN = 1;
	public static final int INITIAL_ERROR_SETTINGINVALID = 2;

	/**
	 * Builds a default setting: Android box client type, user data under the app-private CoreUM
	 * directory, and the fixed app key. httpServer and cacheDirectory stay null.
	 */
	public static int initialize(Context context, String appid,IClient listener) {

		if(UniversalPlatform.initialize(context, appid) == false){
			return INITIAL_ERROR_UNKNOWN;
		}

		// getDir creates the app-private directory if it is absent; toString yields its path.
		String cacheDir = context.getDir("CoreUM", Context.MODE_PRIVATE).toString();

		CUMSetting setting = new CUMSetting();
		setting.clientType = ClientType.CLIENT_TYPE_ANDROID_BOX;
		setting.userdataDirectory = cacheDir;
        setting.appKey = "YOUR_APP_KEY";

		return UniversalPlatform.initialize(listener,setting);
	}
	/**
	 * Same as the overload above, but passes the caller's setting through unchanged.
	 */
	public static int initialize(Context context, String appid,IClient listener, CUMSetting setting) {

		if(UniversalPlatform.initialize(context, appid) == false){
			return INITIAL_ERROR_UNKNOWN;
		}

		return UniversalPlatform.initialize(listener,setting);
	}

	/**
	 * Called last by both Context overloads; its int result goes back to their callers as is.
	 */
	public static native int initialize(IClient listener, CUMSetting setting);
	
	public static native void uninitialize();
	
	public static native void login(String token,String account, String password);
	public static native void handleXml(String xml);
	public static native void updateConnectStatus(boolean isConnect);
	public static native void logout();

}
