/*
 * Stand-in company server (stubs/server): not part of the app. Answers the app's custom IQs from
 * the store, dispatching on the child element's namespace (never on the "to" address).
 */
package stubserver;

public class IqHandlers {
    private final XmppServer server;

    IqHandlers(XmppServer server) {
        this.server = server;
    }

    /** The reply's child (or a whole iq), or null when this IQ is not known here. */
    Xml answer(XmppServer.Session session, Xml iq, Xml child) {
        return null;
    }

    /** A message to a service address (helper, notice center ...). */
    void serviceMessage(XmppServer.Session session, Xml message) {
    }
}
