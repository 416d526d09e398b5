/*
 * Receives either a typed result, or an error code with its description.
 */
package com.torvodex.meetinglib;

public interface ResultCallback<T>{
    void onSuccess(T t);
    void onError(String resultCode, String describe);
}
