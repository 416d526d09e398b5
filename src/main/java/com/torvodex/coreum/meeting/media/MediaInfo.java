/*
 * Playback state holder passed to MediaManager.getMediaInfo; the package-private constructor
 * starts it at MEDIA_STATE_STOP.
 */
package com.torvodex.coreum.meeting.media;

public class MediaInfo {
    public int      state;              //状态
    public String   jidMember;          //成员jid
    public String   mediaName;          //媒体名称

    MediaInfo(){
        this.state = MediaManager.MEDIA_STATE_STOP;

    }
}
