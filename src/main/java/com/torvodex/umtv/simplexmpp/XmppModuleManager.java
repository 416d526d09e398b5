/*
 * Registers the XMPP layer as a client module. initial stores the context and the client manager,
 * resolves this module's settings (falling back to defaults) and initializes XmppManager with
 * them. start and stop do nothing, and destroy disconnects. Other classes afterwards reach the
 * settings and the context through the static singleton.
 */
package com.torvodex.umtv.simplexmpp;

import android.content.Context;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.common.basecommon.Module;
import com.torvodex.common.basecommon.ModuleConfig;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

/**
 * 功能描述：XMPP模块: takes the "xmppmodule" settings (XmppModuleConfig) from the client manager
 * and hands them to XmppManager.
 */
public class XmppModuleManager implements Module {
    private static final String MODULE_NAME = "xmppmodule";
    private static XmppModuleManager instance = new XmppModuleManager();
    /**
     * Shared by every caller of getContext and null until initial has run.
     */
    private static Context context;

    private XmppModuleConfig xmppModuleConfig;
    private ClientManager clientManager;

    public static XmppModuleManager getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void initial(Context ctx, ClientManager clientManager) {
        // The application context is kept when there is one, so this static field does not hold an
        // Activity; ctx itself is used only when getApplicationContext returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.clientManager = clientManager;
        ModuleConfig config = clientManager.getModuleConfig(getModuleName());
        // With no xmppmodule block the defaults of XmppModuleConfig apply.
        xmppModuleConfig = config instanceof XmppModuleConfig ? (XmppModuleConfig) config : XmppModuleConfig.builder().build();
        XmppManager.getInstance().init(xmppModuleConfig);
    }

    public XmppModuleConfig getXmppModuleConfig() {
        return xmppModuleConfig;
    }

    public ClientManager.Config getClientConfig() {
        // Throws NullPointerException if called before initial, because clientManager is assigned
        // only there.
        return clientManager.getConfig();
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        XmppManager.getInstance().disconnect();
    }
}
