package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

/**
 * Helpers of QR login: log text of key/value pairs, strings of the app, JID parts.
 */
public class QrLoginUtils {

    /**
     * "key1=value1, key2=value2" from alternating keys and values.
     */
    public static String getString(Object... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(keyValues[i]).append('=').append(i + 1 < keyValues.length ? keyValues[i + 1] : "");
        }
        return sb.toString();
    }

    /**
     * A string resource of the app.
     */
    public static String getString(int resId) {
        return QrLoginXmppConfig.getInstance().getContext().getString(resId);
    }

    /**
     * "1001@y/tv" gives "1001"; a value without "@" is returned whole.
     */
    public static String GetProfileIdByJid(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }
}
