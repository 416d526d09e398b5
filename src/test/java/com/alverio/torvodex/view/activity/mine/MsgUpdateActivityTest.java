package com.alverio.torvodex.view.activity.mine;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 63 and 75: user 1001 edits the profile's name, and opens the QR card from the profile. */
@RunWith(RobolectricTestRunner.class)
public class MsgUpdateActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void aNewNameReachesTheServerAndTheQrCardShowsTheProfile() throws Exception {
        Steps.login("13800000001");
        MsgUpdateActivity profile = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());
        click(profile.findViewById(R.id.ll_msg_name));
        Intent edit = waitForStart(EditInfoActivity.class, 20);
        Shadows.shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "张小三"));
        for (int i = 0; i < 100 && !"张小三".equals(server.store.account("1001").name); i++) {
            tick();
        }
        assertEquals("张小三", server.store.account("1001").name);
        assertEquals("张小三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());

        click(profile.findViewById(R.id.rl_msg_qrcode));
        QrcodeActivity card = Robolectric.buildActivity(QrcodeActivity.class, waitForStart(QrcodeActivity.class, 20)).setup().get();
        waitForText(card.getWindow().getDecorView(), "张小三");
    }
}
