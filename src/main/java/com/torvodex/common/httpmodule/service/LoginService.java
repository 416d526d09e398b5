package com.torvodex.common.httpmodule.service;

import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.entity.request.AccessTokenReq;
import com.torvodex.common.httpmodule.entity.request.BindMobileReq;
import com.torvodex.common.httpmodule.entity.request.ConfirmVCReq;
import com.torvodex.common.httpmodule.entity.request.VCCodeReq;
import com.torvodex.common.httpmodule.entity.response.AccessTokenResp;
import com.torvodex.common.httpmodule.entity.response.BindMobileResp;
import com.torvodex.common.httpmodule.entity.response.VCCodeResp;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit service for signing in with a WeChat code: the code is exchanged for the account, and
 * an account without a phone number gets one bound after a verification code sent by SMS.
 */
public interface LoginService {

    /**
     * 微信code换取账号
     */
    @POST( "/StarGateWay/wechat/getAccessToken.do" )
    Observable<APIResult<AccessTokenResp>> getAccessTokenByWX(@Body AccessTokenReq body);

    /**
     * 发送短信验证码
     */
    @POST( "/StarGateWay/wechat/getVerificationCode.do" )
    Observable<APIResult<VCCodeResp>> getVerificationCode(@Body VCCodeReq body);

    /**
     * 校验验证码，data 为是否正确
     */
    @POST( "/StarGateWay/wechat/checkVerificationCode.do" )
    Observable<APIResult<Boolean>> sendVerificationCode(@Body ConfirmVCReq body);

    /**
     * 绑定手机号
     */
    @POST( "/StarGateWay/wechat/bindMobile.do" )
    Observable<APIResult<BindMobileResp>> bindingMobile(@Body BindMobileReq body);
}
