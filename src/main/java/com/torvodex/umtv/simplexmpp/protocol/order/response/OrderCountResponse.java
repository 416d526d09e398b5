/*
 * Adds one int count to the base response fields; it reads 0 until setCount runs.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.response;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of qryordercount.
 */
public class OrderCountResponse extends BaseResponse {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
