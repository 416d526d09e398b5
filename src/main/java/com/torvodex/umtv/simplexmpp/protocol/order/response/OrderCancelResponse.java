/*
 * Response for cancelling an order, adding nothing to BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

public class OrderCancelResponse extends BaseResponse {
}
