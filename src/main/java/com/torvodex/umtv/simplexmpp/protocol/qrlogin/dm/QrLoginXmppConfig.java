package com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;

/**
 * What QR login takes from the XMPP module settings.
 */
public class QrLoginXmppConfig {
    private static final QrLoginXmppConfig instance = new QrLoginXmppConfig();

    public static QrLoginXmppConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return XmppModuleManager.getContext();
    }

    /**
     * The resource this client binds, e.g. "tv" on the device that shows the QR code.
     */
    public String getResource() {
        return XmppModuleManager.getInstance().getXmppModuleConfig().getResource();
    }

    /**
     * The component the scan requests go to.
     */
    public String getServiceName() {
        return "scan." + ServiceDomain.getServiceName();
    }
}
