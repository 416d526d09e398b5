package com.alverio.torvodex.protocol.product.response;

import com.alverio.torvodex.protocol.response.BaseResponse;

/**
 * Declares no members of its own; all state comes from BaseResponse.
 */
public class ViewProductResponse extends BaseResponse {
}
