/*
 * Maps screen on and off broadcasts to an XMPP presence and a stored session flag. When the
 * connection is connected and authenticated, screen on sends an available presence in chat mode
 * and sets the flag to 1, and screen off sends one in xa mode and sets it to 2. The flag is then
 * written to NotifySettingManager and to the "phone_status" preference in "setting_info".
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.NotifySettingManager;
import com.alverio.torvodex.util.PrefsUtil;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class PhoneStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag stays 0 for any other action or when the connection is not both connected and
        // authenticated, so the stored status falls back to 0 in those cases.
        int flag = 0;
        String action = intent.getAction();
        XMPPConnection connection = GeneralManager.getInstance().getConnection(false);
        if(connection.isConnected() && connection.isAuthenticated()){
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtil.log("PhoneStatusReceiver", "screen on");
                flag = 1;
                try {
                    // The Presence arguments are type, status text "", priority 0 and mode; only
                    // the mode differs between the two branches.
                    GeneralManager.getInstance().getConnection(false).sendPacket(new Presence(Presence.Type.available,"",0,Presence.Mode.chat));
                } catch (SmackException.NotConnectedException e) {
                    // A send failure is only printed, and the flag set above is still stored
                    // below.
                    e.printStackTrace();
                }
            }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogUtil.log("PhoneStatusReceiver", "screen off");
                flag = 2;
                try {
                    GeneralManager.getInstance().getConnection(false).sendPacket(new Presence(Presence.Type.available,"",0,Presence.Mode.xa));
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs on every broadcast, after the branch has chosen 0, 1 or 2.
        NotifySettingManager.getInstance(context).setSessionType(flag);
        PrefsUtil.putInt(MainApplication.appContext,"phone_status",flag,"setting_info");
    }
}
