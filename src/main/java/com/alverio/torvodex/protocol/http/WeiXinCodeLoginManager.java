/*
 * Drives WeChat sign-in. wxAuth registers the app with the WeChat SDK and sends an authorization
 * request for the snsapi_userinfo scope, and getAccountByCode exchanges the returned code with the
 * login service for account data. A successful exchange records the open id in the static
 * WX_OPEN_ID before the caller's listener runs on the Android main thread. The verification-code
 * and mobile-binding methods build login-service requests from their arguments.
 */
package com.alverio.torvodex.protocol.http;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.util.RxSchedulers;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvodex.common.httpmodule.HttpManager;
import com.torvodex.common.httpmodule.entity.request.AccessTokenReq;
import com.torvodex.common.httpmodule.entity.request.BindMobileReq;
import com.torvodex.common.httpmodule.entity.request.ConfirmVCReq;
import com.torvodex.common.httpmodule.entity.request.VCCodeReq;
import com.torvodex.common.httpmodule.entity.response.AccessTokenResp;

import org.apache.log4j.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WeiXinCodeLoginManager {

    static Logger logger = Logger.getLogger(WeiXinCodeLoginManager.class);
    /**
     * Shared by all callers. It stays empty until a non-null token response arrives and is
     * overwritten by each later one.
     */
    public static String WX_OPEN_ID = "";

    public static void  wxAuth(){
        IWXAPI api = WXAPIFactory.createWXAPI(MainApplication.getAppContext(), "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds serves as the state value sent with the request.
        req.state = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /**
     * isLaunchAppRestart is only written to the log. The listener may be null. A null response is
     * still passed to onResult, so implementations must handle it.
     */
    public static void getAccountByCode(String code,boolean isLaunchAppRestart, OnResultListener<AccessTokenResp> listener) {
        logger.info("getAccountByCode 根据微信code到服务器得到账号信息 code "+code + "returnResult "+isLaunchAppRestart);
        // applySchedulers is followed by an explicit io subscription and main-thread observation,
        // so both callbacks run on the Android main thread.
        HttpManager.createLoginService().getAccessTokenByWX(new AccessTokenReq(code))
                .compose(RxSchedulers.<AccessTokenResp>applySchedulers())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccessTokenResp>() {
                    @Override
                    public void call(AccessTokenResp accessTokenResp) {
                        String info = accessTokenResp!=null? accessTokenResp.toString():"";
                        logger.info("getAccountByCode 根据微信code到服务器得到账号信息 info result:  "+info);
                        if(accessTokenResp!=null){
                            WX_OPEN_ID = accessTokenResp.getOpenId();
                        }

                        if(null!=listener){
                            listener.onResult(accessTokenResp);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are logged by their message and forwarded to onError, and
                        // WX_OPEN_ID keeps its previous value.
                        logger.info("getAccountByCode 根据微信code到服务器得到账号信息 异常  "+throwable.getMessage());
                        if (listener != null) listener.onError(throwable);

                    }
                });
    }

    public static void getVerificationCode(String phone,OnResultListener listener){
        HttpManager.createLoginService().getVerificationCode(new VCCodeReq(phone))
                .compose(RxSchedulers.applySchedulers());
    }

    public static void sendVerificationCode(String phone,String code,OnResultListener listener){
        HttpManager.createLoginService().sendVerificationCode(new ConfirmVCReq(phone,code))
                .compose(RxSchedulers.applySchedulers());
    }


    //绑定手机号
    public static void bindingMobile(String phone, String wxOpenId, boolean isLaunchAppRestart, OnResultListener listener){
        HttpManager.createLoginService().bindingMobile(new BindMobileReq(phone,wxOpenId))
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * onResult receives the response exactly as delivered, including null; onError receives the
     * request's failure.
     */
    public interface OnResultListener<T>{
        void onResult(T t);
        void onError(Throwable e);
    }
}
