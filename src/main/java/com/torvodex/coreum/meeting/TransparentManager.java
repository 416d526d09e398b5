/*
 * Sends key/value messages to a list of accounts through native code. Incoming messages are
 * delivered to the registered ITransparentListener with sender, type and parameters.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.Account;

import java.util.HashMap;
import java.util.Vector;

public class TransparentManager {
    public static interface ITransparentListener {
        public abstract void onNotify(String idFrom, int type, HashMap<String, String> params);
    }

	public static final int CUM_CODE_EXTENSION_BASE = 1000; //!< 扩展基础值
	
	//服务器是否支持在线回传
	public static final int CUM_ONLINE_TRANSPARENT = 0;  //!< 在线回传
	public static final int CUM_OFFLINE_TRANSPARENT = 1;  //!< 离线回传

    public static native void setTransparentListener(ITransparentListener listener);

    /**
     * online takes CUM_ONLINE_TRANSPARENT 0 or CUM_OFFLINE_TRANSPARENT 1; code is an int type.
     */
    public static native void sendMessage(Vector<Account> vecTo, HashMap<String, String> params, int online, int code, OnResult result);
}
