/*
 * Supplies an RxJava 1 transformer that maps each APIResult in a stream to its data field. Use it
 * with compose() to turn a stream of wrapped responses into a stream of payloads.
 */
package com.torvodex.common.httpmodule.utils;

import com.torvodex.common.httpmodule.entity.APIResult;

import rx.Observable;
import rx.functions.Func1;

public class DataUtils {

    public static <T> Observable.Transformer<APIResult<T>, T> dataTransformer(){
        return new Observable.Transformer<APIResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<APIResult<T>> apiResultObservable) {
                return apiResultObservable.map(new Func1<APIResult<T>, T>() {
                    @Override
                    public T call(APIResult<T> tapiResult) {
                        // Only the payload is passed downstream and every other field of the
                        // wrapper is dropped; RxJava 1 emits a null data as it is.
                        return tapiResult.data;

                    }
                });
            }
        };

    }

}
