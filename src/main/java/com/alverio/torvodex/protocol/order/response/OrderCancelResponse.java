package com.alverio.torvodex.protocol.order.response;

import com.alverio.torvodex.protocol.response.BaseResponse;

/**
 * Adds no members to BaseResponse and exists only as its own type.
 */
public class OrderCancelResponse extends BaseResponse {
}
