/*
 * Wraps each server request of the app in a static method. The method fills a Smack IQ, addresses
 * it through ServiceDomain and passes it to send, which matches the reply by stanza id and waits
 * up to REPLY_TIMEOUT. An optional Reply turns a result stanza into what the listener gets: a
 * parsed response, data stored first and then reported, or the packet itself. Error stanzas,
 * exceptions and a missing connection all go through fail instead. sendOnly sends packets whose
 * answers are handled by listeners registered elsewhere. Several replies are written to the local
 * DAOs before the listener runs, because screens read them back from the store.
 */
package com.alverio.torvodex.protocol.imp;

import android.content.Context;
import android.text.TextUtils;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.WorklineFileUtil;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.LoginQRCode;
import com.torvodex.umtv.simplexmpp.protocol.bean.PayInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectDeptBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.RichTextMsg;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryServiceRemindPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.HistoryMsgRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.HistoryNoticeRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.HistoryRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.HistoryServiceParaser;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.HistorySysRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.FeedBackPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.GetVertificationPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.SetVertificationPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;
import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.MembConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RemindAllConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.SyncPhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceEditMapPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceIQ;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceListPacket;
import com.torvodex.umtv.simplexmpp.protocol.invoice.packet.InvoiceQryMapPacket;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticePacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCancelPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCountPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.OrgAPI;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetApplyListPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetOrgDeptRootPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.DeptRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.paraser.GetApplyListRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.IsSameOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.pay.packet.CallPayPacket;
import com.torvodex.umtv.simplexmpp.protocol.presence.packet.PresencePacket;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductListPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileAPI;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.push.packet.PushTokenPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginRequest;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.DialRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Filter;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QuerySmsBalancePacket;
import com.torvodex.umtv.simplexmpp.protocol.record.response.DialResponse;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.PubWorklinMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentReleasePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineReadPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineCommentResponse;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.response.WorkLineDetailResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The app's request facade. Each method builds the packet that its name names, sends it on the
 * XMPP connection and reports the parsed reply, or the error, to the listener: onResult(true,
 * reply) on success, onResult(false, reason) on failure. Replies arrive on the connection's
 * thread. Requests that the library modules (OrgAPI, ProfileAPI) already carry are handed to
 * them.
 */
public class InteractService {
    // The library modules take their arguments in the order this facade's callers give them
    // (their parameter names differ here and there); they are handed on in that order.
    private static Logger logger = Logger.getLogger(InteractService.class);

    /** Milliseconds to wait for a reply before the listener hears a failure. */
    private static final long REPLY_TIMEOUT = 15000;

    /**
     * Extends the library's listener, so one instance can be passed both to this facade and to the
     * OrgAPI and ProfileAPI methods it forwards to.
     */
    public interface OnInteractListener extends AbstractModule.OnInteractListener {
    }

    /**
     * success is true only when an entity arrived; on a stream error the entity is null.
     */
    public interface GetValidCodeListener {
        void onResult(boolean success, ValidCodeEntity validCode);
    }

    public interface QueryRelationListener {
        void onResult(int relation);
    }

    /** What to do with a reply of type result. */
    private interface Reply {
        /**
         * Called only for a reply that is not of type error. An implementation must answer the
         * listener itself, because send does not when a Reply is given.
         */
        void onReply(IQ reply);
    }

    /**
     * Context of the XMPP module, used for preferences and DAOs by the methods whose callers pass
     * no Context.
     */
    private static Context context() {
        return XmppModuleManager.getContext();
    }

    /**
     * The user's jid as XmppManager holds it. queryRelation compares people's jids against it, and
     * a friends receiver of a post carries it.
     */
    private static String myJid() {
        return XmppManager.getInstance().getUserJid();
    }

    /**
     * The full jid goes in the from field of requests, which is where the reply is addressed.
     */
    private static String myFullJid() {
        return XmppManager.getInstance().getUserFullJid();
    }

