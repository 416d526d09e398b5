package com.alverio.torvodex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.call.packet.ClickToCallPacket;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.activity.dial.CallActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

/**
 * 商务电话: starts a paid call to a person (the click-to-call request, then the call screen) and
 * tells which phone account the calls go out from. The call names are the same step
 * under the names the screens call it by.
 */
public class CallManager {

    private static final CallManager instance = new CallManager();

    public static CallManager getInstance() {
        return instance;
    }

    /**
     * Asks the server to place the click-to-call (type 1 contacts on their tel, else their mobile),
     * then opens the call screen with the answer: state, the service's number and the call's id.
     */
    public void call(final PersonInfo personInfo, final Context context) {
        PersonInfo self = MainApplication.currentPerson;
        String phoneNum = personInfo.getMobile();
        if (personInfo.getType() == 1 && !CommonUtils.isBlank(personInfo.getTel())) {
            phoneNum = personInfo.getTel();
        }
        InteractService.clickToCall(self.getJid(), self.getMobile(), phoneNum, 0, new InteractService.OnInteractListener() {
            @Override
            public void onResult(final boolean success, final Object object) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, CallActivity.class);
                        intent.putExtra("personInfo", personInfo);
                        intent.putExtra("state", success ? "success" : "fail");
                        if (object instanceof ClickToCallPacket) {
                            intent.putExtra("torvodex_tel", ((ClickToCallPacket) object).getTorvodex_tel());
                            intent.putExtra("callid", ((ClickToCallPacket) object).getCallId());
                        }
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }, context);
    }

    public void callPerson(PersonInfo personInfo, Context context) {
        call(personInfo, context);
    }

    public void dialPerson(PersonInfo personInfo, Context context) {
        call(personInfo, context);
    }

    public void startCall(PersonInfo personInfo, Context context) {
        call(personInfo, context);
    }

    /** The account id of the phone the calls go out from, as SwitchPhoneAccountActivity saved it. */
    public String getSelectedData() {
        return PrefsUtil.getString(MainApplication.getAppContext(), "phone_account_default" + GeneralManager.getAccount(),
                PrefsUtil.DEFAULT_NAME);
    }
}
