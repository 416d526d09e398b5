/*
 * Declares a product view response that adds nothing to BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

public class ViewProductResponse extends BaseResponse {
}
