/*
 * A lazily created singleton that plugs the systemConfig IQ into Smack. register adds
 * SystemConfigProvider under SystemConfigPacket's element and namespace, so matching stanzas are
 * parsed into that class, and getFilter names the same class. handlerPacket takes no action on
 * these packets.
 */
package com.torvodex.umtv.simplexmpp.protocol.sysconfig;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.provider.SystemConfigProvider;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 系统配置模块: parses the systemConfig replies and pushes; the meeting layer also takes them
 * through its OnGetStanzaListener and hands their XML to the meeting SDK.
 */
public class SystemConfigAPI extends ModuleAPI {

    private static SystemConfigAPI instance;

    private SystemConfigAPI() {
        super();
    }

    /**
     * Synchronized, so two threads making the first call at the same time get one instance instead
     * of two.
     */
    public static synchronized SystemConfigAPI getInstance() {
        if (instance == null) {
            instance = new SystemConfigAPI();
        }
        return instance;
    }

    @Override
    protected Class getFilter() {
        return SystemConfigPacket.class;
    }

    @Override
    protected void register() {
        // Smack keys a provider by its element and namespace pair, and both come from the same
        // packet constants that getElement and getNameSpace return.
        ProviderManager.addIQProvider(getElement(), getNameSpace(), new SystemConfigProvider());
    }

    @Override
    protected String getElement() {
        return SystemConfigPacket.ELEMENT;
    }

    @Override
    protected String getNameSpace() {
        return SystemConfigPacket.NAME_SPACE;
    }

    @Override
    protected void handlerPacket(Stanza packet) {
    }
}
