/*
 * Receives phone state changes as a number, an integer state code and reason text.
 */
package com.torvodex.meetinglib.session;

public interface PhoneListener {
	public void onPhoneStateChanged(String phone, int stateCode, String reason);
}
