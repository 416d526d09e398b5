package com.torvodex.common.httpmodule.entity.response;

/**
 * A screen-projection code. Nothing in the app asks for one yet.
 */
public class GetLinkCodeResp {
}
