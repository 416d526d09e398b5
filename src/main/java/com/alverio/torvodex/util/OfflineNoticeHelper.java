/*
 * Shows a dialog telling the user the session went offline, and on confirm sends them to the login
 * screen and tears down the logged-in state.
 */
package com.alverio.torvodex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;

public class OfflineNoticeHelper {

    public void showOfflineNotice(final Activity activity,final String phone) {
        DialogUtil.showSureDialog(activity, activity.getString(R.string.offline_notice), 
                activity.getString(R.string.offline_notice_content),
                activity, new DialogUtil.SureCallback() {

                    @Override
                    public void sure() {
                        // The phone number travels as the "phone" extra, with blank values
                        // replaced by an empty string.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("phone", CommonUtils.isBlank(phone) ? "" : phone);
                        activity.startActivity(intent);
                        MainApplication.finishActivitiesExceptIndex();
                        activity.finish();
                        CommonUtils.overrideSlideIn(activity);
                        // Teardown runs in this order: managers are reset, the login session is
                        // ended, DAOs are re-initialized, account data is cleared with argument 0
                        // and default preferences are saved, before the other activities are
                        // finished and global state is reset.
                        AppDataManager.initManagers();
                        LoginManager.getInstance().logout();
                        AppDataManager.initAllDaos();
                        AccountDataCleaner.clear(0, activity);
                        AppDataManager.saveDefaultPrefs(activity);
                        MainApplication.finishActivitiesExcept(activity);
                        if (MainApplication.orgList != null)
                            MainApplication.orgList.clear();
                        MainApplication.isDebugMode = false;
                        MainApplication.loginStatus = null;
                        // The notification UI handler gets a message with what = 1 only when one
                        // is registered.
                        if (ChatNotificationManager.uiHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            ChatNotificationManager.uiHandler.sendMessage(msg);
                        }
                    }
            
                });
    }

}
