/*
 * Handles callbacks from the Meizu push SDK, and only two of them do any work.
 * onUpdateNotificationBuilder sets the status bar icon. onRegisterStatus stores the Meizu push id
 * under the same "push_tokenid" key and preference file that UnionPushReceiver uses, turns push on
 * through PushManager.switchPush and notifies IndexActivity. The remaining callbacks are empty.
 */
package com.alverio.torvodex.push.meizu;

import android.content.Context;
import android.os.Message;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.view.activity.IndexActivity;

public class MeiZuPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onMessage(Context context, String s) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        //在此自定义推送收到消息时，状态栏上显示图标
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.ic_launcher1);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Unlike UnionPushReceiver, this id is not also written to OnePushCache or
        // MainApplication.channelName.
        String pushId = registerStatus.getPushId();
        PrefsUtil.putString(MainApplication.appContext,
                "push_tokenid", pushId, "star_prefsname");
        // Passes the push id the SDK reports through getPushId rather than the one carried by
        // registerStatus; the final true switches push on.
        PushManager.switchPush(MainApplication.appContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", PushManager.getPushId(MainApplication.appContext), 0, true); // 切换推送开关
        // The message carries nothing beyond the PUSH_TOKENID code; the id is not attached to it.
        if (IndexActivity.handler != null) {
            Message message = new Message();
            message.what = IndexActivity.PUSH_TOKENID;
            IndexActivity.handler.sendMessage(message);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    /**
     * The plain register and unregister callbacks are ignored; registration is handled in
     * onRegisterStatus.
     */
    @Override
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

}
