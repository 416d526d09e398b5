package com.torvodex.common.httpmodule.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The status part of every HTTP reply: "statusCode" (200 on success) and "message".
 */
public class ErrorModel {
    public static final int SUCCESS = 200;

    @SerializedName(value = "statusCode")
    private int statusCode;

    @SerializedName(value = "message")
    private String message;

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
