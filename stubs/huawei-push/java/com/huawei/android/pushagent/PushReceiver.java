/*
 * Stand-in for the Huawei push agent's PushReceiver (com.huawei.android.pushagent, not served):
 * the events a push receiver is told about.
 */
package com.huawei.android.pushagent;

public class PushReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
