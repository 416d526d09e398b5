/*
 * Singleton module that plugs a custom IQ type into Smack. register and unregister add and remove
 * a PresenceProvider under the element "presence" in the namespace "presence.star", the same pair
 * that getElement and getNameSpace report. getFilter names PresencePacket as the packet class, and
 * handlerPacket does nothing.
 */
package com.torvodex.umtv.simplexmpp.protocol.presence;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.presence.packet.PresencePacket;
import com.torvodex.umtv.simplexmpp.protocol.presence.provider.PresenceProvider;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

public class PresenceAPI extends ModuleAPI {
    private static PresenceAPI instance;

    /**
     * Lazily creates the single instance; being synchronized, two threads making the first call at
     * once cannot build two instances.
     */
    public static synchronized PresenceAPI getInstance() {

        if (instance == null) {
            instance = new PresenceAPI();
        }

        return instance;
    }

    private PresenceAPI() {
    }

    @Override
    protected Class getFilter() {
        return PresencePacket.class;
    }

    @Override
    protected void register() {
        // These two strings must stay equal to the ones in unregister, getElement and
        // getNameSpace, or removal and lookups will not match the provider added here.
        ProviderManager.addIQProvider("presence", "presence.star", new PresenceProvider());
    }

    @Override
    protected void unregister() {
        ProviderManager.removeIQProvider("presence", "presence.star");
    }

    @Override
    protected String getElement() {
        return "presence";
    }

    @Override
    protected String getNameSpace() {
        return "presence.star";
    }

    @Override
    protected void handlerPacket(Stanza packet) {

    }
}
