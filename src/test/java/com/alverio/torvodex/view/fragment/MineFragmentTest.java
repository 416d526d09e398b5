package com.alverio.torvodex.view.fragment;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Jobs 69 and 70: the mine tab opens the followed-Moos H5 page of the settings' server, and its
 * share entry copies the invitation link the server's configuration names.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theFollowPageOpensAndTheShareEntryCopiesTheInvitationLink() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_mine_layout));
        Fragment mine = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? f : mine;
        }
        String base = "127.0.0.1:" + Steps.server.httpPort;
        click(scrolledTo(mine.getView().findViewById(R.id.tv_mine_focus)));
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, waitForStart(WebPageActivity.class, 20)).setup().get();
        WebView web = find(WebView.class, page.getWindow().getDecorView());
        assertEquals("https://" + base + "/Moos/static/mobile/index.html#/myfollow", Shadows.shadowOf(web).getLastLoadedUrl());

        click(scrolledTo(mine.getView().findViewById(R.id.tv_mine_share_torvodex)));
        PopupWindow share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(share.getContentView().findViewById(R.id.ll_lianjie));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        tick();
        assertEquals("http://" + base + "/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The row scrolled into the tab's scroll view, as a finger would. */
    private static android.view.View scrolledTo(android.view.View row) throws InterruptedException {
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tick();
        return row;
    }
}
