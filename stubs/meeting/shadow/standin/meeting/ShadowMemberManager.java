/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.member.MemberManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.coreum.meeting.member.MemberManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Vector;

@Implements(MemberManager.class)
public class ShadowMemberManager {

    @Implementation
    protected static void setMemberListener(IMemberListener listener) {
        MeetingSdk.memberListener = listener;
    }

    @Implementation
    protected static boolean isHost() {
        return MeetingSdk.current != null && MeetingSdk.current.host.equals(MeetingSdk.self());
    }

    @Implementation
    protected static String getHost() {
        return MeetingSdk.current == null ? "" : MeetingSdk.current.host;
    }

    @Implementation
    protected static String getNickname(String member) {
        MeetingMember m = MeetingSdk.current == null ? null : MeetingSdk.current.members.get(MeetingSdk.bare(member));
        return m == null ? "" : m.nickName;
    }

    @Implementation
    protected static void getEnteredMembers(Vector<MeetingMember> members) {
        if (MeetingSdk.current != null) {
            members.addAll(MeetingSdk.current.members.values());
        }
    }

    /** The members called and not (yet) entered. */
    @Implementation
    protected static void getNotEnteredMembers(Vector<MeetingMember> members) {
        if (MeetingSdk.current != null) {
            for (String jid : MeetingSdk.current.invited) {
                MeetingMember member = MeetingSdk.member(jid, jid, false, 0);
                member.relevance = 2;  // not entered
                members.add(member);
            }
        }
    }

    @Implementation
    protected static void getAllMember(Vector<MeetingMember> members) {
        getEnteredMembers(members);
        getNotEnteredMembers(members);
    }

    /** The host removes a member: it leaves this client's meeting, and the other members' clients are told. */
    @Implementation
    protected static void kickout(String member) {
        if (MeetingSdk.current != null) {
            String jid = MeetingSdk.bare(member);
            MeetingSdk.sendToMembers("kickout", MeetingSdk.current, " jid=\"" + MeetingSdk.esc(jid) + "\"", "");
            MeetingSdk.leave(MeetingSdk.current, jid);
        }
    }
}
