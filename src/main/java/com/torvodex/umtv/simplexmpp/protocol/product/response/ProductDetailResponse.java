/*
 * Adds one ProductBean to the base response fields; getProduct returns null until setProduct has
 * been called.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

/**
 * Reply of queryProductDetail.
 */
public class ProductDetailResponse extends BaseResponse {

	private ProductBean product;

	public ProductBean getProduct() {
		return product;
	}

	public void setProduct(ProductBean product) {
		this.product = product;
	}
}
