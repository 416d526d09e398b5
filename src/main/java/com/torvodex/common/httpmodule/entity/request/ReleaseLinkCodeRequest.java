package com.torvodex.common.httpmodule.entity.request;

/**
 * Releases a screen-projection code. Nothing in the app sends it yet.
 */
public class ReleaseLinkCodeRequest {
}
