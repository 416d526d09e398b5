package com.alverio.torvodex.view.activity.mine;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.AboutCloudRoomActivity;
import com.alverio.torvodex.view.activity.FeedbackActivity;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 65 and 66: clearing the cache empties the conversations; feedback from the about page reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void clearingTheCacheEmptiesTheConversationsAndFeedbackReachesTheServer() throws Exception {
        Steps.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        ChatInfo chat = new ChatInfo();
        chat.setConversationId("1001@y/1002@y");
        chat.setIsDisplay(true);
        ChatInfoDaoImp.getInstance(app).addChatInfo(chat);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_clear_cache));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_out));
        for (int i = 0; i < 100 && !ChatInfoDaoImp.getInstance(app).getAll().isEmpty(); i++) {
            tick();
        }
        assertTrue(ChatInfoDaoImp.getInstance(app).getAll().isEmpty());

        click(setting.findViewById(R.id.tv_about_torvodex));
        AboutCloudRoomActivity about = Robolectric.buildActivity(AboutCloudRoomActivity.class, waitForStart(AboutCloudRoomActivity.class, 20)).setup().get();
        click(about.findViewById(R.id.rl_about_back));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, waitForStart(FeedbackActivity.class, 20)).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content_edittext)).setText("希望增加夜间模式");
        click(feedback.findViewById(R.id.btn_feedback_submit));
        for (int i = 0; i < 100 && server.store.records("feedback").isEmpty(); i++) {
            tick();
        }
        Map<String, String> sent = server.store.records("feedback").get(0);
        assertEquals("1001", sent.get("profile-id"));
        assertEquals("希望增加夜间模式", sent.get("text"));
    }
}
