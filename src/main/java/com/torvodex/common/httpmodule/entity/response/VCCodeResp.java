package com.torvodex.common.httpmodule.entity.response;

/**
 * The answer to a verification-code request; the code itself goes out by SMS.
 */
public class VCCodeResp {
}
