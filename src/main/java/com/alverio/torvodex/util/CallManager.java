package com.alverio.torvodex.util;

import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.view.activity.CallActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

/**
 * 商务电话: starts a paid call to a person (the call screen places it with the click-to-call
 * request) and tells which phone account the calls go out from. The call names are the same step
 * under the names the screens call it by.
 */
public class CallManager {

    private static final CallManager instance = new CallManager();

    public static CallManager getInstance() {
        return instance;
    }

    public void call(PersonInfo personInfo, Context context) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("personInfo", personInfo);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
