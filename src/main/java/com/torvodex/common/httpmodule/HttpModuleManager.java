/*
 * Singleton network module. initial reads this module's config from the ClientManager, or falls
 * back to a new HttpConfig with an empty base URL when none is found or it is another type. It
 * then copies the base URL into the client's shared params under "httpBaseUrl" and builds the
 * Retrofit setup from it. getConfig returns null until initial has run, and start, stop and
 * destroy do nothing.
 */
package com.torvodex.common.httpmodule;

import android.content.Context;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.common.basecommon.Module;
import com.torvodex.common.basecommon.ModuleConfig;
import com.torvodex.common.httpmodule.retrofit.RetrofitBuilder;

/**
 * 功能描述：网络访问模块
 */
public class HttpModuleManager implements Module {
    private static final String MODULE_NAME = "httpmodule";
    private static HttpModuleManager instance = new HttpModuleManager();
    private HttpConfig httpConfig;

    public static HttpModuleManager getInstance() {
        return instance;
    }

    public HttpConfig getConfig() {
        return httpConfig;
    }

    @Override
    public void initial(Context context, ClientManager clientManager) {
        ModuleConfig config = clientManager.getModuleConfig(getModuleName());
        if (config != null && config instanceof HttpConfig) {
            httpConfig = (HttpConfig) config;
        } else {
            httpConfig = new HttpConfig();
            httpConfig.setBaseUrl("");
        }

        // 将httpBaseUrl存放到config的params中
        String baseUrl = httpConfig.getBaseUrl();
        clientManager.getConfig().setParam("httpBaseUrl", baseUrl);

        // The built value is not kept here.
        new RetrofitBuilder.Builder().baseUrl(baseUrl).build();
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }
}
