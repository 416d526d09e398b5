/*
 * Retrofit calls get once per service method, and this factory claims only methods whose return
 * type is Observable. The adapter it builds wraps the method's Call so that each subscription
 * clones and runs it synchronously. A reply with a non-2xx status and a transport error then reach
 * the subscriber through the same error mapping.
 */
package com.torvodex.common.httpmodule.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.functions.Func1;

/**
 * Lets the services return rx.Observable: each subscription runs the call once (on the
 * subscriber's scheduler) and emits the reply body; any failure reaches the subscriber as a
 * RetrofitException.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit offer this return type to the next registered factory.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized as Observable<Foo>");
        }
        // For Observable<APIResult<VCCodeResp>> this is APIResult<VCCodeResp>, the type the
        // converter reads the body into; a wildcard argument gives its upper bound.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Observable<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Observable<Object> adapt(final Call<Object> call) {
                return Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // A Retrofit Call can execute only once, so each subscription runs its own
                        // clone, and resubscribing (for example on retry) sends the request again.
                        Response<Object> response = call.clone().execute();
                        // A status such as 404 becomes an HttpException that carries the response,
                        // so it takes the same path as an IOException from execute.
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        return response.body();
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Throwable throwable) {
                        // Every error from the callable, HttpException included, is replaced by
                        // what RetrofitException.from returns.
                        return Observable.error(RetrofitException.from(throwable));
                    }
                });
            }
        };
    }
}
