/*
 * Stand-in for the old WeChat SDK's request base class (not served): what IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
