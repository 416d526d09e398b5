/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.video.VideoManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.meeting.video.CameraInfo;
import com.torvodex.coreum.meeting.video.IVideoListener;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Vector;

/**
 * Each member has one camera (id 1, "FRONT camera"); camera states are 1 not in the meeting,
 * 2 closed, 3 open. No frames are produced.
 */
@Implements(VideoManager.class)
public class ShadowVideoManager {
    static final short CAMERA_ID = 1;
    static final String CAMERA_NAME = "FRONT camera";

    @Implementation
    protected static void setVideoListener(IVideoListener listener) {
        MeetingSdk.videoListener = listener;
    }

    @Implementation
    protected static boolean openVideo() {
        MeetingSdk.setVideo(MeetingSdk.self(), MeetingSdk.STATUS_OPEN, true);
        return MeetingSdk.current != null;
    }

    @Implementation
    protected static void closeVideo() {
        MeetingSdk.setVideo(MeetingSdk.self(), MeetingSdk.STATUS_CLOSED, true);
    }

    @Implementation
    protected static void openMemberVideo(String jid) {
        MeetingSdk.setVideo(jid, MeetingSdk.STATUS_OPEN, true);
    }

    @Implementation
    protected static void closeMemberVideo(String jid) {
        MeetingSdk.setVideo(jid, MeetingSdk.STATUS_CLOSED, true);
    }

    @Implementation
    protected static int getVideoStatus(String jid) {
        return MeetingSdk.videoStatus(jid);
    }

    @Implementation
    protected static void getAllCamera(String jid, Vector<CameraInfo> cameras) {
        if (MeetingSdk.videoStatus(jid) != 1) {
            CameraInfo info = new CameraInfo();
            info.idCamera = CAMERA_ID;
            info.name = CAMERA_NAME;
            cameras.add(info);
        }
    }

    @Implementation
    protected static void getAllOpenedCamera(String jid, Vector<UserCameraID> cameras) {
        if (MeetingSdk.videoStatus(jid) == MeetingSdk.STATUS_OPEN) {
            cameras.add(camera(MeetingSdk.bare(jid)));
        }
    }

    @Implementation
    protected static void getAllOpenedCameraEx(Vector<UserCameraID> cameras) {
        if (MeetingSdk.current != null) {
            for (String jid : MeetingSdk.current.members.keySet()) {
                getAllOpenedCamera(jid, cameras);
            }
        }
    }

    @Implementation
    protected static boolean isOpenedCamera(UserCameraID id) {
        return id != null && MeetingSdk.videoStatus(id.jidMember) == MeetingSdk.STATUS_OPEN;
    }

    /** The main camera is the host's. */
    @Implementation
    protected static void getMainCamera(UserCameraID camera) {
        if (MeetingSdk.current == null) {
            camera.clear();
        } else {
            camera.set(camera(MeetingSdk.current.host));
        }
    }

    @Implementation
    protected static void getDefaultCamera(String jid, UserCameraID camera) {
        camera.set(camera(MeetingSdk.bare(jid)));
    }

    @Implementation
    protected static String getCurrentDevice() {
        return CAMERA_NAME;
    }

    @Implementation
    protected static void getAllDeviceSID(Vector<String> devices) {
        devices.add(CAMERA_NAME);
    }

    @Implementation
    protected static String getDeviceNameBySID(String sid) {
        return sid;
    }

    static UserCameraID camera(String jid) {
        UserCameraID id = new UserCameraID();
        id.jidMember = jid;
        id.idCamera = CAMERA_ID;
        return id;
    }
}
