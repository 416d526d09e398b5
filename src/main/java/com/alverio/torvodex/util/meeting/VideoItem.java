/*
 * Holds one video tile: a camera ID with the member's nickname and jid. Two items count as equal
 * when MeetingHelper2.isSameUser matches their camera IDs.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.video.UserCameraID;

public class VideoItem {

    private UserCameraID cameraId;

    private String nickname;

    private String jid;

    public UserCameraID getCameraId() {
        return cameraId;
    }

    public void setCameraId(UserCameraID cameraId) {
        this.cameraId = cameraId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    @Override
    public boolean equals(Object o) {
        VideoItem videoItem = (VideoItem) o;
        // Vector.contains relies on this equality to drop duplicate tiles in
        // VideoSubscribeManager; when isSameUser says no, an item equals only itself.
        if (MeetingHelper2.isSameUser(this.getCameraId(), videoItem.getCameraId())) {
            return true;
        }
        return super.equals(o);
    }

    public String toString() {
        return "{" + cameraId + "," + nickname + "," + jid + "}";
    }
}
