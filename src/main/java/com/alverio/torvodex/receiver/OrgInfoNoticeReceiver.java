/*
 * Abstract broadcast receiver with no members; subclasses supply onReceive.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;

public abstract class OrgInfoNoticeReceiver extends BroadcastReceiver {
}
