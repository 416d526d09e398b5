package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverio.torvodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Store;

/** Joining a group by its code against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JoinDiscussionActivityTest extends ChatSteps {

    /** Job 32: the scanned code of 李四's discussion group opens JoinDiscussionActivity, which shows the group and joins it. */
    @Test
    public void scannedGroupCodeJoinsTheGroup() throws Exception {
        Store.Group group = group("5002", "市场讨论组", "1002");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_scan_qr));
        Intent capture = waitForStart(cn.hugo.android.scanner.CaptureActivity.class, 20);
        // what the scanner hands back for the group's code (QrcodeDiscussionActivity's UMGroup<roomJid>)
        Intent scanned = new Intent().putExtra("content", "UMGroup5002@conference.y");
        Shadows.shadowOf(index).receiveResult(capture, android.app.Activity.RESULT_OK, scanned);
        JoinDiscussionActivity join = Robolectric.buildActivity(JoinDiscussionActivity.class,
                waitForStart(JoinDiscussionActivity.class, 20)).setup().get();
        TextView name = (TextView) join.findViewById(R.id.my_dis_name);
        for (int i = 0; i < 100 && !"市场讨论组".equals(name.getText().toString()); i++) {
            tick();
        }
        assertEquals("市场讨论组", name.getText().toString());
        click(join.findViewById(R.id.my_add_discuss));
        for (int i = 0; i < 100 && !group.members.contains("1001"); i++) {
            tick();
        }
        assertTrue(group.members.contains("1001"));
        assertTrue(join.isFinishing());
    }
}
