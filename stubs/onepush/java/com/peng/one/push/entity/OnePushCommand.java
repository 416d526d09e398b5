/*
 * Stand-in for OnePush's OnePushCommand (not served): the result of a push channel command, such
 * as a registration (type 2021) with its result code and token.
 */
package com.peng.one.push.entity;

public class OnePushCommand {

    private final int type;
    private final int resultCode;
    private final String token;

    public OnePushCommand(int type, int resultCode, String token) {
        this.type = type;
        this.resultCode = resultCode;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getToken() {
        return token;
    }
}
