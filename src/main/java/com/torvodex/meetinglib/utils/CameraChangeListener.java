/*
 * Callback through which listeners learn that the wall's camera set changed.
 */
package com.torvodex.meetinglib.utils;

public interface CameraChangeListener {
	public void minCameraChange();
}