    /**
     * Sends the request and waits for the stanza with its id. An error reply reports the
     * server's error element (or the XMPP condition) to the listener; no reply, no connection
     * or a send failure report XmppManager.ERROR_NET_EXCEPTION.
     */
    static void send(final IQ request, final OnInteractListener listener, final Reply reply) {
        // The connection is checked before sending. Without a live one, a non-null listener hears
        // ERROR_NET_EXCEPTION at once on the caller's thread instead of after the timeout.
        XMPPConnection connection = XmppManager.getInstance().getConnection();
        if (connection == null || !connection.isConnected()) {
            fail(listener, XmppManager.ERROR_NET_EXCEPTION);
            return;
        }
        try {
            // The filter matches the reply by the request's stanza id, so the id must not change
            // after this call. Smack runs the exception callback when no matching stanza arrives
            // within REPLY_TIMEOUT.
            connection.sendStanzaWithResponseCallback(request, new StanzaIdFilter(request.getStanzaId()), new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) {
                    // The cast relies on the matched stanza being the IQ reply to this request.
                    IQ iq = (IQ) stanza;
                    // Error stanzas go to fail here, so a Reply only sees result replies.
                    if (iq.getType() == IQ.Type.error) {
                        fail(listener, errorOf(iq.getError()));
                    } else if (reply != null) {
                        reply.onReply(iq);
                    } else if (listener != null) {
                        // With no Reply, the listener gets the reply packet exactly as its
                        // provider parsed it.
                        listener.onResult(true, iq);
                    }
                }
            }, new ExceptionCallback() {
                @Override
                public void processException(Exception exception) {
                    logger.info("request " + request.getStanzaId() + " failed: " + exception);
                    // An error reply that Smack reports as an exception is reduced by errorOf,
                    // just as an error stanza is in processPacket.
                    if (exception instanceof XMPPException.XMPPErrorException) {
                        // an error reply
                        fail(listener, errorOf(((XMPPException.XMPPErrorException) exception).getXMPPError()));
                    } else {
                        // A missing response within the timeout, and any other exception, ends up
                        // as ERROR_NET_EXCEPTION.
                        fail(listener, XmppManager.ERROR_NET_EXCEPTION);
                    }
                }
            }, REPLY_TIMEOUT);
        } catch (SmackException.NotConnectedException e) {
            // The connection can drop between the isConnected check and the send; that case gets
            // the same reason.
            fail(listener, XmppManager.ERROR_NET_EXCEPTION);
        }
    }

    /** Sends the request to the given service, from this client's full jid. */
    private static void sendTo(String service, IQ request, OnInteractListener listener, Reply reply) {
        // to and from are set last, overwriting whatever the packet's constructor put there.
        request.setTo(service);
        request.setFrom(myFullJid());
        send(request, listener, reply);
    }

    /** Sends a request whose reply is the same packet class, handed on as it is. */
    static void send(IQ request, OnInteractListener listener) {
        // Passing a null Reply makes send hand the listener the reply packet itself.
        send(request, listener, null);
    }

    /** Sends a request whose reply nobody waits for (the matching listener in GeneralManager handles it). */
    static void sendOnly(IQ request) {
        // There is no callback here. A null connection drops the packet silently and a lost one
        // only logs, so callers cannot learn whether it went out.
        try {
            XMPPConnection connection = XmppManager.getInstance().getConnection();
            if (connection != null) {
                connection.sendStanza(request);
            }
        } catch (SmackException.NotConnectedException e) {
            logger.info("not connected, dropped " + request.getStanzaId());
        }
    }

    /**
     * Sends a CommonInfo request and reports the parser's response: success when the response
     * says so (BaseResponse.isRespState), else the single item's error code.
     */
    static void sendCommon(CommonInfoPacket request, final CommonRespParaser parser, final OnInteractListener listener) {
        // The parser turns the reply's items into a response, and reportCommon decides success
        // from that response.
        send(request, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // A reply of any other class hands the parser null items, and reportCommon then
                // judges by the parser's result alone.
                List items = reply instanceof CommonInfoPacket ? ((CommonInfoPacket) reply).getItems() : null;
                Object response = parser.paraseResponseData(items);
                reportCommon(response, items, listener);
            }
        });
    }

    /**
     * ok starts as "the response is non-null", and isRespState overrides it for a BaseResponse.
     * For example, a BaseResponse with isRespState false and exactly one reply item reports false
     * with that item's code; with zero or several items it reports false with the response object.
     */
    private static void reportCommon(Object response, List items, OnInteractListener listener) {
        if (listener == null) {
            return;
        }
        boolean ok = response != null;
        if (response instanceof com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse) {
            ok = ((com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse) response).isRespState();
        }
        if (ok) {
            listener.onResult(true, response);
        } else if (items != null && items.size() == 1) {
            // The cast assumes CommonInfo items are of the Item class.
            listener.onResult(false, ((com.torvodex.umtv.simplexmpp.protocol.common.packet.Item) items.get(0)).getCode());
        } else {
            listener.onResult(false, response);
        }
    }

    /**
     * fail tolerates a null listener. Reply implementations call the listener directly, so methods
     * that pass one need a non-null listener.
     */
    private static void fail(OnInteractListener listener, Object reason) {
        if (listener != null) {
            listener.onResult(false, reason);
        }
    }

    /** The server's error.star detail (an ErrorPacket) when the error carries one, else its condition. */
    private static Object errorOf(XMPPError error) {
        // A null error gives null as the failure reason.
        if (error == null) {
            return null;
        }
        // An error that is itself an ErrorPacket is returned unchanged.
        if (error instanceof ErrorPacket) {
            return error;
        }
        // Otherwise the error.star extension is reported, which is the object clickSmsBalance
        // unpacks to its code. With neither, the listener gets the condition as text.
        Object detail = error.getExtension(ErrorPacket.ELEMENT, ErrorPacket.NAME_SPACE);
        if (detail instanceof ErrorPacket) {
            return detail;
        }
        return error.getCondition().toString();
    }

    // ------------------------------------------------------------------ account, profile

    /**
     * The file server's valid code (with its sign), cached until it expires: see
     * ValidCodeManager. The listener runs on the main thread, where FileManager's requests
     * (async-http) must be made; a cached code came on a timer's thread.
     */
    public static void getValidCode(String fullJid, final GetValidCodeListener listener) {
        // The manager's observable supplies either the cached code or a fresh one.
        com.alverio.torvodex.protocol.http.ValidCodeManager.getInstance().getValidCode(fullJid)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ValidCodeEntity>() {
            @Override
            public void call(ValidCodeEntity entity) {
                // A null entity counts as a failure, and a stream error reaches the listener as
                // false with null.
                listener.onResult(entity != null, entity);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onResult(false, null);
            }
        });
    }

    public static void getAccountByPhone(String phone, OnInteractListener listener, Context context) {
        ProfileAPI.getInstance().getAccountByPhone(phone, listener);
    }

    public static void register(String phone, String pwd, OnInteractListener listener) {
        ProfileAPI.getInstance().register(phone, pwd, listener);
    }

    public static void register(String phone, String pwd, int sex, String name, String head, OnInteractListener listener) {
        ProfileAPI.getInstance().register(phone, pwd, sex, name, head, listener);
    }

    /** type 1 sets a password after a verified code, type 0 changes it with the old one. */
    public static void modifyPwd(int type, String account, String newPassword, String oldPassword, OnInteractListener listener) {
        ProfileAPI.getInstance().modifyPwd(type, account, newPassword, oldPassword, listener);
    }

    public static void perfectPersonInfo(PersonInfo personInfo, OnInteractListener listener, Context context) {
        ProfileAPI.getInstance().perfectPersonInfo(personInfo, listener, context);
    }

    public static void setBindPhone(String profileId, String phone, OnInteractListener listener, Context context) {
        ProfileAPI.getInstance().setBindPhone(profileId, phone, listener, context);
    }

    public static void getPersonInfoProfile(List<String> profileIds, String serviceGroup, OnInteractListener listener, Context context) {
        ProfileAPI.getInstance().getPersonInfoProfile(profileIds, serviceGroup, listener, context);
    }

    public static void getPersonInfoMobiles(List<String> mobiles, String serviceGroup, OnInteractListener listener, Context context) {
        ProfileAPI.getInstance().getPersonInfoMobiles(mobiles, serviceGroup, listener, context);
    }

    /** Stores the users the server gives and broadcasts them (user_info_change), so what shows a person not stored yet takes his name. */
    public static void getUserInfo(String userJid, String serviceGroup, List<UserInfo> users, final Context context, final OnInteractListener listener) {
        // The wrapper needs a UserInfoResponse on success: it broadcasts the new, deleted and
        // modified users first, then answers the caller's listener. On failure it passes the
        // library's reason on unchanged.
        ProfileAPI.getInstance().getUserInfo(userJid, serviceGroup, users, context, new OnInteractListener() {
            @Override
            public void onResult(boolean success, Object response) {
                if (success) {
                    UserInfoResponse stored = (UserInfoResponse) response;
                    BroadcastSender.sendUserInfoChange(stored.getNewUserInfos(), stored.getDelUserInfos(), stored.getModifyUserInfos(), false, context);
                }
                listener.onResult(success, response);
            }
        });
    }

    /**
     * As getUserInfo (a UserInfoResponse), without broadcasting the users. They are stored, as getUserInfo
     * stores them: a class's members are read from the stored users (OrganizationFragment), and with none
     * they showed 未激活.
     */
    public static void getUserInfoNoBroad(String userJid, String serviceGroup, List<UserInfo> users, final Context context, final OnInteractListener listener) {
        ProfileAPI.getInstance().getUserInfoOnlyNet(userJid, serviceGroup, users, context, new OnInteractListener() {
            @Override
            public void onResult(boolean success, Object newUsers) {
                // The library returns a bare list here. Wrapping it as newUserInfos lets callers
                // read this answer the way they read getUserInfo's.
                UserInfoResponse response = new UserInfoResponse();
                response.setNewUserInfos((List<UserInfo>) newUsers);
                try {
                    if (success) {
                        // An UnloginException or AccountException from the store is only printed,
                        // and the listener still hears success.
                        UserInfoDaoImp.getInstance(context).updateWithProfileId((List<UserInfo>) newUsers, null, null);
                    }
                } catch (UnloginException | AccountException e) {
                    e.printStackTrace();
                }
                // On failure the listener gets null, not the library's reason.
                listener.onResult(success, success ? response : null);
            }
        });
    }

    /** SMS code for register / rebind / reset (get-vc to the given service). */
    public static void getVertificationCode(String service, String phone, OnInteractListener listener) {
        // Sent through sendVc, so success means status 200 and the reason is the server's code.
        sendVc(new GetVertificationPacket(service, phone), listener);
    }

    /**
     * SMS code for the captcha sign-in; code is the image captcha the user typed, if any (else
     * blank). The row carries it beside the phone and the registered flag, for the server to check.
     */
    public static void getVertificationCode(String service, boolean registered, String phone, String code, OnInteractListener listener) {
        // An empty service falls back to the service group.
        GetVertificationPacket packet = new GetVertificationPacket(TextUtils.isEmpty(service) ? ServiceDomain.getServiceGroup() : service, phone);
        // The header and the row line up column by column. For example, phone 123, registered and
        // code ab give the row "123,1,ab"; an unregistered phone gives 0 in the middle column.
        packet.setItems(oneRow("mobile,registered,image-code", phone + "," + (registered ? 1 : 0) + "," + StringUtils.escapeForXML(code)));
        sendVc(packet, listener);
    }

    public static void setVertificationCode(String service, String phone, String code, OnInteractListener listener) {
        sendVc(new SetVertificationPacket(service, phone, code), listener);
    }

    public static void setVertificationCode(String service, boolean registered, String phone, String code, OnInteractListener listener) {
        // Same as the overload above, except that an empty service falls back to the service
        // group.
        sendVc(new SetVertificationPacket(TextUtils.isEmpty(service) ? ServiceDomain.getServiceGroup() : service, phone, code), listener);
    }

    /** get-vc / confirm-vc / add-feedback: success is the reply's status 200; failure reports its code. */
    private static void sendVc(CommonInfoPacket packet, final OnInteractListener listener) {
        // Only from is set here; the packet's constructor supplies the addressee.
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                CommonInfoPacket info = (CommonInfoPacket) reply;
                // The packet's own status and code are defaults. A first item with non-empty
                // values overrides each one separately. For example, packet status 200 with item
                // status 500 fails, with the item's code if it has one, otherwise the packet's.
                String status = info.getStatus();
                String code = info.getCode();
                if (info.getItems() != null && info.getItems().size() > 0) {
                    com.torvodex.umtv.simplexmpp.protocol.common.packet.Item item = info.getItems().get(0);
                    if (!TextUtils.isEmpty(item.getStatus())) {
                        status = item.getStatus();
                    }
                    if (!TextUtils.isEmpty(item.getCode())) {
                        code = item.getCode();
                    }
                }
                // Callers tell an expired code ("") from a wrong one by this text.
                listener.onResult(TextUtils.equals(status, "200"), code == null ? "" : code);
            }
        });
    }

    /**
     * Image captcha of the SMS sign-in: the map holds the reply's columns ("image-code",
     * "exceeded").
     */
    public static void getCaptchaInfo(String phone, boolean registered, final OnInteractListener listener) {
        // This asks the sys app's get-captcha operation, addressed to the service group.
        CommonInfoPacket packet = new CommonInfoPacket(IQ.Type.get);
        packet.setApp("sys");
        packet.setOper("get-captcha");
        packet.setItems(oneRow("mobile,registered", phone + "," + (registered ? 1 : 0)));
        sendTo(ServiceDomain.getServiceGroup(), packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // parseToMaps gives one column-to-value map per row, and only the first row is
                // reported. An empty reply is a failure with null.
                List<Map<String, String>> maps = CommonRespParaser.parseToMaps(((CommonInfoPacket) reply).getItems());
                if (maps != null && maps.size() > 0) {
                    listener.onResult(true, maps.get(0));
                } else {
                    listener.onResult(false, null);
                }
            }
        });
    }

    /**
     * Builds a CommonInfo body holding one Item with one Table: h is the comma-separated header,
     * and a single r carries the matching comma-separated values.
     */
    private static List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Item> oneRow(String header, String row) {
        com.torvodex.umtv.simplexmpp.protocol.common.packet.Table table = new com.torvodex.umtv.simplexmpp.protocol.common.packet.Table();
        List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Row> rows = new ArrayList<>();
        com.torvodex.umtv.simplexmpp.protocol.common.packet.Row r = new com.torvodex.umtv.simplexmpp.protocol.common.packet.Row();
        r.setrValue(row);
        rows.add(r);
        table.setH(header);
        table.setR(rows);
        com.torvodex.umtv.simplexmpp.protocol.common.packet.Item item = new com.torvodex.umtv.simplexmpp.protocol.common.packet.Item();
        item.getTables().add(table);
        List<com.torvodex.umtv.simplexmpp.protocol.common.packet.Item> items = new ArrayList<>();
        items.add(item);
        return items;
    }

    public static void commitFeedBack(String content, String profileId, OnInteractListener listener, Context context) {
        // Feedback goes through sendVc, so it is judged by the same status-200 rule as the SMS
        // codes.
        FeedBackPacket packet = new FeedBackPacket(myFullJid(), ServiceDomain.getServiceGroup(), content, profileId, FeedBackPacket.OPER_TYPE_ADD);
        sendVc(packet, listener);
    }

    // ------------------------------------------------------------------ organisation

    public static void createOrg(OrgInfo orgInfo, String profileId, OnInteractListener listener, Context context) {
        OrgAPI.getInstance().createOrg(orgInfo, profileId, listener, context);
    }

    public static void joinOrg(int agreeType, String keyCode, String orgId, String profileId, OnInteractListener listener, Context context) {
        OrgAPI.getInstance().joinOrg(agreeType, keyCode, orgId, profileId, listener, context);
    }

    public static void searchOrg(String key, String profileId, int startIndex, int count, OnInteractListener listener, Context context) {
        OrgAPI.getInstance().searchOrg(key, profileId, startIndex, count, listener, context);
    }

    public static void getOrg(List<String> orgIds, String profileId, OnInteractListener listener) {
        OrgAPI.getInstance().getOrg(orgIds, profileId, listener);
    }

    public static void getOrgSum(List<String> orgIds, String profileId, OnInteractListener listener) {
        OrgAPI.getInstance().getOrgSum(orgIds, profileId, listener);
    }

    public static void exitOrg(String profileId, String memberId, OnInteractListener listener, Context context) {
        OrgAPI.getInstance().exitOrg(profileId, memberId, listener, context);
    }

    public static void getLoginStatus(String profileId, OnInteractListener listener, Context context) {
        OrgAPI.getInstance().getLoginStatus(profileId, listener, context);
    }

    public static void getPersonInfo(String myJid, String profileId, String serviceGroup, OnInteractListener listener, Context context) {
        // OrgAPI takes the context before the listener here, unlike the other forwarders.
        OrgAPI.getInstance().getPersonInfo(myJid, profileId, serviceGroup, context, listener);
    }

    /**
     * The store's UnloginException and AccountException propagate to the caller rather than
     * reaching the listener.
     */
    public static void getDeptOrgMembInfo(String myJid, String serviceGroup, DepartmentInfo department, boolean newRes, boolean newres,
                                          OnInteractListener listener, Context context) throws UnloginException, AccountException {
        OrgAPI.getInstance().getDeptOrgMembInfo(myJid, serviceGroup, department, newRes, newres, listener, context);
    }

    public static void getOrgMembInfo_chat(String myJid, String serviceName, String profileId, OnInteractListener listener, Context context) {
        // Any exception from OrgAPI becomes a failure that carries its message, which may be null.
        try {
            OrgAPI.getInstance().getOrgMembInfo_chat(myJid, serviceName, profileId, listener, context);
        } catch (Exception e) {
            fail(listener, e.getMessage());
        }
    }

    public static void setOrgMembInfo(String myJid, String serviceGroup, PersonInfo person, OrgMember orgMember, String profileId,
                                      OnInteractListener listener) {
        OrgAPI.getInstance().setOrgMembInfo(myJid, serviceGroup, person, orgMember, profileId, listener);
    }

    public static void setUserPhoneAccount(String phoneAccount, String profileId, String memberId, OnInteractListener listener) {
        OrgAPI.getInstance().setUserPhoneAccount(phoneAccount, profileId, memberId, listener);
    }

    public static void searchProfile(String keyword, int startIndex, int size, OnInteractListener listener) {
        OrgAPI.getInstance().searchProfile(keyword, startIndex, size, listener);
    }

    public static void getProfile(String keyword, OnInteractListener listener) {
        OrgAPI.getInstance().getProfile(keyword, listener);
    }

    /** The organisations the user applied to (status 4: all), as ApplyListResponse. */
    public static void getApplyList(String profileId, int status, OnInteractListener listener, Context context) {
        // Parsed by GetApplyListRespParaser and reported under sendCommon's rules.
        GetApplyListPacket packet = new GetApplyListPacket(myFullJid(), ServiceDomain.getServiceGroup(), profileId, status);
        sendCommon(packet, new GetApplyListRespParaser(), listener);
    }

    /**
     * The root departments of the user's organisations. The parser keeps the etag; the
     * departments are stored so that the caller can rebuild its tree from the database.
     */
    public static void getOrgDepartInfoRoot(String myJid, String service, String profileId, final OnInteractListener listener, final Context context) {
        // An empty etag is sent when none is stored or the etag store throws.
        String etag = "";
        try {
            com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp etagDao = com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp.getInstance(context);
            // The key joins the DAO's root-department constant, the text "01" and the current
            // profile id, so each profile keeps its own etag.
            etag = etagDao.getEtagValue(etagDao.GET_DEPTINFO_ROOT + "01" + XmppManager.getInstance().getProfileId());
        } catch (Exception e) {
            logger.info("no etag: " + e);
        }
        // The packet is addressed to the service group; the service parameter is not passed on.
        GetOrgDeptRootPacket packet = new GetOrgDeptRootPacket(myJid, ServiceDomain.getServiceGroup(), etag, profileId);
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // The cast assumes the reply is a CommonInfoPacket.
                List items = ((CommonInfoPacket) reply).getItems();
                DeptResponse response = (DeptResponse) new DeptRespParaser().paraseResponseData(items);
                if (response != null && response.isRespState()) {
                    try {
                        DepartmentInfoDaoImp dao = DepartmentInfoDaoImp.getInstance(context);
                        // Deletions, updates and additions are stored in that order, and only when
                        // the response succeeded. A storage error is logged, and the listener
                        // still hears the response.
                        dao.delteDepartMentInfos(response.getDeleteDeptInfos());
                        dao.updateDepartmentInfos(response.getModifyDeptInfos());
                        dao.addDepartMentInfos(response.getNewDeptInfos());
                    } catch (Exception e) {
                        logger.info("departments not stored: " + e);
                    }
                }
                // The response goes to reportCommon after storing, so the caller can rebuild its
                // tree from the database right away.
                reportCommon(response, items, listener);
            }
        });
    }

    /** Whether two people share an organisation: Boolean in the listener. */
    public static void isSameOrg(String profileId, String otherProfileId, OnInteractListener listener) {
        // Goes through sendCommon, so a failure reports the item's code or the parser's result.
        sendCommon(new com.alverio.torvodex.protocol.relation.packet.IsSameOrgPacket(profileId, otherProfileId),
                new com.alverio.torvodex.protocol.relation.paraser.IsSameOrgParaser(), listener);
    }

    /** One request per other person; the listener gets an IsSameOrgResponse each (profileId1: the other person). */
    public static void isSameOrg(final String profileId, final List<String> otherProfileIds, final OnInteractListener listener) {
        // Answers collect in arrival order, not in list order, and the listener runs once, when
        // the count reaches the list's size. A failed request counts as "not same", because its
        // obj isn't Boolean.TRUE. For example, with ids [a, b] and replies for b then a, the
        // listener gets [b, a] after the second reply.
        final List<IsSameOrgResponse> answers = new ArrayList<>();
        if (otherProfileIds == null || otherProfileIds.isEmpty()) {
            // A null or empty list fails with reason null and sends nothing.
            fail(listener, null);
            return;
        }
        for (final String other : otherProfileIds) {
            isSameOrg(profileId, other, new OnInteractListener() {
                @Override
                public void onResult(boolean isSuccess, Object obj) {
                    IsSameOrgResponse answer = new IsSameOrgResponse();
                    answer.setProfileId1(Long.valueOf(other));
                    answer.setSame(Boolean.TRUE.equals(obj));
                    // Callbacks can come from the connection's thread, or synchronously from this
                    // loop when there is no connection, so the list and the count check share one
                    // lock.
                    synchronized (answers) {
                        answers.add(answer);
                        if (answers.size() == otherProfileIds.size()) {
                            listener.onResult(true, answers);
                        }
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------ contacts, presence

    /** add / delete a friend, or invite a mobile number. */
    public static void inviteBuddy(String action, String target, final OnInteractListener listener) {
        // For invite the target is put in as a mobile number; for any other action it is put in as
        // a jid. The listener gets the reply packet.
        com.alverio.torvodex.protocol.relation.packet.InviteBuddyPacket packet =
                new com.alverio.torvodex.protocol.relation.packet.InviteBuddyPacket(action, target);
        if (TextUtils.equals(action, "invite")) {
            packet.getItem().setMobile(target);
        } else {
            packet.getItem().setJid(target);
        }
        sendTo(ServiceDomain.getServiceContact(), packet, listener, null);
    }

    /** Asks for the friend list since the saved anchor; GeneralManager handles the reply. */
    public static void getFriendBean() {
        // An empty anchor is sent when none has been saved.
        String anchor = PrefsUtil.getString(context(), "jkey_friendbean_lastanchor", "", "star_prefsname");
        sendOnly(new SyncPhoneContactListPacket(IQ.Type.get, "0003", "negotiate", "", anchor, null));
    }

    /** Asks for the phone-book relations since the saved anchor; GeneralManager handles the reply. */
    public static void getPhoneContact() {
        String anchor = PrefsUtil.getString(context(), "jkey_phone_contact_lastanchor", "", "star_prefsname");
        sendOnly(new SyncPhoneContactListPacket(IQ.Type.get, "0002", "negotiate", "", anchor, null));
    }

    /**
     * Tells the server that the phone book changed since the last upload anchor; the server then
     * asks for it (PhoneContactListPacket, answered by GeneralManager with setSyncPhoneContact).
     */
    public static void setPhoneContact() {
        // This upload anchor defaults to "0", while the friend and relation anchors above default
        // to empty.
        String anchor = PrefsUtil.getString(context(), "jkey_contact_lastanchor", "0", "star_prefsname");
        sendOnly(new SyncPhoneContactListPacket(IQ.Type.set, "0002", "negotiate", "", anchor, null));
    }

    /** Uploads one batch of the phone book; batch true announces that more follow. */
    public static void setSyncPhoneContact(boolean batch, String synType, List<PhoneContact> contacts) {
        // This changes the caller's contacts: a contact with no mobile takes the first relation's
        // mobile before the upload.
        for (PhoneContact contact : contacts) {
            // the book keeps the numbers in the contact's relations (just loaded by the caller); a row carries the first
            if (contact.getMobile() == null && contact.getPhoneContactRelations() != null && !contact.getPhoneContactRelations().isEmpty()) {
                contact.setMobile(contact.getPhoneContactRelations().get(0).getMobile());
            }
        }
        String anchor = PrefsUtil.getString(context(), "jkey_contact_lastanchor", "0", "star_prefsname");
        // The upload anchor goes with every batch. batch picks synAlert or syn as the operation.
        sendOnly(new SyncPhoneContactListPacket(IQ.Type.set, "0002", batch ? "synAlert" : "syn", synType, anchor, contacts));
    }

    /** Probes the presence of the given users; their presences arrive as ordinary stanzas. */
    public static void getPresenceInfo(OnInteractListener listener, List<String> jids) {
        // The listener hears only the reply to the probe itself.
        PresencePacket packet = new PresencePacket(jids);
        sendTo(ServiceDomain.getPresenceName(), packet, listener, null);
    }

    /**
     * Relation to a person: 1 friend, 2 organisation colleague, 0 oneself, 6 helper, else 3
     * (no relation: the chat goes by SMS).
     */
    public static void queryRelation(PersonInfo personInfo, final QueryRelationListener listener) {
        // Checks run in order: null gives 3; the user's own jid gives 0; the helper's jid gives 6;
        // a stored friend found by jid or profile id gives 1; stored organisation membership by
        // jid gives 2; otherwise the server is asked. A DAO exception skips straight to the server
        // check.
        if (personInfo == null) {
            listener.onResult(3);
            return;
        }
        String jid = personInfo.getJid();
        // The texts "0" and "null" both count as no profile id, so such a person can only get 3
        // once the local checks fail.
        String profileId = String.valueOf(personInfo.getProfileId());
        if ("0".equals(profileId) || "null".equals(profileId)) {
            profileId = "";
        }
        // Self and helper are decided from the jid before any database read, and these answers
        // arrive synchronously on the caller's thread.
        if (!TextUtils.isEmpty(jid) && TextUtils.equals(jid, myJid())) {
            listener.onResult(0);
            return;
        }
        if (!TextUtils.isEmpty(jid) && TextUtils.equals(jid, ServiceDomain.getServiceSec())) {
            listener.onResult(6);
            return;
        }
        try {
            FriendBeanDaoImp friendDao = FriendBeanDaoImp.getInstance(context());
            if ((!TextUtils.isEmpty(jid) && friendDao.getFriendBeanByJid(jid) != null)
                    || (!TextUtils.isEmpty(profileId) && friendDao.getFriendBeanByprofileId(profileId) != null)) {
                listener.onResult(1);
                return;
            }
            List<OrgMember> members = TextUtils.isEmpty(jid) ? null : OrgMemberDaoImp.getInstance(context()).getOrgMembsByJid(jid);
            if (members != null && !members.isEmpty()) {
                listener.onResult(2);
                return;
            }
        } catch (Exception e) {
            logger.info("relation not known locally: " + e);
        }
        if (TextUtils.isEmpty(profileId)) {
            listener.onResult(3);
            return;
        }
        // Only this branch answers later, on the connection's thread. A failed request reports 3
        // because its obj isn't Boolean.TRUE.
        isSameOrg(XmppManager.getInstance().getProfileId(), profileId, new OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess, Object obj) {
                listener.onResult(Boolean.TRUE.equals(obj) ? 2 : 3);
            }
        });
    }

    /**
     * Authorises the web or TV login whose QR code was scanned (device, bar code and its sign, the
     * kind of token asked for).
     */
    public static void authLogin(LoginQRCode qrCode, OnInteractListener listener) {
        // The request object builds the packet; the packet is sent and its reply goes to the
        // listener.
        QrLoginRequest request = new QrLoginRequest(myFullJid(), IQ.Type.set);
        request.setAction("auth-login");
        QrLoginPacket packet = request.getPacket();
        packet.setItemValue("device", qrCode.getDevice());
        packet.setItemValue("barCode", qrCode.getBarCode());
        packet.setItemValue("barSign", qrCode.getBarSign());
        packet.setItemValue("tokenType", qrCode.getTokenType());
        send(packet, listener);
    }

    // ------------------------------------------------------------------ chat, history, notices

    /** Chat-list sync; GeneralManager's ChatListEntityPacket listener handles the reply. */
    public static void getChatListEntity(String action, String dataId, String lastAnchor, Context context) {
        // Addressed to the session service from the user's full jid.
        sendOnly(new ChatListEntityPacket(myFullJid(), ServiceDomain.getServiceSesstion(), action, dataId, lastAnchor));
    }

    /** count messages of the conversation before the sequence. */
    public static void getHistoryMsg(String myJid, String jid, long sequence, int count, Context context, OnInteractListener listener) {
        // Every history method shares sendHistory; they differ only in the request items and the
        // parser.
        List<QueryHistoryMsgPacket.RequestItem> items = new ArrayList<>();
        items.add(new QueryHistoryMsgPacket.RequestItem(jid, QueryHistoryMsgPacket.Role.all, sequence, count));
        sendHistory(items, new HistoryMsgRespParaser(), listener);
    }

    /** The messages of the conversation with the given sequences. */
    public static void getHistoryMsg(String myJid, String jid, List<String> sequences, Context context, OnInteractListener listener) {
        List<QueryHistoryMsgPacket.RequestItem> items = new ArrayList<>();
        items.add(new QueryHistoryMsgPacket.RequestItem(jid, QueryHistoryMsgPacket.Role.all, sequences));
        sendHistory(items, new HistoryMsgRespParaser(), listener);
    }

    public static void getHistoryMsgs(List<QueryHistoryMsgPacket.RequestItem> items, Context context, OnInteractListener listener) {
        sendHistory(items, new HistoryMsgRespParaser(), listener);
    }

    public static void getHistoryNotice(Context context, String jid, long sequence, int count, QueryHistoryMsgPacket.Role role, OnInteractListener listener) {
        List<QueryHistoryMsgPacket.RequestItem> items = new ArrayList<>();
        // An empty jid falls back to the notice center.
        items.add(new QueryHistoryMsgPacket.RequestItem(TextUtils.isEmpty(jid) ? ServiceDomain.getServiceNoticeCenter() : jid, role, sequence, count));
        sendHistory(items, new HistoryNoticeRespParaser(role), listener);
    }

    public static void getHistoryNotices(Context context, String jid, List<String> sequences, QueryHistoryMsgPacket.Role role, OnInteractListener listener) {
        List<QueryHistoryMsgPacket.RequestItem> items = new ArrayList<>();
        // An empty jid falls back to the notice center, as in getHistoryNotice.
        items.add(new QueryHistoryMsgPacket.RequestItem(TextUtils.isEmpty(jid) ? ServiceDomain.getServiceNoticeCenter() : jid, role, sequences));
        sendHistory(items, new HistoryNoticeRespParaser(role), listener);
    }

    public static void getHistorySystem(Context context, String jid, long sequence, int count, OnInteractListener listener) {
        List<QueryHistoryMsgPacket.RequestItem> items = new ArrayList<>();
        // System history is asked for in the receiver role, and an empty jid falls back to the
        // system service.
        items.add(new QueryHistoryMsgPacket.RequestItem(TextUtils.isEmpty(jid) ? ServiceDomain.getServiceSystem() : jid, QueryHistoryMsgPacket.Role.receiver, sequence, count));
        sendHistory(items, new HistorySysRespParaser(), listener);
    }

    /**
     * The packet goes to the history service from the user's full jid.
     */
    private static void sendHistory(List<QueryHistoryMsgPacket.RequestItem> items, final HistoryRespParaser parser, final OnInteractListener listener) {
        QueryHistoryMsgPacket packet = new QueryHistoryMsgPacket(ServiceDomain.getServiceHistory(), items);
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // The reply is read as a QueryHistoryMsgPacket. Success needs a non-null response
                // with isRespState true, and the response, possibly null, is passed either way.
                BaseResponse response = (BaseResponse) parser.paraseResponseData(((QueryHistoryMsgPacket) reply).getItems());
                if (listener != null) {
                    listener.onResult(response != null && response.isRespState(), response);
                }
            }
        });
    }

    /** Read status of a sent notice (relcount) or its readers (query): List<Notice>. */
    public static void getNoticeInfoStatus(Context context, String noticeId, String orgId, Notice.NoticeType type, final OnInteractListener listener) {
        // An empty orgId is sent as "-1".
        RelNoticePacket packet = new RelNoticePacket(myFullJid(), ServiceDomain.getServiceNoticeCenter(), IQ.Type.get, TextUtils.isEmpty(orgId) ? "-1" : orgId, type);
        List<Notice> notices = new ArrayList<>();
        // A single Notice carrying only the id names the notice being asked about.
        Notice notice = new Notice();
        notice.setId(noticeId);
        notices.add(notice);
        packet.setNotices(notices);
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // Any result reply counts as success, even when getNotices is null or empty.
                listener.onResult(true, ((RelNoticePacket) reply).getNotices());
            }
        });
    }

    // ------------------------------------------------------------------ groups

    public static void getGroupConfig(String roomJid, final OnInteractListener listener) {
        GroupConfigEntity entity = new GroupConfigEntity();
        entity.setGroupJId(roomJid);
        // Only the room jid is filled in, which asks for the group's whole config.
        ConferenceConfigPacket packet = new ConferenceConfigPacket(IQ.Type.get, entity, ServiceDomain.getServiceGroupName(), "");
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // Every result reply is a success, with the reply's entity, which may be null.
                listener.onResult(true, ((ConferenceConfigPacket) reply).getGroupConfigEntity());
            }
        });
    }

    public static void setGroupConfig(String roomJid, GroupConfigEntity entity, final OnInteractListener listener) {
        // The caller's entity is changed to carry the room jid before it is sent.
        entity.setGroupJId(roomJid);
        ConferenceConfigPacket packet = new ConferenceConfigPacket(IQ.Type.set, entity, ServiceDomain.getServiceGroupName(), "");
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                listener.onResult(true, ((ConferenceConfigPacket) reply).getGroupConfigEntity());
            }
        });
    }

    /** The user's own setting for a group: message notice on (true) or off. */
    public static void setGroupSettingInfo(MembGroupConfigEntity entity, String roomJid, boolean notice, OnInteractListener listener) {
        entity.setGroupJId(roomJid);
        // The caller's entity is changed: notice true is written as 1, false as 0.
        entity.setNotice(notice ? 1 : 0);
        MembConferenceConfigPacket packet = new MembConferenceConfigPacket(IQ.Type.set, "", entity, ServiceDomain.getServiceGroupName());
        packet.setFrom(myFullJid());
        send(packet, listener);
    }

    /** How many members an @all in the group reaches: the reply packet (getAtcount). */
    public static void getRemindAllNumbers(String roomJid, String myJid, String to, OnInteractListener listener, Context context) {
        // The listener gets the reply packet through send's default path.
        send(new RemindAllConferencePacket(roomJid, myFullJid(), to), listener);
    }

    // ------------------------------------------------------------------ system, services, helper

    public static void getSystemConfig(String myJid, String to, OnInteractListener listener, Context context, String... keys) {
        // keys are sent as given, and the listener gets the reply packet.
        SystemConfigPacket packet = new SystemConfigPacket(to, myFullJid(), keys);
        send(packet, listener);
    }

    /** The Moos home page address, one system-config key. */
    public static void getMoosHome(String myJid, String to, OnInteractListener listener, Context context, String key) {
        // A single key through getSystemConfig, with the same reply.
        getSystemConfig(myJid, to, listener, context, key);
    }

    public static void getServicesConfig(String serviceId, OnInteractListener listener, Context context) {
        send(new GetServiceInfoPacket(serviceId, ServiceDomain.getServiceServiceConfig(), myFullJid()), listener);
    }

    public static void getADConfig(OnInteractListener listener, Context context) {
        send(new GetADPacket(ServiceDomain.getServiceServiceConfig(), myFullJid()), listener);
    }

    /** Whether the given services have new content (read true asks, false marks them read). */
    public static void getNotifyContentUpdated(List<String> serviceIds, OnInteractListener listener, Context context, boolean read) {
        List<NotifyContentUpdatedPacket.Item> items = new ArrayList<>();
        // One Item per service id, in list order.
        for (String id : serviceIds) {
            NotifyContentUpdatedPacket.Item item = new NotifyContentUpdatedPacket.Item();
            item.setJid(id);
            items.add(item);
        }
        send(new NotifyContentUpdatedPacket(items, ServiceDomain.getServiceServiceConfig(), myFullJid(), read), listener);
    }

    public static void getNotifyContentUpdated(String serviceId, OnInteractListener listener, Context context, boolean read) {
        // Wraps the single id in a list, so both overloads send the same packet.
        List<String> ids = new ArrayList<>();
        ids.add(serviceId);
        getNotifyContentUpdated(ids, listener, context, read);
    }

    /** Reminders of one service: HistoryServiceResponse. */
    public static void getServiceUpdateConfig(String serviceId, final OnInteractListener listener, Context context, String orgId) {
        // Addressed to the history service from the user's full jid.
        QueryServiceRemindPacket packet = new QueryServiceRemindPacket(myFullJid(), ServiceDomain.getServiceHistory(), serviceId, orgId);
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // The reply is read as a QueryHistoryMsgPacket's items. Success means
                // HistoryServiceParaser produced a non-null response.
                Object response = new HistoryServiceParaser().paraseResponseData(((QueryHistoryMsgPacket) reply).getItems());
                listener.onResult(response != null, response);
            }
        });
    }

    /** The helper (secretary) profile, as PersonInfo. */
    public static void getHelperInfo(final OnInteractListener listener, Context context) {
        com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket packet =
                new com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket(ServiceDomain.getServiceSec(), IQ.Type.get);
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket.Item item =
                        ((com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket) reply).getItem();
                // HelperInfoProvider leaves the item null when the reply had no row; that is
                // reported as a failure.
                if (item == null) {
                    listener.onResult(false, null);
                    return;
                }
                PersonInfo person = new PersonInfo();
                // The jid is set to the helper service's address, and only name, avatar and sex
                // are copied from the item.
                person.setJid(ServiceDomain.getServiceSec());
                person.setName(item.getName());
                person.setHeadIconUrl(item.getAvator());
                person.setSex(item.getSex());
                listener.onResult(true, person);
            }
        });
    }

    /** Accepts or rejects the helper's contact card (thread null: all pending). */
    public static void setHelperContactChoice(boolean accept, String thread, OnInteractListener listener, Context context) {
        // The listener gets the reply packet.
        send(new com.alverio.torvodex.protocol.helpermsg.packet.ChatHelperMsgContactPacket(myFullJid(), ServiceDomain.getServiceSec(), accept, thread), listener);
    }

    public static void uploadTerminalInfo(String appVersion, String channelId, OnInteractListener listener) {
        // The report goes to the collection service, and the listener gets the reply packet.
        send(new com.alverio.torvodex.protocol.collection.packet.ReportInfoPacket(appVersion, channelId, myFullJid(), ServiceDomain.getServiceCollection()), listener);
    }

    /** Registers (or, with force false and no token, cancels) the push token of the device. */
    public static void sendPushTokenToService(boolean force, String myJid, String to, String brand, String token, OnInteractListener listener, Context context) {
        // The first argument is true exactly when a token is given, so an empty token sends false.
        PushTokenPacket packet = new PushTokenPacket(!TextUtils.isEmpty(token), brand, token, PushTokenPacket.SUBMIT_TYPE, to, myFullJid());
        send(packet, listener);
    }

    /** The newest version for this client: the reply packet (GetUpdateInfoPacket). */
    public static void getUpdateVersion(String myJid, String version, boolean force, OnInteractListener listener) {
        // Uses the myJid argument rather than the full jid from XmppManager.
        send(new GetUpdateInfoPacket(myJid, force, version, ServiceDomain.getServiceUpdate()), listener);
    }

    // ------------------------------------------------------------------ work circle

    public static void getWorkLineList(String oper, String publicJid, String opt, String keyword, String etag, OnInteractListener listener, Context context) {
        WorkLineListPacket.Item item = new WorkLineListPacket.Item(opt, keyword, etag);
        // The list request goes to the work-circle service; oper and publicJid select whose posts.
        WorkLineListPacket packet = new WorkLineListPacket(myFullJid(), ServiceDomain.getServiceWorkline(), oper, publicJid, item);
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // the screens read the posts and the feed's etag back from the store (paging, the next refresh)
                WorkLineListPacket list = (WorkLineListPacket) reply;
                try {
                    // Changes are stored first and the etag second, inside one try. A storage
                    // error skips the etag and only logs, and the listener still hears success
                    // with the packet.
                    com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp.getInstance(context()).batchWithCircleId(list.getResponse().getChangeDatas());
                    com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp etags = com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp.getInstance(context());
                    // another person's list keeps none: one key serves every person
                    if (WorkLineListPacket.ITEM_OPT_REFRESH.equals(opt) && !WorkLineListPacket.OPER_QUERYOMSG.equals(oper) && list.getItem().getEtag() != null) {
                        // The etag is saved only for a refresh of a non-other-person list when the
                        // reply carries one. QUERYRECMSG uses its own key, and every other oper
                        // uses the other one.
                        etags.updateEtag(WorkLineListPacket.OPER_QUERYRECMSG.equals(oper) ? etags.GET_QUERYRECMSG_LIST : etags.GET_QUERYMMSG_LIST, list.getItem().getEtag());
                    }
                } catch (Exception e) {
                    logger.info("work circle not stored: " + e);
                }
                listener.onResult(true, list);
            }
        });
    }

    /**
     * Publishes a post: text (section 0), uploaded images (1) and files (2), a shared link (3) or
     * group card (4), or a forward of another post; to the picked people and departments, and to all friends
     * when hasFriends. The reply packet (text "OK" / code "0000000") goes to the listener.
     */
    public static void pubWorklinMsg(String words, ArrayList<WorklineEditOrSendActivity.ImageViewBean> images,
                                     ArrayList<WorklineEditOrSendActivity.FileBean> files, List<SelectContactBean> contacts,
                                     List<SelectDeptBean> departments, WorkLine transmit, RichTextMsg richTextMsg,
                                     List<DepartmentInfo> departmentInfos, boolean hasFriends, OnInteractListener listener, Context context) {
        // Sections are added in a fixed order: text, then images, then files, then the card.
        PubWorklinMsgPacket.Item item = new PubWorklinMsgPacket.Item();
        item.setOpt("add");
        PubWorklinMsgPacket.Item.Content content = new PubWorklinMsgPacket.Item.Content();
        if (!TextUtils.isEmpty(words)) {
            // Text is escaped here and again in section. For example, "a & b" becomes "a &amp; b"
            // here and "a &amp;amp; b" in the section, and reading the content element's text
            // undoes one level.
            content.getSections().add(section("0", null, null, StringUtils.escapeForXML(words).toString()));
        }
        if (images != null) {
            for (WorklineEditOrSendActivity.ImageViewBean image : images) {
                // The add-image placeholder and images without a url are left out.
                if (image.getType() != WorklineEditOrSendActivity.ImageViewBean.ADDIMG && !TextUtils.isEmpty(image.getUrl())) {
                    content.getSections().add(section("1", image.getName(), null, StringUtils.escapeForXML(image.getUrl()).toString()));
                }
            }
        }
        if (files != null) {
            // filterUploadedFiles decides which files are included; each one's size goes in as
            // decimal text.
            for (WorklineEditOrSendActivity.FileBean file : WorklineFileUtil.filterUploadedFiles(files, context)) {
                content.getSections().add(section("2", file.getName(), String.valueOf(file.getSize()), StringUtils.escapeForXML(file.getUrl()).toString()));
            }
        }
        if (richTextMsg != null) {
            // a group's card (its QR code shared) has no url: a section of type 4 holds its room jid
            boolean group = richTextMsg.getUrl() == null && richTextMsg.getRoomJid() != null;
            // The card's title and url, or its room jid, are unwrapped from CDATA before escaping.
            content.getSections().add(section(group ? "4" : "3", CommonUtils.unwrapCData(richTextMsg.getTitle()), null,
                    StringUtils.escapeForXML(CommonUtils.unwrapCData(group ? richTextMsg.getRoomJid() : richTextMsg.getUrl())).toString()));
        }
        item.setContent(content);
        if (transmit != null) {
            PubWorklinMsgPacket.Item.Transfer transfer = new PubWorklinMsgPacket.Item.Transfer();
            // A forward carries the original post's circle id and its publisher's jid.
            transfer.setTransferId(transmit.getCircleId());
            transfer.setTransferJid(transmit.getPublicjid());
            item.setTransfer(transfer);
        }
        PubWorklinMsgPacket.Item.Receivers receivers = new PubWorklinMsgPacket.Item.Receivers();
        if (contacts != null) {
            for (SelectContactBean contact : contacts) {
                if (contact.getPersonInfo() != null) {
                    // Picked contacts with no PersonInfo are skipped.
                    receivers.getReceivers().add(receiver("0", contact.getOrgId(), contact.getPersonInfo().getJid()));
                }
            }
        }
        if (departments != null) {
            for (SelectDeptBean department : departments) {
                // Each department receiver carries its organisation id and department id.
                receivers.getReceivers().add(receiver("1", department.getOrgId(), department.getDeptId()));
            }
        }
        if (hasFriends) {
            // The friends receiver carries no organisation, only the user's own jid.
            receivers.getReceivers().add(receiver("2", null, myJid()));
        }
        item.setReceivers(receivers);
        send(new PubWorklinMsgPacket(ServiceDomain.getServiceWorkline(), myFullJid(), item), listener);
    }

    private static PubWorklinMsgPacket.Item.Content.Section section(String type, String fileName, String fileSize, String text) {
        PubWorklinMsgPacket.Item.Content.Section section = new PubWorklinMsgPacket.Item.Content.Section();
        section.setType(type);
        // the packet writes the sections' markup escaped once, as the content element's text; a section's
        // (already escaped) text and its name are escaped with it, so the sections read back as XML
        section.setFileName(fileName == null ? null : StringUtils.escapeForXML(fileName).toString());
        section.setFileSize(fileSize);
        // The file size is a number and is set without escaping.
        section.setContent(text == null ? null : StringUtils.escapeForXML(text).toString());
        return section;
    }

    private static PubWorklinMsgPacket.Item.Receivers.Receiver receiver(String type, String orgId, String jid) {
        PubWorklinMsgPacket.Item.Receivers.Receiver receiver = new PubWorklinMsgPacket.Item.Receivers.Receiver();
        receiver.setType(type);
        receiver.setOrgid(orgId);
        receiver.setJid(jid);
        return receiver;
    }

    public static void getWorkLineDetail(String momentId, String etag, Context context, OnInteractListener listener) {
        WorkLineDetailPacket packet = new WorkLineDetailPacket(momentId, etag);
        // Addressed through sendTo, from the user's full jid.
        sendTo(ServiceDomain.getServiceWorkline(), packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                WorkLineDetailPacket.Item item = ((WorkLineDetailPacket) reply).getItem();
                WorkLineDetailResponse response = new WorkLineDetailResponse();
                // Both respState and success mean the reply carried an item; state and post are
                // copied from it.
                response.setRespState(item != null);
                if (item != null) {
                    response.setState(item.getState());
                    response.setWorkLine(item.getWorkLine());
                }
                listener.onResult(item != null, response);
            }
        });
    }

    public static void getWorkLineComment(String momentId, String etag, String lastCommentId, Context context, OnInteractListener listener) {
        WorkLineCommentPacket packet = new WorkLineCommentPacket(ServiceDomain.getServiceWorkline(), momentId, etag, lastCommentId);
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                List<WorkLineComment> comments = ((WorkLineCommentPacket) reply).getWorkLineCommentList();
                // A missing comment list is reported as an empty one, so any result reply counts
                // as success.
                listener.onResult(true, commentResponse(comments != null ? comments : new ArrayList<WorkLineComment>()));
            }
        });
    }

    public static void releaseWorkLineComment(String momentId, String toJid, String content, String pcommentId, Context context, OnInteractListener listener) {
        WorkLineCommentReleasePacket packet = new WorkLineCommentReleasePacket(ServiceDomain.getServiceWorkline(), momentId, toJid, content, pcommentId);
        packet.setFrom(myFullJid());
        send(packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                WorkLineCommentReleasePacket.Item item = ((WorkLineCommentReleasePacket) reply).getItem();
                // Success needs the reply's item and its comment. The new comment is then reported
                // as a one-element list, in the same shape as getWorkLineComment.
                if (item == null || item.getWorkLineComment() == null) {
                    listener.onResult(false, null);
                    return;
                }
                List<WorkLineComment> comments = new ArrayList<>();
                comments.add(item.getWorkLineComment());
                listener.onResult(true, commentResponse(comments));
            }
        });
    }

    private static WorkLineCommentResponse commentResponse(List<WorkLineComment> comments) {
        WorkLineCommentResponse response = new WorkLineCommentResponse();
        // respState is set to true whatever the list holds; callers treat these as successful
        // answers.
        response.setRespState(true);
        response.setWorkLineCommentList(comments);
        return response;
    }

    public static void delWorkLine(String momentId, Context context, OnInteractListener listener) {
        WorkLineDelPacket packet = new WorkLineDelPacket(ServiceDomain.getServiceWorkline(), momentId);
        packet.setFrom(myFullJid());
        send(packet, listener);
    }

    /** publike / dellike on a post. */
    public static void operWorkLineLike(String oper, String momentId, OnInteractListener listener, Context context) {
        // oper goes both on the packet and in its item, with the user's jid as the one who likes.
        WorkLineLikePacket packet = new WorkLineLikePacket(oper, new WorkLineLikePacket.Item(momentId, myJid(), oper));
        sendTo(ServiceDomain.getServiceWorkline(), packet, listener, null);
    }

    public static void getWorkMsg(String opt, Long lastId, String etag, final OnInteractListener listener, final Context context) {
        WorklineMsgPacket packet = new WorklineMsgPacket(opt, lastId, etag);
        sendTo(ServiceDomain.getServiceWorkline(), packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                // WorkMessageActivity reads the messages back from the store
                try {
                    // Messages are stored before the listener runs. A store exception only logs,
                    // and the listener still hears success with the reply packet.
                    com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp.getInstance(context)
                            .updateWithCircleMsgId(((WorklineMsgPacket) reply).getItem().getMsgs());
                } catch (UnloginException | AccountException e) {
                    logger.info("work-circle messages not stored: " + e);
                }
                listener.onResult(true, reply);
            }
        });
    }

    public static void getWorkMsgUnread(OnInteractListener listener) {
        WorklineNewMsgPacket packet = new WorklineNewMsgPacket();
        // The listener gets the reply packet through send's default path.
        sendTo(ServiceDomain.getServiceWorkline(), packet, listener, null);
    }

    public static void delWorkLineComment(String momentId, String commentId, Context context, OnInteractListener listener) {
        WorkLineCommentDelPacket packet = new WorkLineCommentDelPacket(ServiceDomain.getServiceWorkline(), momentId, commentId);
        packet.setFrom(myFullJid());
        send(packet, listener);
    }

    /** Marks the work-circle messages read; nobody waits for the answer. */
    public static void setWorkMsgRead() {
        // The answer is left to whatever listener handles it elsewhere.
        WorklineReadPacket packet = new WorklineReadPacket();
        packet.setTo(ServiceDomain.getServiceWorkline());
        packet.setFrom(myFullJid());
        sendOnly(packet);
    }

    /**
     * Reply handler for packets whose provider puts a parsed response on the packet
     * (getResponse()).
     */
    private static Reply responseOf(final OnInteractListener listener) {
        // Uses reflection: a packet class with a public no-argument getResponse is unwrapped, and
        // when that lookup or call fails the packet itself is reported. Success means the result
        // is non-null, so a getResponse that returns null reports false with null.
        return new Reply() {
            @Override
            public void onReply(IQ reply) {
                Object response = reply;
                try {
                    response = reply.getClass().getMethod("getResponse").invoke(reply);
                } catch (Exception e) {
                    // no parsed response on this packet: hand on the packet
                }
                listener.onResult(response != null, response);
            }
        };
    }

    // ------------------------------------------------------------------ calls, records, accounts

    public static void clickToCall(String myJid, String callingNumber, String calledNumber, int needRecord, OnInteractListener listener, Context context) {
        // Sent to the media service; the listener gets the reply packet.
        send(new com.alverio.torvodex.protocol.call.packet.ClickToCallPacket(ServiceDomain.getServiceMedia(), myFullJid(), callingNumber, calledNumber, needRecord), listener);
    }

    public static void cancelCall(String callId, OnInteractListener listener) {
        com.alverio.torvodex.protocol.call.packet.CancelCallPacket packet =
                new com.alverio.torvodex.protocol.call.packet.CancelCallPacket(ServiceDomain.getServiceMedia(), callId);
        // Only from is set here; the packet's constructor supplies the media service as addressee.
        packet.setFrom(myFullJid());
        send(packet, listener);
    }

    /** Call records: DialResponse. */
    public static void getDial(String p, String loadType, int page, Filter filter, OnInteractListener listener) {
        DialRecordPacket packet = new DialRecordPacket(p, loadType, page, filter);
        sendTo(ServiceDomain.getServiceRecord(), packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                DialResponse response = new DialResponse();
                com.torvodex.umtv.simplexmpp.protocol.record.packet.Table table = ((DialRecordPacket) reply).getTable();
                // A reply with no table, or no rows, leaves the response empty, and it is still
                // reported as success.
                if (table != null && table.getR() != null) {
                    response.setAddDatas(table);
                    response.setCallDetailsDatas(table);
                }
                listener.onResult(true, response);
            }
        });
    }

    /** Consumption records: DialResponse. */
    public static void getQueryRecord(String p, String loadType, int page, List<Filter> filters, OnInteractListener listener) {
        QueryRecordPacket packet = new QueryRecordPacket(p, loadType, page, filters);
        sendTo(ServiceDomain.getServiceRecord(), packet, listener, new Reply() {
            @Override
            public void onReply(IQ reply) {
                DialResponse response = new DialResponse();
                List<com.torvodex.umtv.simplexmpp.protocol.record.packet.Table> tables = ((QueryRecordPacket) reply).getTables();
                // Without tables the response stays empty, and it is still reported as success.
                if (tables != null) {
                    response.setConsumerListBeans(tables);
                }
                listener.onResult(true, response);
            }
        });
    }

    /** Reads (get, items null) or sets the paying account of calls and SMS: the reply packet. */
    public static void accountConfig(IQ.Type type, List<AccountConfigPacket.Item> items, OnInteractListener listener) {
        // Null items become an empty list, which is what a get sends.
        AccountConfigPacket packet = new AccountConfigPacket(type, items != null ? items : new ArrayList<AccountConfigPacket.Item>());
        sendTo(ServiceDomain.getServiceRecord(), packet, listener, null);
    }

    /** SMS balance of the paying account: the reply packet. */
    /** A refusal reaches the listener as the server's error code, as its callers read it. */
    public static void clickSmsBalance(String myJid, String to, final OnInteractListener listener, Context context) {
        send(new QuerySmsBalancePacket(myFullJid(), to), new OnInteractListener() {
            @Override
            public void onResult(boolean success, Object response) {
                // An ErrorPacket reason is unpacked to its code. Other failure reasons, such as
                // ERROR_NET_EXCEPTION or a condition's text, and successful replies pass through
                // unchanged.
                listener.onResult(success, response instanceof ErrorPacket ? ((ErrorPacket) response).getCode() : response);
            }
        });
    }

    public static void queryAccount(List<QueryAccountPacket.Item> items, OnInteractListener listener) {
        QueryAccountPacket packet = new QueryAccountPacket(items);
        // The listener gets the reply packet.
        sendTo(ServiceDomain.getServiceRecord(), packet, listener, null);
    }

    // ------------------------------------------------------------------ products, orders, pay

    public static void getProductList(Map<String, Object> params, OnInteractListener listener) {
        ProductListPacket packet = new ProductListPacket();
        packet.setParams(params);
        // Parameters are sent as given, and the parsed response comes back through responseOf.
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    public static void getProductDetail(String productId, OnInteractListener listener) {
        ProductDetailPacket packet = new ProductDetailPacket(productId);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    /** Counts a view of the product; nobody waits for the answer. */
    public static void viewProduct(String productId, OnInteractListener listener) {
        ProductDetailPacket packet = new ProductDetailPacket(productId);
        // The same packet class as the detail request, with its action changed to viewProduct.
        packet.setAction("viewProduct");
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, null);
    }

    public static void createOrder(ProductBean product, String payTypeId, int amount, OnInteractListener listener) {
        // The fixed action text createorder goes in with the product, the pay type and the amount.
        OrderCreatePacket packet = new OrderCreatePacket("createorder", product, payTypeId, amount);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    public static void cancelOrder(String orderId, OnInteractListener listener) {
        OrderCancelPacket packet = new OrderCancelPacket(orderId);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    public static void getOrderList(OrderListPacket.Item item, OnInteractListener listener) {
        OrderListPacket packet = new OrderListPacket();
        packet.setItem(item);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    public static void getOrderDetail(String orderId, OnInteractListener listener) {
        OrderDetailPacket packet = new OrderDetailPacket();
        packet.setItem(new OrderDetailPacket.Item("", orderId));
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    /** Count of unpaid orders: OrderCountResponse. */
    public static void queryNonPaymentCount(OnInteractListener listener) {
        OrderCountPacket packet = new OrderCountPacket();
        OrderCountPacket.Item item = new OrderCountPacket.Item();
        // A single condition, paystatus = "1", is the filter the count runs on.
        item.addCondition(new OrderCountPacket.QryCondition("paystatus", "=", "1"));
        packet.setItem(item);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    // ------------------------------------------------------------------ invoices

    /** The user's saved invoice title and address: the reply packet. */
    public static void qryInvoiceMap(OnInteractListener listener) {
        InvoiceQryMapPacket packet = new InvoiceQryMapPacket();
        // The listener gets the reply packet.
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, null);
    }

    public static void editInvoiceMap(String invoiceSetId, String addressId, String title, String recipients, String phone,
                                      String address, String area, OnInteractListener listener) {
        InvoiceEditMapPacket packet = new InvoiceEditMapPacket(invoiceSetId, addressId, title, recipients, phone, address, area);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, null);
    }

    public static void createInvoice(Invoice invoice, String invoiceSetId, String addressId, OnInteractListener listener) {
        InvoiceCreatePacket packet = new InvoiceCreatePacket(invoice, invoiceSetId, addressId);
        // The listener gets the reply packet.
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, null);
    }

    /** One page of invoices: InvoiceListResponse. */
    public static void qryInvoiceList(int page, int pageCount, String opt, List<InvoiceListPacket.Item> items, OnInteractListener listener) {
        InvoiceListPacket packet = new InvoiceListPacket(page, pageCount, opt, items);
        // The parsed response comes back through responseOf.
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, responseOf(listener));
    }

    /** Withdraws an invoice request; a refusal comes back as the server's ErrorPacket. */
    public static void cancelInvoice(final String invoiceId, final String reason, OnInteractListener listener) {
        InvoiceIQ packet = new InvoiceIQ("cancelinvoice") {
            @Override
            protected String getChildXml() {
                XmlStringBuilder xml = new XmlStringBuilder();
                // optAttribute leaves out reason when it is null. For example, invoice id 42 with
                // no reason gives an empty item element with just invoiceid="42".
                xml.halfOpenElement("item").attribute("invoiceid", invoiceId).optAttribute("reason", reason).closeEmptyElement();
                return xml.toString();
            }
        };
        // Marks the request as a set, since it changes data on the server.
        packet.setType(IQ.Type.set);
        sendTo(ServiceDomain.getServiceEcommerce(), packet, listener, null);
    }

    public static void callPay(String orderId, String payTypeId, OnInteractListener listener) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId(orderId);
        payInfo.setPayTypeId(payTypeId);
        CallPayPacket packet = new CallPayPacket(payInfo);
        // The payment request goes to the e-pay service, not to the e-commerce service that
        // handles orders.
        sendTo(ServiceDomain.getServiceEpay(), packet, listener, responseOf(listener));
    }
}
