package com.torvodex.umtv.simplexmpp.protocol.order.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of createorder: the order as the server stored it.
 */
public class OrderCreateResponse extends BaseResponse {

	private OrderBean order;

	public OrderBean getOrder() {
		return order;
	}

	public void setOrder(OrderBean order) {
		this.order = order;
	}
}
