/*
 * Holds one page of products with its start index and page size, both 0 until set.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;

import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of queryProductByArea: one page of products.
 */
public class ProductListResponse extends BaseResponse {

	private int startIndex;
	private int pageSize;
	/**
	 * Starts as an empty list, so getProducts returns an empty list, not null, until setProducts
	 * replaces it.
	 */
	private List<ProductBean> products = new ArrayList<ProductBean>();

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<ProductBean> getProducts() {
		return products;
	}

	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}
}
