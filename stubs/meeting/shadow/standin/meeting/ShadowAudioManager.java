/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.audio.AudioManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.meeting.audio.AudioManager;
import com.torvodex.coreum.meeting.audio.IAudioListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Microphone states: 1 not in the meeting, 2 closed, 3 open. A switch is told to the listener and
 * to the other members' clients.
 */
@Implements(AudioManager.class)
public class ShadowAudioManager {

    @Implementation
    protected static void setAudioListener(IAudioListener listener) {
        MeetingSdk.audioListener = listener;
    }

    @Implementation
    protected static int getAudioStatus(String id) {
        return MeetingSdk.audioStatus(id);
    }

    @Implementation
    protected static void openMic(String id) {
        MeetingSdk.setAudio(id, MeetingSdk.STATUS_OPEN, true);
    }

    @Implementation
    protected static void closeMic(String id) {
        MeetingSdk.setAudio(id, MeetingSdk.STATUS_CLOSED, true);
    }

    @Implementation
    protected static void closeAllMic() {
        if (MeetingSdk.current != null) {
            for (String jid : new ArrayList<String>(MeetingSdk.current.members.keySet())) {
                MeetingSdk.setAudio(jid, MeetingSdk.STATUS_CLOSED, true);
            }
        }
    }

    @Implementation
    protected static boolean isOpenedMic() {
        return MeetingSdk.audioStatus(MeetingSdk.self()) == MeetingSdk.STATUS_OPEN;
    }
}
