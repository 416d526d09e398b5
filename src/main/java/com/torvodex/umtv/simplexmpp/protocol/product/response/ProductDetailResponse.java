package com.torvodex.umtv.simplexmpp.protocol.product.response;

public class ProductDetailResponse {
}
