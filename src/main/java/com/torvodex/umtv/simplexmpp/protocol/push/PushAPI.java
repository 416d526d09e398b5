/*
 * Singleton module that registers an IQ provider for element "x" in namespace "token.star", and
 * reports PushTokenPacket as its filter class. The init, start, stop and destory methods only
 * defer to ModuleAPI. handlerPacket is empty, so stanzas that reach it cause no action in this
 * class.
 */
package com.torvodex.umtv.simplexmpp.protocol.push;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.push.packet.PushTokenPacket;
import com.torvodex.umtv.simplexmpp.protocol.push.provider.PushTokenProvider;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

public  class PushAPI extends ModuleAPI {
    private static PushAPI instance;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized PushAPI getInstance() {
        if (instance == null) {
            instance = new PushAPI();
        }
        return instance;
    }

    private PushAPI() {
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void start(XMPPConnection connection) {
        super.start(connection);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    protected Class getFilter() {
        return PushTokenPacket.class;
    }

    @Override
    protected void register() {
        // Registration and removal both read getElement and getNameSpace. Keeping that pair
        // unchanged between the two calls is what lets unregister remove this provider.
        ProviderManager.addIQProvider(getElement(), getNameSpace(), new PushTokenProvider());
    }

    @Override
    protected void unregister() {
        ProviderManager.removeIQProvider(getElement(), getNameSpace());
    }

    @Override
    protected String getElement() {
        return "x";
    }

    @Override
    protected String getNameSpace() {
        return "token.star";
    }

    @Override
    protected void handlerPacket(Stanza packet) {

    }
}
