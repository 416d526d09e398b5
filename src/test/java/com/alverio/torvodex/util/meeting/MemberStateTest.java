package com.alverio.torvodex.util.meeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.MeetingMember;

import org.junit.Test;

import java.util.Vector;

/**
 * The member lists of the meeting screens keep one entry per member: a video member is the same
 * member on every device (its bare account), a phone member is its number.
 */
public class MemberStateTest {

    private static MemberState video(String account) {
        MeetingMember member = new MeetingMember();
        member.setType(MeetingSets.EType.VIDEO);
        member.setAccount(account);
        MemberState state = new MemberState();
        state.setMember(member);
        return state;
    }

    private static MemberState phone(String number) {
        MeetingMember member = new MeetingMember();
        member.setType(MeetingSets.EType.PHONE);
        member.setJid(number);
        MemberState state = new MemberState();
        state.setMember(member);
        return state;
    }

    @Test
    public void memberListedTwiceTakesOnePlace() {
        Vector<MemberState> shown = new Vector<MemberState>();
        shown.add(video("u1@y/android"));
        shown.add(phone("13800000000"));
        assertTrue(shown.contains(video("u1@y/tv")));
        assertTrue(shown.contains(phone("13800000000")));
        assertFalse(shown.contains(video("u2@y/android")));
        assertFalse(shown.contains(phone("13900000000")));
    }
}
