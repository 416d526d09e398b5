/*
 * Keeps one 10-second RxJava countdown per subscribed camera. When a countdown expires without
 * being reset, it calls displayLoadingVideo(camera, false) on the listener. onSubscription cancels
 * every timer and starts a fresh one for each camera in the new set. onCameraData restarts only
 * timers that already exist, so frames from a camera that is not subscribed start nothing. Access
 * to the timer map is guarded by the instance lock. If the listener has not been set through
 * setListener when a timer fires, the firing does nothing.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.video.UserCameraID;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 使用rx为每个订阅的摄像头计时，收到该摄像头数据时重新计时，计时结束后通知关闭加载画面
 */
public class CameraTimerManager implements CameraDataListener {

    private Logger logger = Logger.getLogger(CameraTimerManager.class);

    /**
     * Set after construction through setListener and read on the timer's background thread.
     */
    private MeetingListener listener;

    public void setListener(MeetingListener meetingEventListener) {
        this.listener = meetingEventListener;
    }

    /**
     * Keyed by the camera id and the member jid joined as text, so the same camera number from
     * different members gets separate timers.
     */
    private Map<String, Subscription> timers = new HashMap<>();

    private void clearTimers() {
        synchronized (this) {
            logger.info("meetinglog   synchronized (this) closeCamClock" + "  清除已存在的计时器" + "+ thread==" + Thread.currentThread().getId());
            for (String key :
                    timers.keySet()) { //取消之前的计时
                // Unsubscribing cancels the pending delay, so a cancelled camera's callback never
                // runs.
                if (timers.get(key) != null) timers.get(key).unsubscribe();
            }
            timers.clear();
            logger.info("meetinglog  synchronized (this) closeCamClock" + "  清除已存在的计时器 完成" + " thread==" + Thread.currentThread().getId());
        }

    }

    private void startTimer(final UserCameraID cameraID) {
        logger.info("meetinglog  synchronized (this) createCamClock" + " 开始  + thread==" + Thread.currentThread().getId());
        // The lock is reentrant, so this is also safe when called from the synchronized
        // onSubscription.
        synchronized (this) {
            if (timers == null)
                timers = new HashMap<>();
            timers.put(cameraID.getIdCamera() + cameraID.getJidMember(), createSubscription(cameraID));
        }
        logger.info("meetinglog  synchronized (this) createCamClock" + "   完成" + "+ thread==" + Thread.currentThread().getId());
    }


    private void resetTimer(final UserCameraID cameraID) {
        synchronized (this) {
            if (timers == null) return;
            // Only cameras that already have a timer are restarted; data for unknown cameras is
            // ignored.
            if (timers.get(cameraID.getIdCamera() + cameraID.getJidMember()) != null) {
                timers.get(cameraID.getIdCamera() + cameraID.getJidMember()).unsubscribe(); //强制销毁
                // Cancelling and recreating the subscription restarts the full 10 seconds from
                // now.
                timers.put(cameraID.getIdCamera() + cameraID.getJidMember(), createSubscription(cameraID));
            }
        }

    }

    // 10 秒计时，到时后通知关闭该摄像头的加载画面
    private Subscription createSubscription(final UserCameraID cameraID) {
        // Emits a single item after 10 seconds, so each subscription fires at most once; the
        // callbacks run on a background scheduler thread.
        return Observable.just("").delay(10L, TimeUnit.SECONDS)
                .take(1)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String result) {
                                   logger.info("meetinglog  onCompleted cam==" + cameraID + ")(Thread == " + Thread.currentThread().getId() + "meetingEventListener == " + listener);
                                   // With no listener, an expired timer has no effect.
                                   if (listener == null) return;
                                   listener.displayLoadingVideo(cameraID, false);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // An error is only logged; the timer entry stays in the map until
                                // the next clear or reset.
                                logger.info("meetinglog CamClockVideoLiienner 分发事件异常 " + e.getMessage());
                            }
                        });
    }


    @Override
    public synchronized void onSubscription(Vector<UserCameraID> cams, boolean isSubscription) {
        logger.info("meetinglog 订阅事件分发 cams==" + cams + ")(Thread == " + Thread.currentThread().getId());
        // Clearing comes before the empty check, so a null or empty camera list cancels all timers
        // and starts none.
        this.clearTimers(); //清除之前订阅的人
        if (cams == null || cams.size() == 0) return;
        for (UserCameraID cam :
                cams) {
            this.startTimer(cam);
        }

    }

    @Override
    public void onCameraData(UserCameraID usr) {
        // While frames keep arriving less than 10 seconds apart, the camera's callback keeps being
        // postponed.
        this.resetTimer(usr);
    }
}
