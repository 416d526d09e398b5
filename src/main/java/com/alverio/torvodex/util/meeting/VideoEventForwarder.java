/*
 * Relays meeting video events to a MeetingListener. Most callbacks are logged and forwarded
 * directly on the calling thread. Camera-data notifications instead queue a task on a
 * single-thread executor. That task builds a frame through VideoManager for the camera and hands
 * it to the listener, so frame handling happens off the caller's thread. The open-video and
 * close-video callbacks call the listener without a null check, so they need a non-null listener.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.meeting.video.VideoManager;
import com.torvodex.meetinglib.video.VideoEventListener;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 会议视频事件转发
 */

public class VideoEventForwarder implements VideoEventListener {
    Logger logger = Logger.getLogger(VideoEventForwarder.class);
    /**
     * One worker with room for 64 queued tasks. When the queue is full, DiscardOldestPolicy drops
     * the oldest waiting task and retries, so the 65th pending frame request evicts the first and
     * the newest requests are favored.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
    private MeetingListener listener;

    public VideoEventForwarder(MeetingListener meetingListener) {
        this.listener = meetingListener;
    }

    @Override
    public void onMainVideoChange2(UserCameraID oldCamera, UserCameraID newCamera) {
        logger.info("meetinglog onMainVideoChange() oldMainVideo=" + oldCamera + ")(newMainVideo ==" + newCamera);
        if (listener != null) {
            listener.onMainVideoChange(oldCamera, newCamera);
        }
    }

    @Override
    public void onUpdateVideoWall2(Vector<UserCameraID> newVideoWall) {
        // The size() call dereferences the argument before any check, so the wall vector must be
        // non-null.
        logger.info("meetinglog onUpdateVideoWall() cameras.size=" + newVideoWall.size() + ")(cameras == " + newVideoWall);
        if (listener != null) {
            listener.onUpdateVideoWall(newVideoWall);
        }
    }


    @Override
    public void onMemberCameraData(final UserCameraID cameraId) {
        // The camera id is captured for the queued task; this callback returns as soon as the task
        // is queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VideoFrame videoFrame = new VideoFrame();
                // A fresh VideoFrame for each task is passed to VideoManager for this camera, then
                // handed on.
                VideoManager.getVideoFrame(cameraId, videoFrame);
                if (videoFrame == null) return;
                if (listener != null) {
                    // The listener receives frames on the executor's worker thread, not on the
                    // thread that called this method.
                    listener.onMemberCameraData(cameraId, videoFrame);
                }

            }

        });
        return;


    }

    @Override
    public void onCameraNumberChange2(String jidMember) {
        logger.info("meetinglog onCameraNumberChange() jidMember=" + jidMember);
        if (listener != null) {
            listener.onCameraNumberChange(jidMember);
        }
    }

    @Override
    public void onDefaultCameraChange2(String jidMember, short idCamera) {
        logger.info("meetinglog onDefaultCameraChange() jidMember=" + jidMember + ")(idCamera == " + idCamera);
        if (listener != null) {
            // The camera id arrives as a short and is forwarded unchanged with the member jid.
            listener.onDefaultCameraChange(jidMember, idCamera);
        }
    }

    @Override
    public void onVideoOpened(String jidMember) {
        logger.info("meetinglog onOpenMemberVideo() jidMember=" + jidMember);
        // There is no null check here, unlike the other forwarding methods.
        listener.onOpenMemberVideo(jidMember);
    }

    @Override
    public void onVideoClosed(String jidMember) {
        logger.info("meetinglog onCloseMemberVideo() jidMember=" + jidMember);
        // The same rule applies here: a null listener throws.
        listener.onCloseMemberVideo(jidMember);

    }

    @Override
    public void onRequestOpenVideo2(String jidOperator) {
        logger.info("meetinglog onRequestOpenVideo() jidMember=" + jidOperator);
        if (listener != null) {
            listener.onRequestOpenVideo(jidOperator);
        }
    }

    @Override
    public void onRefuseOpenVideo2(String jidOperator) {
        logger.info("meetinglog onRefuseOpenVideo() jidOperator=" + jidOperator);
        if (listener != null) {
            listener.onRefuseOpenVideo(jidOperator);

        }
    }

    @Override
    public void onWatchVideosPause() {
        logger.info("meetinglog onOpenMemberVideo() ");
        if (listener != null) {
            // Has no arguments; only the pause notice is forwarded.
            listener.onWatchVideosPause();
        }

    }

    @Override
    public void openDeviceResult(String jidMember, boolean bSuccess) {
        logger.info("meetinglog onOpenDeviceResult() sid=" + jidMember + ")(bSuccess == " + bSuccess);
        if (listener != null) {
            // The success flag for opening the member's device is forwarded unchanged.
            listener.onOpenDeviceResult(jidMember, bSuccess);
        }
    }


}
