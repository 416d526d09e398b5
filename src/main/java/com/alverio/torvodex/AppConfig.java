package com.alverio.torvodex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.alverio.torvodex.util.PrefsUtil;
import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.common.basecommon.ModuleConfig;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 应用配置: loads the server settings of one environment from the app's settings file
 * (assets/config/&lt;dev|test|release&gt;.xml, one {@code <moduleConfig>} per module) into the
 * ClientManager, applies the server address saved on the hidden settings screen
 * (SetIpPortActivity: "jkey_app_switch_ip", "jkey_app_switch_prot"), and (re)starts the modules
 * with them: the XMPP module (host, port, domain, resource, load-balance list), the HTTP module
 * (base URL) and the meeting module (app key, resource).
 * <p>
 * A saved address replaces the file's XMPP host and port and its load-balance list, so the client
 * connects to that address directly.
 */
public class AppConfig {

    /** The environments; the settings file of each is assets/config/&lt;name&gt;.xml. */
    public enum CONFIG {
        DEV("dev"), TEST("test"), RELEASE("release");

        private final String name;

        CONFIG(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The environment of that name ("dev", "test", "release"); any other name gives RELEASE. */
        public static CONFIG getConfig(String name) {
            for (CONFIG config : values()) {
                if (config.name.equalsIgnoreCase(name)) {
                    return config;
                }
            }
            return RELEASE;
        }
    }

    public static final String XMPP_MODULE = "xmppmodule";
    public static final String KEY_SWITCH_IP = "jkey_app_switch_ip";
    public static final String KEY_SWITCH_PORT = "jkey_app_switch_prot";

    private static final AppConfig instance = new AppConfig();

    private Context context;
    private CONFIG config;

    public static AppConfig getInstance() {
        return instance;
    }

    /** The application context the settings file and the saved address are read with. */
    public static void init(Context context) {
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public CONFIG getConfig() {
        return config;
    }

    /**
     * Stops the running modules, loads the settings of the given environment, applies the saved
     * server address and starts the modules again. A settings file that can't be read leaves the
     * modules stopped and throws.
     */
    public synchronized void reloadAppConfig(CONFIG config) {
        ClientManager clientManager = ClientManager.getInstance();
        clientManager.stopModules();
        try {
            InputStream in = context.getAssets().open("config/" + config.getName() + ".xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                clientManager.loadModuleConfigs(parser);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("settings of " + config.getName() + " can't be read", e);
        }
        this.config = config;
        applySavedServer(clientManager);
        clientManager.startModules(context, HttpModuleManager.getInstance(), XmppModuleManager.getInstance(), MeetingManager.getInstance());
    }

    public synchronized void destroyAppConfig() {
        ClientManager.getInstance().stopModules();
    }

    /** Puts the address saved on the settings screen in place of the file's XMPP address. */
    private void applySavedServer(ClientManager clientManager) {
        String ip = PrefsUtil.getString(context, KEY_SWITCH_IP, PrefsUtil.DEFAULT_NAME);
        String port = PrefsUtil.getString(context, KEY_SWITCH_PORT, PrefsUtil.DEFAULT_NAME);
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        ModuleConfig loaded = clientManager.getModuleConfig(XMPP_MODULE);
        XmppModuleConfig file = loaded instanceof XmppModuleConfig ? (XmppModuleConfig) loaded : XmppModuleConfig.builder().build();
        XmppModuleConfig.Builder builder = XmppModuleConfig.builder();
        builder.setIp(ip.trim());
        builder.setPort(file.getPort());
        if (!TextUtils.isEmpty(port)) {
            try {
                builder.setPort(Integer.parseInt(port.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        builder.setDomain(file.getDomain());
        builder.setResource(file.getResource());
        builder.setAppId(file.getAppID());
        clientManager.setModuleConfig(XMPP_MODULE, builder.build());
    }
}
