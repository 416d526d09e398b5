/*
 * Adds one OrderBean to the base response fields; getOrder returns null until setOrder has been
 * called.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of qryorderdetail: the order with its products.
 */
public class OrderDetailResponse extends BaseResponse {

	private OrderBean order;

	public OrderBean getOrder() {
		return order;
	}

	public void setOrder(OrderBean order) {
		this.order = order;
	}
}
