package com.torvodex.common.httpmodule;

import com.torvodex.common.httpmodule.retrofit.RetrofitBuilder;
import com.torvodex.common.httpmodule.service.LoginService;
import com.torvodex.common.httpmodule.service.RequestService;

/**
 * Creates the Retrofit services on the shared RetrofitBuilder, whose base URL HttpModuleManager
 * set from the module's settings; it has to be initialised first.
 */
public class HttpManager {

    public static RequestService createRequestService() {
        return RetrofitBuilder.get().create(RequestService.class);
    }

    public static LoginService createLoginService() {
        return RetrofitBuilder.get().create(LoginService.class);
    }
}
