/*
 * Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served by any registry).
 * WeChat sign-in and pay are outside services: this stand-in reports WeChat as not installed,
 * so no login or payment happens and the app's own "not installed"/failure branches run.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
