/*
 * Stand-in for OnePush's OnePushMsg (not served): a pushed message or notification.
 */
package com.peng.one.push.entity;

public class OnePushMsg {

    private final String title;
    private final String content;

    public OnePushMsg(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
