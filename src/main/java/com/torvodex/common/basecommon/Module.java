package com.torvodex.common.basecommon;

import android.content.Context;

/**
 * A module of the client (XMPP, HTTP, meeting). ClientManager hands each its configuration in
 * initial(), then runs start(); stop() and destroy() end it.
 */
public interface Module {

    void initial(Context context, ClientManager clientManager);

    String getModuleName();

    void start();

    void stop();

    void destroy();
}
