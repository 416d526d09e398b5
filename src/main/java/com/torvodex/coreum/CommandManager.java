package com.torvodex.coreum;

import java.util.HashMap;

/**
 * Package-private, so only com.torvodex.coreum code can register or acknowledge.
 */
class CommandManager {

	public static native void setListener(ICommandListener listener);
	
	public static native void sendACK(String idFrom, String idStamp, HashMap<String, String> params);
}
