/*
 * Request IQ that asks the ecommerce service for one product's details as a get, with the product
 * id as its only body element. The detail parser reuses the class to return the decoded
 * ProductDetailResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductDetailResponse;

import org.jivesoftware.smack.packet.IQ;

public class ProductDetailPacket extends ProductIQ
{
    public static final String ACTION = "queryProductDetail";

    private ProductDetailResponse response;
    
    private String productId;

    public ProductDetailPacket( String productId )
    {
        super(ACTION);
        setType( IQ.Type.get );

        setTo(ServiceDomain.getServiceEcommerce());
        
        this.productId = productId;
    }

    public ProductDetailResponse getResponse()
    {
        return response;
    }

    public void setResponse( ProductDetailResponse response )
    {
        this.response = response;
    }

    public String getProductId()
    {
        return this.productId;
    }

    public void setProductId( String productId )
    {
        this.productId = productId;
    }

    @Override
	protected String getChildXml()
    {
        // For productId P1 the body is <product_id>P1</product_id>.
        return "<product_id>" + productId + "</product_id>";
    }

}
