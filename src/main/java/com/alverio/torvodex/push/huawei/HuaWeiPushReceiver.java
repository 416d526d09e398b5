/*
 * Handles callbacks from the Huawei push agent. When a token is issued, it saves the token to
 * preferences, signals IndexActivity if its handler exists, clears all notifications and tags the
 * device with the current user's jid. When a notification is opened or its button clicked, it
 * cancels that notification by id. Every event is then passed on to the superclass.
 */
package com.alverio.torvodex.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushException;
import com.huawei.android.pushagent.api.PushManager;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.view.activity.IndexActivity;

import java.util.HashMap;
import java.util.Map;

public class  HuaWeiPushReceiver extends PushEventReceiver{
    @Override    // 令牌申请成功后，调用此接口
    public void onToken(Context context, String token,Bundle extras) {
    	String belongId = extras.getString("belongId");
    	// The token is saved under "push_tokenid" in "star_prefsname" before signalling, since the
    	// message below carries only the what code and no token.
    	PrefsUtil.putString(MainApplication.appContext,"push_tokenid",token , "star_prefsname");
    	// The handler is static and may be null; then the token is only stored.
    	if(null!=IndexActivity.handler ){
    		Message msg = new Message();
        	msg.what = IndexActivity.PUSH_TOKENID;
            IndexActivity.handler.sendMessage(msg);
    	}
    	
        Map<String,String> tags = new HashMap<String,String>();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification of this app is cancelled on each token grant.
        notificationManager.cancelAll();
        tags.put("jid", GeneralManager.getUserJid());
        try
        {
        	PushManager.setTags(MainApplication.appContext,tags);
        }
        catch (PushException e)
        {
        	// A failure is only logged, and the stored token stays in place.
        	Log.e("HuaWeiPushReceiver", "setTags failed for push token", e);
        	
        }
        
        return;
    }

    @Override  // 收到消息后，调用此接口
    public boolean onPushMsg(Context context, byte [] msg, Bundle bundle)
    {
        // Payload messages are not read here and always return false.
        return false;
    }

    @Override  // 事件通知
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        
        if(PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event))
        {
            
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A missing id defaults to 0, which skips the cancel.
            if(0 != notifyId)
            {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId);
            }
            String content = "收到通知附加消息： "+ extras.getString("pushMsg");
        }

        else if(PushReceiver.Event.PLUGINRSP.equals(event))
        {
            int report =  extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
        }
        
        // This runs for every event type, after the branches above.
        super.onEvent(context, event, extras);
    }
}
