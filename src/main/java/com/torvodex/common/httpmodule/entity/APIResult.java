/*
 * Generic Gson envelope whose payload comes from the JSON "data" field.
 */
package com.torvodex.common.httpmodule.entity;

import com.google.gson.annotations.SerializedName;

public class APIResult<T> extends ErrorModel {
    @SerializedName(value = "data")
    public T data;
}
