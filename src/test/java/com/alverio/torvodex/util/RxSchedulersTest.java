/*
 * Feeds JSON server replies through RxSchedulers.handleResult and records what comes out with a
 * TestSubscriber, without Robolectric. A status of 200 yields the data, 401 yields
 * ValidCodeException carrying the reply's message, and 500 yields ServiceException carrying the
 * status as its code.
 */
package com.alverio.torvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alverio.torvodex.exception.ValidCodeException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvodex.common.httpmodule.entity.APIResult;
import com.torvodex.common.httpmodule.utils.ServiceException;

import org.junit.Test;

import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

public class RxSchedulersTest {

    private static TestSubscriber<String> unwrap(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson fills data as a String.
        APIResult<String> reply = new Gson().fromJson(json, new TypeToken<APIResult<String>>() {}.getType());
        TestSubscriber<String> subscriber = new TestSubscriber<>();
        // The assertions read the subscriber right after this returns, so they rely on the chain
        // delivering on the calling thread.
        Observable.just(reply).compose(RxSchedulers.<String>handleResult()).subscribe(subscriber);
        return subscriber;
    }

    @Test
    public void replyIsUnwrappedToDataOrToTheErrorTheCallerRetriesOn() {
        TestSubscriber<String> ok = unwrap("{\"statusCode\":200,\"data\":\"class-1\"}");
        ok.assertValue("class-1");

        // A refused validation code becomes ValidCodeException, which MoosHttpManager passes on
        // to its retry with a new code instead of falling back to local data.
        TestSubscriber<String> refused = unwrap("{\"statusCode\":401,\"message\":\"code expired\"}");
        List<Throwable> errors = refused.getOnErrorEvents();
        // get(0) throws if no error arrived, so a reply passed through as data also fails here.
        assertTrue(errors.get(0) instanceof ValidCodeException);
        assertEquals("code expired", errors.get(0).getMessage());

        TestSubscriber<String> failed = unwrap("{\"statusCode\":500,\"message\":\"no such class\"}");
        assertTrue(failed.getOnErrorEvents().get(0) instanceof ServiceException);
        // The code is compared as the string "500", taken from statusCode.
        assertEquals("500", ((ServiceException) failed.getOnErrorEvents().get(0)).getCode());
    }
}
