package com.alverio.torvodex.view.activity.mine;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.AboutCloudRoomActivity;
import com.alverio.torvodex.view.activity.EasterEggActivity;
import com.alverio.torvodex.view.activity.bind.BindActivity;
import com.alverio.torvodex.view.activity.FeedbackActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Store;

/**
 * Jobs 65 and 66: clearing the cache empties the conversations; the about page's easter egg opens
 * and its feedback reaches the server. Job 6: a WeChat-made account binds a phone.
 */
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
        // the easter egg opens the page the server names (eggs-url, asked for alone)
        click(about.findViewById(R.id.rl_easter_egg));
        EasterEggActivity egg = Robolectric.buildActivity(EasterEggActivity.class, waitForStart(EasterEggActivity.class, 20)).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) egg.findViewById(R.id.wv_easter_egg);
        for (int i = 0; i < 100 && Shadows.shadowOf(page).getLastLoadedUrl() == null; i++) {
            tick();
        }
        assertEquals("http://127.0.0.1:" + server.httpPort + "/eggs", Shadows.shadowOf(page).getLastLoadedUrl());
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

    /**
     * Job 6: the account a WeChat sign-in made (type 4) opens the phone binding from its account
     * security row; the SMS code sent to the phone binds it, and the account then logs in with it.
     */
    /** Each test logs in as its own user: the previous one logs out first. */
    @org.junit.After
    public void logout() throws Exception {
        Steps.logout();
    }

    @Test
    public void theWeChatAccountBindsAPhone() throws Exception {
        Steps.login("13900000010");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_account_security));
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, waitForStart(BindActivity.class, 20)).setup().get();
        bindPhone(bind, "13700000010");
        for (int i = 0; i < 400 && !"13700000010".equals(server.store.account("1010").phone); i++) {
            tick();
        }
        assertEquals("13700000010", server.store.account("1010").phone);
        // the app logs out and in again with the bound phone and the code
        for (int i = 0; i < 600 && (MainApplication.currentPerson == null || !"13700000010".equals(MainApplication.currentPerson.getMobile())); i++) {
            tick();
        }
        assertEquals("13700000010", MainApplication.currentPerson.getMobile());
    }

    /**
     * Job 6: the user leaves the bind screen while it logs in again with the bound phone; the
     * login's answer then opens nothing from the closed screen.
     */
    @Test
    public void theLoginAfterBindingOpensNothingFromABindScreenTheUserLeft() throws Exception {
        // a second WeChat-made account, as 1010 is seeded (the other case binds 1010)
        Store.Account weChat = new Store.Account();
        weChat.profileId = "1011";
        weChat.phone = "13900000011";
        weChat.password = "123456";
        weChat.name = "微信用户";
        weChat.sex = "1";
        weChat.email = "";
        weChat.type = "4";
        synchronized (server.store) {
            server.store.accounts.put(weChat.profileId, weChat);
        }
        Steps.login("13900000011");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_account_security));
        ActivityController<BindActivity> screen = Robolectric.buildActivity(BindActivity.class, waitForStart(BindActivity.class, 20)).setup();
        BindActivity bind = screen.get();
        bindPhone(bind, "13700000011");
        for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() != null && Steps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在登录")); i++) {
            tick();
        }
        // 正在登录: the user leaves the screen
        screen.pause().stop().destroy();
        for (int i = 0; i < 600 && (MainApplication.currentPerson == null || !"13700000011".equals(MainApplication.currentPerson.getMobile())); i++) {
            tick();
        }
        assertEquals("13700000011", MainApplication.currentPerson.getMobile());
        for (int i = 0; i < 20; i++) {
            tick();
        }
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(IndexActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    /** Types the phone, asks for its SMS code, types the code the server sent and confirms. */
    private static void bindPhone(BindActivity bind, String phone) throws InterruptedException {
        ((EditText) bind.findViewById(R.id.ed_register_account)).setText(phone);
        click(bind.findViewById(R.id.btn_get_code));
        for (int i = 0; i < 100 && server.store.lastCode(phone) == null; i++) {
            tick();
        }
        ((EditText) bind.findViewById(R.id.ed_verification_code)).setText(server.store.lastCode(phone).get("vc"));
        click(bind.findViewById(R.id.btn_register));
    }
}
