package com.alverio.torvodex.view.activity.video;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.login;
import static com.alverio.torvodex.Steps.row;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/**
 * Starting a video meeting from the message list: user 1001 logs in, opens the option menu of
 * MsgFragment, taps video call, chooses 1002 in SelectActivity, confirms, and starts the meeting in
 * ConfirmActivity; the meeting screen is opened with 1002 among the chosen members.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void meetingStartsWithTheContactChosenFromTheMessageList() throws Exception {
        IndexActivity indexActivity = login("13800000001");
        click(indexActivity.findViewById(R.id.activity_main_msg_layout));   // the main screen opens on the service tab
        Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(option);
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_video_call));
        Intent select = waitForStart(SelectActivity.class, 20);

        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
        // The organisation tab: the stand-in server's org 10 has 1002 (李四) in 市场部; a tap loads and opens it.
        click(selectActivity.findViewById(R.id.tv_organization));
        ListView org = find(ListView.class, selectActivity.findViewById(R.id.fl_fragments));
        click(row(org, "市场部"));
        waitForText(org, "李四");
        click(row(org, "李四"));
        click(selectActivity.findViewById(R.id.btn_ok));
        Intent confirm = waitForStart(ConfirmActivity.class, 20);

        ConfirmActivity confirmActivity = Robolectric.buildActivity(ConfirmActivity.class, confirm).setup().get();
        ((EditText) confirmActivity.findViewById(R.id.ed_meeting_subject)).setText("weekly");
        click(confirmActivity.findViewById(R.id.btn_phone));
        Intent meeting = waitForStart(MeetingVideoModeActivity.class, 20);

        assertEquals("weekly", meeting.getStringExtra("subject"));
        ArrayList<SelectContactBean> members = (ArrayList<SelectContactBean>) meeting.getSerializableExtra("selectMembers");
        boolean chosen = false;
        for (SelectContactBean member : members) {
            chosen |= member.getPersonInfo() != null && "1002@y".equals(member.getPersonInfo().getJid());
        }
        assertTrue(chosen);
    }

    /** A colleague ticked in the organisation tab shows ticked and in the strip of chosen people, and a second tap unticks him (he was added twice). */
    @Test
    public void aSecondTapUnticksAColleague() throws Exception {
        IndexActivity indexActivity = login("13800000001");
        click(indexActivity.findViewById(R.id.activity_main_msg_layout));
        Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pop_window_option_video_call));
        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, waitForStart(SelectActivity.class, 20)).setup().get();
        click(selectActivity.findViewById(R.id.tv_organization));
        ListView org = find(ListView.class, selectActivity.findViewById(R.id.fl_fragments));
        com.alverio.torvodex.view.activity.ChatSteps.open(selectActivity, org, "市场部", "孙八");
        click(row(org, "孙八"));
        assertTrue(((android.widget.CheckBox) row(org, "孙八").findViewById(R.id.cb_select_people)).isChecked());
        // the strip of chosen people at the foot shows him at once (not only once the screen is opened again)
        assertEquals("孙八|", Steps.shownTexts(selectActivity.findViewById(R.id.rv_selected_contacts)));
        click(row(org, "孙八"));
        assertTrue(!((android.widget.CheckBox) row(org, "孙八").findViewById(R.id.cb_select_people)).isChecked());
        assertEquals("确认", ((android.widget.TextView) selectActivity.findViewById(R.id.btn_ok)).getText().toString());
    }
}
