/*
 * Process-wide registry of camera-change listeners; notifyCameraChanged hands each registered
 * listener to the TaskExecutor, so callbacks run off the caller's thread.
 */
package com.torvodex.meetinglib.utils;

import java.util.Vector;

public class CameraChangeNotifier {
	private static CameraChangeNotifier instance = new CameraChangeNotifier();

	Vector<CameraChangeListener> listeners = new Vector<CameraChangeListener>();

	public static CameraChangeNotifier getInstance() {
		return instance;
	}

	public synchronized void addListener(CameraChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(CameraChangeListener listener) {
		listeners.remove(listener);
	}

	public synchronized void notifyCameraChanged() {
		for (final CameraChangeListener listener : listeners) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// An exception from a listener is dropped inside its own task and never
					// reaches the notifier's caller.
					try {
						listener.minCameraChange();
					} catch (Exception e) {
					}
				}
			});
		}
	}
}
