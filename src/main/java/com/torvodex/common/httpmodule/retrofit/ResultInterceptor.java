package com.torvodex.common.httpmodule.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torvodex.common.httpmodule.entity.ErrorModel;
import com.torvodex.common.httpmodule.utils.ServiceException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns an error reply (an HTTP status outside 2xx) into a ServiceException that carries the
 * reply's status code and message: those of its JSON body when it has them, else the HTTP ones.
 * Successful replies pass through untouched.
 */
public class ResultInterceptor implements Interceptor {
    private static final long MAX_ERROR_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            return response;
        }
        int code = response.code();
        String message = response.message();
        ErrorModel error = null;
        if (response.body() != null) {
            try {
                error = new Gson().fromJson(response.peekBody(MAX_ERROR_BODY).string(), ErrorModel.class);
            } catch (JsonParseException e) {
                // not a JSON reply: the HTTP status stands
            }
        }
        if (error != null && error.getStatusCode() != 0) {
            code = error.getStatusCode();
        }
        if (error != null && error.getMessage() != null) {
            message = error.getMessage();
        }
        response.close();
        throw new ServiceException(String.valueOf(code), message);
    }
}
