package com.alverio.torvodex.util;

import com.alverio.torvodex.exception.ValidCodeException;
import com.alverio.torvodex.protocol.http.ValidCodeManager;
import com.torvodex.common.httpmodule.utils.ServiceException;
import com.torvodex.common.httpmodule.entity.APIResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * HTTP 结果处理: unwraps the APIResult envelope of a reply into its data, or into an error when
 * the status is not 200: a ValidCodeException when the server refused the sign/validation code
 * (status 401), so the caller can fetch a new code and retry, else a ServiceException with the
 * status and message.
 */
public class RxSchedulers {

    /** Status of a reply whose sign/validation code the server refused. */
    public static final int STATUS_VALID_CODE_REFUSED = 401;

    public static <T> Observable.Transformer<APIResult<T>, T> handleResult() {
        return new Observable.Transformer<APIResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<APIResult<T>> upstream) {
                return upstream.flatMap(new Func1<APIResult<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(APIResult<T> result) {
                        if (result == null) {
                            return Observable.error(new ServiceException("", "empty reply"));
                        }
                        if (result.isSuccess()) {
                            return Observable.just(result.data);
                        }
                        if (result.getStatusCode() == STATUS_VALID_CODE_REFUSED) {
                            return Observable.error(new ValidCodeException(result.getMessage()));
                        }
                        return Observable.error(new ServiceException(String.valueOf(result.getStatusCode()), result.getMessage()));
                    }
                });
            }
        };
    }

    /** handleResult, with the request made on the io scheduler and the result delivered on the main thread. */
    public static <T> Observable.Transformer<APIResult<T>, T> applySchedulers() {
        return new Observable.Transformer<APIResult<T>, T>() {
            @Override
            public Observable<T> call(Observable<APIResult<T>> upstream) {
                return upstream.compose(RxSchedulers.<T>handleResult())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * For retryWhen: when the server refused the validation code, the cached code is dropped and
     * the request is made again (which fetches a new code for jid), at most maxRetries times; any
     * other error, or one more refusal, ends the stream with that error.
     */
    public static Func1<Observable<? extends Throwable>, Observable<?>> retryWithValidCode(final String jid, final int maxRetries) {
        return new Func1<Observable<? extends Throwable>, Observable<?>>() {
            private int retries;

            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                return errors.flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        if (ValidCodeException.isValidCodeException(throwable) && retries++ < maxRetries) {
                            ValidCodeManager.getInstance().destroy();
                            return Observable.just(jid);
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        };
    }
}
