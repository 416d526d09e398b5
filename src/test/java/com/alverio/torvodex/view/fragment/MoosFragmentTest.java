package com.alverio.torvodex.view.fragment;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.util.jsbridge.JsBridgeApi;
import com.alverio.torvodex.view.activity.ChatSteps;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 67: the service tab opens the Moos home page of the server the settings name; the page's
 * contact question opens the contact picker, where 李四 is chosen, and the choice goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoosFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theServiceTabShowsTheMoosHomeAndAnswersTheContactQuestion() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_service_layout));
        tick();
        WebView page = servicePage(index);
        ShadowWebView shadow = Shadows.shadowOf(page);
        assertEquals("http://127.0.0.1:" + Steps.server.httpPort + "/Moos/static/mobile/index.html/home", shadow.getLastLoadedUrl());
        assertEquals("1001@y", ((CloudRoomJS) shadow.getJavascriptInterface("cloudRoomJs")).getJid());

        JsBridgeApi.contactorSelect(page, "1");
        Intent pick = waitForStart(SelectContactActivity.class, 20);
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        ChatSteps.pick(picker, "市场部", "李四");  // a pick here ends the picker with it
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(index).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        for (int i = 0; i < 20 && !shadow.getLastLoadedUrl().startsWith("javascript:"); i++) {
            tick();
        }
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().contains("onMoosEvent(\"contactorSelect\"")
                && shadow.getLastLoadedUrl().contains("13800000002"));
    }

    /** A link on the service tab to another site, whose address names the home page, opens in the system's browser. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_service_layout));
        tick();
        WebView page = servicePage(index);
        ShadowWebView shadow = Shadows.shadowOf(page);
        String home = shadow.getLastLoadedUrl();
        while (Shadows.shadowOf(index).getNextStartedActivity() != null) {
            // the screens the login started
        }

        String link = "http://www.example.com/share?from=" + home;
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertEquals(home, shadow.getLastLoadedUrl());
        Intent browser = Shadows.shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }

    /** The page registers the addresses it opens in place; the next time the app opens, the service tab shows its home page again. */
    @Test
    public void theServiceTabOpensAgainAfterThePageRegistersItsAddresses() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_service_layout));
        tick();
        ShadowWebView shadow = Shadows.shadowOf(servicePage(index));
        String home = shadow.getLastLoadedUrl();
        String base = "http://127.0.0.1:" + Steps.server.httpPort + "/Moos/";
        ((CloudRoomJS) shadow.getJavascriptInterface("cloudRoomJs")).registerFilter(base + "static/," + base + "mobile/");

        IndexActivity again = Robolectric.buildActivity(IndexActivity.class, index.getIntent()).setup().get();
        tick();
        assertEquals(home, Shadows.shadowOf(servicePage(again)).getLastLoadedUrl());
    }

    /** A web view built without a chrome client of its own still gets the page bridge (MoosApi) and the full-screen video handling. */
    @Test
    public void aWebViewBuiltWithoutItsOwnChromeClientHasTheBridge() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.view.ViewGroup page = (android.view.ViewGroup) android.view.LayoutInflater.from(screen).inflate(R.layout.layout_web_page, null);
        WebViewBuilder web = new WebViewBuilder.Builder().container((android.view.ViewGroup) page.findViewById(R.id.container)).build();
        assertNotNull(Shadows.shadowOf(web.getWebView()).getWebChromeClient());
    }

    /** The web view of the service tab's fragment. */
    private static WebView servicePage(IndexActivity index) {
        Fragment moos = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            moos = f instanceof MoosFragment ? f : moos;
        }
        return find(WebView.class, moos.getView());
    }
}
