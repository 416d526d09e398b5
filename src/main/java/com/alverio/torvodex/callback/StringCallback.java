/*
 * Declares a callback that receives one String result.
 */
package com.alverio.torvodex.callback;

public interface StringCallback {
	void onCallBack(String result);
}
