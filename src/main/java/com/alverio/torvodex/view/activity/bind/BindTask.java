/*
 * Runs the network and session steps for the bind screen and reports each result to the
 * BindActivity it holds. getCode checks the number before it requests an SMS code. bindMobile
 * confirms the code and binds the number only when the code is valid. login then tears down the
 * current session and logs in again with the mobile and login code that the bind returned. Login
 * results arrive as Handler messages, which are mapped to updateLoginSuccess or updateLoginFail,
 * and destry drops the activity so that later callbacks with a null check do nothing.
 */
package com.alverio.torvodex.view.activity.bind;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.http.ValidCodeManager;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.RxSchedulers;
import com.torvodex.common.httpmodule.HttpManager;
import com.torvodex.common.httpmodule.entity.request.BindMobileReq;
import com.torvodex.common.httpmodule.entity.request.ConfirmVCReq;
import com.torvodex.common.httpmodule.entity.request.VCCodeReq;
import com.torvodex.common.httpmodule.entity.response.BindMobileResp;
import com.torvodex.common.httpmodule.entity.response.VCCodeResp;
import com.torvodex.common.httpmodule.service.LoginService;
import com.torvodex.common.httpmodule.utils.ServiceException;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.apache.log4j.Logger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindTask {
    Logger logger = Logger.getLogger(BindTask.class);
    BindActivity activity;
    LoginService loginService;
    /**
     * Created without an explicit Looper, so it delivers on the thread that builds the task, which
     * is the main thread when the task is built in onCreate.
     */
    private Handler mHandler;

    public BindTask(BindActivity bindActivity) {
        this.activity = bindActivity;
        loginService = HttpManager.createLoginService();
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the listed codes reach the activity; any other message is ignored.
                switch (msg.what) {

                    // 登录成功
                    case 3014:
                        if (activity != null) {
                            activity.updateLoginSuccess();
                        }
                        break;
                    // 登录失败
                    case 3009:
                    case 3011:
                    case 3015:
                    case 3016:
                    case 3017:
                    case 3018:
                    case 3019:
                    case 3020:
                        if (activity != null) {
                            activity.updateLoginFail();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing on a plain Handler.
                return false;
            }
        });

    }

    //发送验证码
    public void getCode(String phone) {
        // The checks run in order and the first failure wins: no network, then a blank number,
        // then a malformed one.
        String err = "";
        if (MainApplication.screenFlag == 0) {
            err = getString(R.string.no_net_notice_false);
        } else if (CommonUtils.isBlank(phone)) {
            err = getString(R.string.login_phone_no);
        } else if (!CommonUtils.isMobileNumber(phone)) {
            err = getString(R.string.login_phone_wrong);
        }
        if (!TextUtils.isEmpty(err)) {
            // updateCodeError also re-enables the code button that the click disabled.
            activity.updateCodeError(err);
            return;
        }
        logger.info("获取验证码 ：请求");
        loginService.getVerificationCode(new VCCodeReq(phone))
                .compose(RxSchedulers.<VCCodeResp>applySchedulers())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VCCodeResp>() {
                    @Override
                    public void call(VCCodeResp res) {
                        logger.info("获取验证码 ：成功");
                        if (activity != null) {
                            activity.updateCodeSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is only logged, so the button stays disabled until the
                        // countdown ends.
                        logger.info("获取验证码 ：异常 " + throwable.getMessage());
                    }
                });

    }

    //校验验证码并绑定手机号
    public void bindMobile(final String mobile, String vcCode,final String profileId) {
        logger.info("bindMobile 微信手机号绑定 ： 请求");
        loginService.sendVerificationCode(new ConfirmVCReq(mobile, vcCode))
                .compose(RxSchedulers.<Boolean>applySchedulers())
                .flatMap(new Func1<Boolean, Observable<BindMobileResp>>() {
                    @Override
                    public Observable<BindMobileResp> call(Boolean isVcCodeValid) {
                        if (isVcCodeValid) {
                            return loginService.bindingMobile(new BindMobileReq(mobile,profileId)).compose(RxSchedulers.<BindMobileResp>applySchedulers());
                        } else {
                            return Observable.error(new ServiceException("-1","对不起，验证码错误"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BindMobileResp>() {
                    @Override
                    public void call(BindMobileResp res) {
                        logger.info("bindMobile 微信手机号绑定 ： 成功 " + res);
                        if (activity != null) {
                            // Prefs are refreshed before login starts with the response's mobile
                            // and login code.
                            PrefsUtil.refresh(activity);
                            activity.updateSubmitSuccess(res.getMobile(),res.getLoginCode());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.info("bindMobile 微信手机号绑定 ： 异常 " + throwable.getMessage());
                        if (activity != null) {
                            // A failure in either step, whether a network error or a wrong code,
                            // ends here and closes the progress dialog.
                            activity.updateSubmitFail(throwable.getMessage());
                        }
                    }
                });

    }

    // 清理当前会话后，用绑定的手机号重新登录
    public void login(final String mobile,final  String loginCode) {
        // Wrapping the activity lets the filter skip the whole login once destry has cleared it.
        Observable.just(activity).filter(new Func1<BindActivity, Boolean>() {
            @Override
            public Boolean call(BindActivity bindActivity) {
                return bindActivity != null;
            }
        }).doOnNext(new Action1<BindActivity>() {
            @Override
            public void call(BindActivity bindActivity) {
                // Teardown runs in this order: managers are re-initialised, the current login
                // ends, daos and default prefs are reset, session data is cleared, and the push
                // token upload is called with false. Debug mode is then turned off, both HTTP
                // managers are destroyed, and all activities are finished.
                AppDataManager.initManagers();
                LoginManager.getInstance().logout();
                AppDataManager.initAllDaos();
                AppDataManager.saveDefaultPrefs(bindActivity);
                AppDataManager.clearSessionData();
                CommonUtils.uploadPushToken(false);
                MainApplication.isDebugMode = false;
                ValidCodeManager.getInstance().destroy();
                MoosHttpManager.getInstance().destroy();
                MainApplication.finishAllActivities();
                MainApplication.finishIndexActivities();
                // Blocks this io thread for 5000 ms after teardown before the new login starts.
                SystemClock.sleep(5000);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Action1<BindActivity>() {
            @Override
            public void call(BindActivity bindActivity) {
                // Passes mHandler, so the login result comes back as one of the message codes
                // handled in the constructor.
                AccountLoginUtil.loginWithType(mobile, loginCode, XmppManager.LoginType.phone_code, bindActivity, mHandler);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                activity.updateLoginFail();
            }
        });

    }

    /**
     * Returns an empty string once the activity is detached.
     */
    private String getString(int id) {
        if (activity == null) return "";
        return activity.getString(id);
    }

    /**
     * Called from onDestroy; after this, callbacks that test activity for null skip it.
     */
    public void destry() {
        activity = null;
    }
}
