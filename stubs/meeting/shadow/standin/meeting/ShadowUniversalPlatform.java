/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.UniversalPlatform (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.CUMSetting;
import com.torvodex.coreum.IClient;
import com.torvodex.coreum.UniversalPlatform;
import com.torvodex.coreum.meeting.IMeetingListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(UniversalPlatform.class)
public class ShadowUniversalPlatform {

    @Implementation
    protected static int initialize(IClient listener, CUMSetting setting) {
        MeetingSdk.client = listener;
        return UniversalPlatform.INITIAL_ERROR_OK;
    }

    @Implementation
    protected static void uninitialize() {
        MeetingSdk.reset();
    }

    /** Called as login(full jid, name, token). */
    @Implementation
    protected static void login(String fullJid, String name, String token) {
        MeetingSdk.selfFullJid = fullJid;
        MeetingSdk.selfName = name;
        if (MeetingSdk.meetingListener != null) {
            MeetingSdk.meetingListener.onLoginStatus("", IMeetingListener.CUM_LOGIN_STATUS_SUCCESS);
        }
    }

    @Implementation
    protected static void handleXml(String xml) {
        if (xml != null && xml.contains(MeetingSdk.NAMESPACE)) {
            MeetingSdk.receive(xml);
        }
    }

    @Implementation
    protected static void logout() {
        if (MeetingSdk.current != null) {
            MeetingSdk.sendToMembers("exit", MeetingSdk.current, "", "");
            MeetingSdk.end(MeetingSdk.current);
        }
        MeetingSdk.selfFullJid = null;
    }

    @Resetter
    public static void reset() {
        MeetingSdk.reset();
    }
}
