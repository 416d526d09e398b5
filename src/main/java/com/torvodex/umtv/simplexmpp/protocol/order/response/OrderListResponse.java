package com.torvodex.umtv.simplexmpp.protocol.order.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.List;

/**
 * Reply of qryorderlist: one page of orders, its etag and the highest order id (the next page
 * starts after it).
 */
public class OrderListResponse extends BaseResponse {

	private String etag;
	private String maxId;
	private List<OrderBean> orders;

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public List<OrderBean> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderBean> orders) {
		this.orders = orders;
	}
}
