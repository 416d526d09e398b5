/*
 * Fans camera events out to a fixed set of CameraDataListener objects kept by name in a map. The
 * eagerly created singleton fills the map once in its constructor, with a CameraTimerManager under
 * the key "camClock". notifySubscription and notifyCameraData call every listener in turn, and
 * getListener returns one by its key.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.video.UserCameraID;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VideoEventDispatcher {

    private static VideoEventDispatcher instance = new VideoEventDispatcher();
    private Logger logger = Logger.getLogger(VideoEventDispatcher.class);
    private Map<String, CameraDataListener> listeners; //存放订阅新视频监听类


    private VideoEventDispatcher() {
        listeners = new HashMap<String, CameraDataListener>();

        listeners.put("camClock", new CameraTimerManager());
    }

    public static VideoEventDispatcher getInstance() {
        return instance;
    }

    /**
     * Returns null for a key that was never put.
     */
    public CameraDataListener getListener(String className) {
        return listeners.get(className);
    }

    //收到新的订阅视频消息
    public void notifySubscription(Vector<UserCameraID> userCameraIDs, boolean done) {
        for (CameraDataListener l : listeners.values()) {
            // Each listener runs in its own try block, so one that throws is logged and the others
            // are still notified; the order follows the HashMap and is not fixed.
            try {
                l.onSubscription(userCameraIDs, done);
            } catch (Exception he) {
                logger.info("meetinglog   subsriber hand error:" + he);
            }
        }
    }

    //收到视频数据
    public void notifyCameraData(UserCameraID userCameraID) {
        for (CameraDataListener listener : listeners.values()) {
            try {
                listener.onCameraData(userCameraID);
            } catch (Exception ie) {
                logger.info("meetinglog camaraDataComing hand error:" + ie);
            }
        }

    }
}
