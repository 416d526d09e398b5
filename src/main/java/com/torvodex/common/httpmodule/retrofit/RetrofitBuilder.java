/*
 * Keeps one process-wide Retrofit setup. A lazily created singleton holds the base URL and
 * OkHttpClient that the nested Builder writes, and retrofit() turns them into a cached Retrofit
 * with scalar and Gson converters and the Rx error-handling call adapter. Builder.build() stores
 * new settings and clears the cache under the singleton's lock, so the next retrofit() or create()
 * rebuilds from them. Builder.build() must run before create(), because the base URL is only set
 * there and Retrofit rejects a null one.
 */
package com.torvodex.common.httpmodule.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.log4j.Logger;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitBuilder {

    static Logger logger = Logger.getLogger("okhttp");
    static Logger logger_dap = Logger.getLogger(RetrofitBuilder.class);
    private String baseUrl;
    private OkHttpClient client;

    /**
     * Holder idiom: INSTANCE is built the first time get() touches this class, and class
     * initialisation makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static final RetrofitBuilder INSTANCE = new RetrofitBuilder();
    }

    private RetrofitBuilder() {
    }

    public static synchronized RetrofitBuilder get() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Shared cache; null means the next retrofit() call builds a new Retrofit from the current
     * baseUrl and client.
     */
    private static Retrofit mRetrofit = null;

    protected Retrofit.Builder newRetrofitBuilder() {
        return new Retrofit.Builder();
    }

    public OkHttpClient okHttpClient() {
        return client;
    }

    public synchronized Retrofit retrofit() {

        if (mRetrofit == null) {
            logger.info("初始化。。。");
            // Retrofit tries converter factories in the order added, so Scalars handles String and
            // primitive bodies and Gson takes every other type.
            Retrofit.Builder builder = newRetrofitBuilder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                    .client(client);
            mRetrofit = builder.build();
        }
        return mRetrofit;
    }

    public <T> T create(Class<T> serviceClass) {
        return RetrofitBuilder.get().retrofit().create(serviceClass);
    }


    public static class Builder {
        private OkHttpClient mClient;
        private String baseUrl;
        private String accept;

        public RetrofitBuilder build() {
            RetrofitBuilder builder = null;
            ensureSaneDefaults();
            builder = RetrofitBuilder.get();
            synchronized (builder) {
                builder.baseUrl = baseUrl;
                builder.client = mClient;
                // force the next retrofit() call to rebuild with the new settings
                RetrofitBuilder.mRetrofit = null;
            }
            return builder;
        }

        private void ensureSaneDefaults() {
            if (mClient == null) {
                mClient = defaultClient();
            }
        }

        /**
         * Interceptors run in the order added, so the logging interceptor sees each request before
         * ResultInterceptor and each response after ResultInterceptor returns it.
         */
        private OkHttpClient defaultClient() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            UMHttpLoggingInterceptor loggingInterceptor = new UMHttpLoggingInterceptor(
                    new UMHttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            RetrofitBuilder.logger.info(message);
                            // Newlines are stripped so each multi-line dump becomes one line in
                            // this logger, while the okhttp logger keeps the original layout.
                            String lg =message.replace("\n","");
                            logger_dap.info("http message == " + lg);
                        }
                    });
            loggingInterceptor.setLevel(UMHttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
            builder.addInterceptor(new ResultInterceptor());
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.connectTimeout(30, TimeUnit.SECONDS);
            return builder.build();
        }

        public Builder client(OkHttpClient client) {
            this.mClient = client;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder accept(String accept) {
            this.accept = accept;
            return this;
        }
    }
}
