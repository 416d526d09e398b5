package com.torvodex.umtv.simplexmpp.protocol;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Base of the protocol modules: the callbacks through which a request's result comes back.
 */
public abstract class AbstractModule {

    /**
     * Result of a module request as callers see it: success and the parsed result, or failure and
     * its reason (often the server's error code, or null).
     */
    public interface OnInteractListener {
        void onResult(boolean isSuccess, Object obj);
    }

    /**
     * Raw result of interactWithServer: whether the reply is not an error, the reply stanza (null
     * on timeout or when not connected) and the data the module attached.
     */
    public interface OnInteractResult {
        void onResult(boolean isSuccess, Stanza packet, Object obj);
    }
}
