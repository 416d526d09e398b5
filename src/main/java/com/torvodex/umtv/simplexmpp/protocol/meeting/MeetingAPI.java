/*
 * Singleton module for meeting IQs. register adds a Smack IQ provider keyed by MeetingPacket's
 * element and namespace, so incoming meeting IQs are parsed into MeetingPacket, and getFilter
 * returns that class as the module's filter. handlerPacket is empty, so this module acts on none
 * of those packets itself.
 */
package com.torvodex.umtv.simplexmpp.protocol.meeting;

import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 会议模块: receives the meeting SDK's IQs; the meeting layer takes them through its
 * OnGetStanzaListener and hands their XML to the SDK.
 */
public class MeetingAPI extends ModuleAPI {

    private static MeetingAPI instance;

    private MeetingAPI() {
        super();
    }

    /**
     * Creates the single instance on first call; synchronized so two threads calling at once
     * cannot build two.
     */
    public static synchronized MeetingAPI getInstance() {
        if (instance == null) {
            instance = new MeetingAPI();
        }
        return instance;
    }

    @Override
    protected Class getFilter() {
        return MeetingPacket.class;
    }

    @Override
    protected void register() {
        ProviderManager.addIQProvider(getElement(), getNameSpace(), new MeetingPacket.Provider());
    }

    @Override
    protected String getElement() {
        return MeetingPacket.ELEMENT;
    }

    @Override
    protected String getNameSpace() {
        return MeetingPacket.NAME_SPACE;
    }

    @Override
    protected void handlerPacket(Stanza packet) {
    }
}
