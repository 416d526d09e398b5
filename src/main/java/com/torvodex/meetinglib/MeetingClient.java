/*
 * Connects the meeting core's client interface to the app's XMPP stack and logging. Outgoing XML
 * is wrapped as a raw stanza and sent on the io scheduler. Log levels are mapped onto a log4j
 * logger. A contact's phone number is fetched from the profile service with a blocking wait of at
 * most 5000 ms. Network-state and system-drop notifications go to the session module held by the
 * MeetingManager passed to the constructor.
 */
package com.torvodex.meetinglib;

import android.text.TextUtils;

import com.torvodex.coreum.IClient;
import com.torvodex.meetinglib.session.SessionModule;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileService;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.Stanza;

public class MeetingClient implements IClient {
    /**
     * Logs under MeetingManager's class name, so this output shares that logger's category and
     * configuration.
     */
    final Logger logger = Logger.getLogger(MeetingManager.class.getName());
    MeetingManager meetingManager;
    public MeetingClient(MeetingManager meetingManager){
        this.meetingManager = meetingManager;
    }
    @Override
    public int sendXml(final String xml) {
        // Null or empty XML is rejected with -1. Otherwise 0 is returned as soon as the send is
        // subscribed, before any result or error arrives.
        if(TextUtils.isEmpty(xml)) {
            return -1;
        }
        // toXML returns the given string unchanged, so the caller's XML goes out exactly as
        // passed.
        final Stanza stanza = new Stanza() {
            @Override
            public CharSequence toXML() {
                return xml;
            }
        };
        logger.info("androidtest:"+xml);
        XmppManager.getInstance().sendPacket(stanza)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        handleSendResult(s);
                    }

                    public void handleSendResult(String s) {
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleSendError(throwable);
                    }

                    // on send failure, log the stanza at error level
                    public void handleSendError(Throwable t) {
                        log(CUMLOG_ERR, stanza.toXML().toString());
                    }
                });
        return 0;
    }

    @Override
    public void log(int level, String msg) {
        // CUMLOG_CRIT is logged at error level, the same as CUMLOG_ERR, and any unrecognised level
        // is logged at info.
        if (level == CUMLOG_DEBUG)
            logger.debug(msg);
        else if (level == CUMLOG_INFO)
            logger.info(msg);
        else if (level == CUMLOG_WARN)
            logger.warn(msg);
        else if (level == CUMLOG_ERR)
            logger.error(msg);
        else if (level == CUMLOG_CRIT)
            logger.error(msg);
        else
            logger.info(msg);
    }

    @Override
    public String getUserPhone(String idContact) {
        // The callback sets this to true under the lock. The waiter checks it so it can skip
        // waiting when the result has already arrived; without it, a callback that runs before the
        // wait would leave the caller blocked for the full timeout.
        final String[] blocking = {"false"};
        // Holds the result. It stays empty when the lookup fails, returns no user, runs past the
        // timeout, or the wait is interrupted.
        final String[] phone = {""};
        ProfileService.getInstance().getUserInfo(MeetingManager.getInstance().getContext(), idContact, ProfileService.GetType.DBPriority, new ProfileService.OnGetUserInfoResult() {
            @Override
            public void onResult(boolean success, UserInfo uInfo) {
                synchronized (phone){
                    if (success && uInfo != null) {
                        phone[0] = uInfo.getPhoneNum();
                    }
                    phone.notify();
                    blocking[0] = "true";
                }
            }
        });

        // wait up to 5 seconds for the profile lookup to finish
        synchronized (phone){
            if(blocking[0] == "false"){
                try {
                    phone.wait(5000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        return phone[0];
    }

    @Override
    public void onNetState(int i) {
        // The event is passed on only when the session module is a SessionModuleDefault; any other
        // implementation never sees it.
        SessionModule meetingModule = (SessionModule) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
        if(meetingModule instanceof SessionModuleDefault) {
            ((SessionModuleDefault) meetingModule).netStatusChange(i);
        }
    }

    @Override
    public void onSystemDropped() {
        SessionModule meetingModule = (SessionModule) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
        if(meetingModule instanceof SessionModuleDefault) {
            ((SessionModuleDefault) meetingModule).systemDroped();
        }
    }
}
