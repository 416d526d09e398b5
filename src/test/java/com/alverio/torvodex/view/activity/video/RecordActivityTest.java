/*
 * Walks one meeting from start to history with Robolectric and the shared stub server.
 * MeetingVideoModeActivityTest.openMeeting starts the meeting, and closing it through the confirm
 * dialog ends it. The history screens are then reached from the index screen, which is built from
 * the intent signIn returned. RecyclerViews are measured and laid out by hand at 480 by 800, so
 * their view holders exist for the row lookups. The detail screen's member list is read by
 * reflection to open RecordMemberActivity directly.
 */
package com.alverio.torvodex.view.activity.video;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivityTest;
import com.torvodex.coreum.meeting.MeetingManager;
import com.torvodex.meetinglib.session.MeetingMember;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Meeting history: user 1001 holds a meeting with 1002 and 1003 (opened as ConfirmActivity opens it)
 * and ends it; the message list's call-record button opens RecordActivity, which lists it by its
 * subject; the record search finds it; its row opens RecordDetailActivity with the host and the
 * called members, and the member list shows them too.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void endedMeetingIsListedWithItsSubjectAndMembers() throws Exception {
        // signIn returns the index screen's intent, which is only built after the meeting has
        // ended.
        Intent index = signIn("13800000001");

        MeetingVideoModeActivity meeting = MeetingVideoModeActivityTest.openMeeting("1002@y", "1003@y");
        // The meeting counts as started once MeetingManager holds a non-empty meeting id, waited
        // for up to 200 ticks.
        for (int i = 0; i < 200 && MeetingManager.getMeetingID().isEmpty(); i++) {
            tick();
        }
        assertTrue(MeetingManager.isAtMeeting());
        click(meeting.findViewById(R.id.tv_colsemeeting));
        // Closing asks for confirmation, so the latest dialog's sure button ends the meeting.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        for (int i = 0; i < 200 && !meeting.isFinishing(); i++) {
            tick();
        }
        assertTrue(meeting.isFinishing());

        IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        // One tick lets the index screen's setup run before the tab is clicked.
        tick();
        click(indexActivity.findViewById(R.id.activity_main_msg_layout));   // the main screen opens on the service tab
        Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
        // The message fragment's title button opens the call-record list.
        click(msg.getView().findViewById(R.id.common_title_right_left_btn));
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, waitForStart(RecordActivity.class, 20)).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_call_record);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            tick();
        }
        // There is exactly one record, the meeting just ended.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 0 is the only record; its row is kept and clicked later to open the detail.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("weekly", ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString());

        // the search over the listed records finds it by part of its subject
        click(records.findViewById(R.id.ll_search));
        SearchVideoRecordActivity search = Robolectric.buildActivity(SearchVideoRecordActivity.class,
                waitForStart(SearchVideoRecordActivity.class, 20)).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("eek");
        // The text eek lies inside the subject weekly, so the search must match within the subject
        // and not only at its start.
        RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_result);
        for (int i = 0; i < 100 && found.getAdapter().getItemCount() == 0; i++) {
            tick();
        }
        assertEquals(1, found.getAdapter().getItemCount());

        // The row from the record list is clicked even after the search screen was used, so the
        // detail opens for that list entry.
        click(row);
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class,
                waitForStart(RecordDetailActivity.class, 20)).setup().get();
        assertEquals("weekly", ((TextView) detail.findViewById(R.id.common_title_middle_text)).getText().toString());
        ViewGroup row2 = (ViewGroup) detail.findViewById(R.id.ll_members);
        // Member tiles arrive after the detail loads; three are expected, the host plus the two
        // called members.
        for (int i = 0; i < 300 && row2.getChildCount() < 3; i++) {
            tick();
        }
        String shown = texts(row2);
        assertTrue(shown, shown.contains("张三|") && shown.contains("李四|") && shown.contains("王五|"));
        assertEquals("发起人：张三", ((TextView) detail.findViewById(R.id.tv_host_name)).getText().toString());

        // the member list, opened as the detail's "more" tile opens it (a tile shown from 7 members; the seed has 3)
        java.lang.reflect.Field loaded = RecordDetailActivity.class.getDeclaredField("meetingMembers");
        // meetingMembers is read by reflection to get the list the detail screen loaded.
        loaded.setAccessible(true);
        Intent more = new Intent(detail, RecordMemberActivity.class);
        more.putExtra("title", "weekly");
        // The list is cast to ArrayList of MeetingMember and passed as the members extra, the same
        // shape the detail's more tile would send.
        more.putParcelableArrayListExtra("members", (ArrayList<MeetingMember>) loaded.get(detail));
        RecordMemberActivity memberList = Robolectric.buildActivity(RecordMemberActivity.class, more).setup().get();
        RecyclerView rows = (RecyclerView) memberList.findViewById(R.id.rv_members);
        // The member list is laid out at the same 480 by 800 size, so its rows are bound before
        // texts reads them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        shown = texts(rows);
        assertTrue(shown, shown.contains("张三|") && shown.contains("李四|") && shown.contains("王五|"));
    }
}
