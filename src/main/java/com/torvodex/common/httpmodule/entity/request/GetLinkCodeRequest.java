package com.torvodex.common.httpmodule.entity.request;

/**
 * Asks for a screen-projection code. Nothing in the app sends it yet.
 */
public class GetLinkCodeRequest {
}
