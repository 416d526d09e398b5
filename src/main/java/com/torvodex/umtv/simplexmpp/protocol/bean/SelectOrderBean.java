package com.torvodex.umtv.simplexmpp.protocol.bean;

/**
 * An order offered for an invoice, and whether it can still be picked.
 */
public class SelectOrderBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private OrderBean orderBean;
	private boolean clickable;

	public OrderBean getOrderBean() {
		return orderBean;
	}

	public void setOrderBean(OrderBean orderBean) {
		this.orderBean = orderBean;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
