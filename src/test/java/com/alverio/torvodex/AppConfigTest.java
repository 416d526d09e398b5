/*
 * Robolectric tests checking that AppConfig pushes the settings it selects into the XMPP module
 * config and the HTTP module config. One test loads the release settings and checks the address,
 * the load balancer and the base URL. The other stores a typed address under the preference keys
 * first and checks that it replaces the DEV address while domain and resource stay the same.
 */
package com.alverio.torvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alverio.torvodex.util.PrefsUtil;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppConfigTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before each test, because both tests reach AppConfig through getInstance.
        AppConfig.init(context);
    }

    @After
    public void tearDown() {
        // Undoes init so that each test starts from its own init call.
        AppConfig.getInstance().destroyAppConfig();
    }

    /** The settings the XMPP module started with (XmppManager connects with these). */
    private static XmppModuleConfig xmpp() {
        return XmppModuleManager.getInstance().getXmppModuleConfig();
    }

    @Test
    public void releaseSettingsFileFeedsXmppAndHttpModules() {
        // getConfig("release") turns the name into the enum value, and the next assertion checks
        // that the result is RELEASE.
        AppConfig.getInstance().reloadAppConfig(AppConfig.CONFIG.getConfig("release"));

        assertEquals(AppConfig.CONFIG.RELEASE, AppConfig.getInstance().getConfig());
        assertEquals("127.0.0.1", xmpp().getIp());
        assertEquals(50000, xmpp().getPort());
        assertEquals("y", xmpp().getDomain());
        assertEquals("android", xmpp().getResource());
        // The release settings give exactly one load balancer, at port 8080, which is the same
        // port as the HTTP base URL.
        assertEquals(1, xmpp().getLoadBalanceServers().size());
        assertEquals(8080, xmpp().getLoadBalanceServers().get(0).getPort());
        assertEquals("http://127.0.0.1:8080", HttpModuleManager.getInstance().getConfig().getBaseUrl());
    }

    @Test
    public void addressSavedOnSettingsScreenReplacesTheFilesXmppAddress() {
        // The keys SetIpPortActivity saves the typed address under.
        PrefsUtil.putString(context, "jkey_app_switch_ip", "10.1.2.3", "star_prefsname");
        // The port is stored as the string "5222" and must come back as the int 5222.
        PrefsUtil.putString(context, "jkey_app_switch_prot", "5222", "star_prefsname");

        AppConfig.getInstance().reloadAppConfig(AppConfig.CONFIG.DEV);

        assertEquals("10.1.2.3", xmpp().getIp());
        assertEquals(5222, xmpp().getPort());
        assertEquals("y", xmpp().getDomain());
        assertEquals("android", xmpp().getResource());
        // DEV carries no load-balance servers, even when the typed address is used.
        assertTrue(xmpp().getLoadBalanceServers().isEmpty());
    }
}
