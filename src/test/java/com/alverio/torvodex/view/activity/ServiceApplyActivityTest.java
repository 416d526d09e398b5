/*
 * Tests the service centre that the mine tab opens. The grid fills with the server's services, and
 * tapping one starts EducationWebviewActivity with that service page's URL. On the page, a link to
 * another host leaves the WebView where it was and starts a view intent for the system browser.
 * The server is started once for the class and stopped after it.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.GridView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.fragment.MineFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Job 68: the service centre (from the mine tab) lists the server's services; one opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApplyActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theServerServicesAreListedAndOneOpensItsPage() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_mine_layout));
        Fragment mine = null;
        // Keeps the last fragment that is a MineFragment, so the mine tab is found by its type
        // rather than by a tag.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? f : mine;
        }
        click(mine.getView().findViewById(R.id.tv_mine_apply));
        ServiceApplyActivity services = Robolectric.buildActivity(ServiceApplyActivity.class, waitForStart(ServiceApplyActivity.class, 20)).setup().get();
        GridView grid = (GridView) services.findViewById(R.id.grid_service_item);
        // The grid fills from the server's answer, so it is polled for up to 100 rounds.
        for (int i = 0; i < 100 && !texts(grid).contains("企业文件"); i++) {
            tick();
        }
        assertTrue(texts(grid), texts(grid).contains("企业文件") && texts(grid).contains("意见反馈"));

        Steps.tap(grid, "企业文件", false);
        Intent page = waitForStart(EducationWebviewActivity.class, 20);
        assertEquals("http://127.0.0.1:" + Steps.server.httpPort + "/service/s1", page.getStringExtra("url_service"));
    }

    /** A link on a service's page to another site opens in the system's browser, not in the page that has the app's bridges. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        Steps.login("13800000001");
        String service = "http://127.0.0.1:" + Steps.server.httpPort + "/service/s1";
        // Builds the screen directly from an intent rather than through the grid, with type 1 and
        // the service URL as url_service.
        EducationWebviewActivity screen = Robolectric.buildActivity(EducationWebviewActivity.class, new Intent()
                .putExtra("type", 1).putExtra("url_service", service)).setup().get();
        WebView page = find(WebView.class, screen.getWindow().getDecorView());
        ShadowWebView shadow = Shadows.shadowOf(page);
        // The WebView must have loaded the service URL, possibly with more appended, hence
        // startsWith.
        String shown = shadow.getLastLoadedUrl();
        assertTrue(shown, shown.startsWith(service));
        shadow.getWebViewClient().onPageStarted(page, shown, null);  // the page loads, as the device's WebView tells it
        while (Shadows.shadowOf(screen).getNextStartedActivity() != null) {
            // the screens the login started
        }

        // Hands the link on another host to the page's client; the return value is not checked,
        // only what happens after.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/news.html");
        // The WebView's last loaded URL has not changed, so the link did not open inside it.
        assertEquals(shown, shadow.getLastLoadedUrl());
        // The drain loop above means this is the intent that the link started.
        Intent browser = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/news.html", browser.getDataString());
    }
}
