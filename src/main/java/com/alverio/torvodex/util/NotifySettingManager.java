/*
 * Decides whether an incoming chat message should raise a notice. A lazily created singleton holds
 * a session type and notify level, and setting either one recomputes the notify mode. shouldNotify
 * combines that mode with the message's own notify flag, a stored on/off preference and, for
 * non-chat messages, the group's notice setting read through the group DAO.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.jivesoftware.smack.packet.Message;

public class NotifySettingManager {

    private static NotifySettingManager instance;
    private int sessionType;
    private int notifyLevel;
    private int notifyMode;
    private int MODE_ALL = 0;
    private int MODE_CONTACTS = 1;
    private int MODE_SILENT = 2;
    private GroupInfoDaoImp groupInfoDao;
    private Context context;
    
    /**
     * If the group DAO cannot be obtained because of a login or account error, it stays null and
     * group filtering is skipped.
     */
    private NotifySettingManager(Context context){
        this.context = context;
        if (groupInfoDao == null) {
            try {
                groupInfoDao = GroupInfoDaoImp.getInstance(context);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The first caller's context is kept for the instance's lifetime; contexts passed later are
     * ignored.
     */
    public static synchronized NotifySettingManager getInstance(Context ctx){
        if (instance == null) {
            instance = new NotifySettingManager(ctx);
        }
        return instance;
    }
    
    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
        updateNotifyMode();
    }
    
    public void setNotifyLevel(int notifyLevel) {
        this.notifyLevel = notifyLevel;
        updateNotifyMode();
    }
    
    /**
     * Session type 2 maps levels 1 and 3 to silent and levels 0 and 2 to contacts, type 1 always
     * gives all, and any other combination keeps the previous mode, which starts as MODE_ALL (0).
     */
    private void updateNotifyMode(){
        if (sessionType == 2) {
            if(notifyLevel == 1 || notifyLevel == 3) {
                notifyMode = MODE_SILENT;
            }else if (notifyLevel == 0 || notifyLevel == 2) {
                notifyMode = MODE_CONTACTS;
            }
        }else if (sessionType == 1) {
            notifyMode = MODE_ALL;
        }
    }
    
    //判断是否进行消息提示
    public boolean shouldNotify(ChatMsg msg, Context context){
        if(msg.getNotify() == 0) return false;
        if(notifyMode == MODE_CONTACTS || notifyMode == MODE_ALL) {
        } else {
            return false;
        }
        // The preference defaults to true, so notices stay on until the setting is stored as
        // false.
        if(!PrefsUtil.getBoolean(context, "msg_is_notice_msg", true, "setting_info")) return false;
        if(TextUtils.equals(msg.getMsgType(), Message.Type.chat.toString())) {
        }else{
            if(groupInfoDao != null){
                GroupInfo groupInfo = groupInfoDao.getGroupInfoByJid(msg.getToUser());
                //根据群设置过滤掉消息
                if(groupInfo != null && !groupInfo.getIsMsgNotice()) return false;
            }
        }
        return true;
    }
    
    public boolean isNotifyEnabled(Context context){
        if(!(notifyMode == MODE_CONTACTS || notifyMode == MODE_ALL)) return false;
        if(!PrefsUtil.getBoolean(context, "msg_is_notice_msg", true, "setting_info")) return false;
        return true;
    }

}
