/*
 * Request IQ that queries the ecommerce service for products by area, sent as a get from the
 * current user's JID. Callers pass query fields through setParams before the packet is serialized,
 * and getChildXml turns each map entry into one child element. ProductListRespParaser reuses the
 * class to return the decoded ProductListResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.packet;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductListResponse;

import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ProductListPacket extends ProductIQ
{

    public static final String ACTION = "queryProductByArea";

    private ProductListResponse response;

    private ArrayList<Element> elements;

    private Map<String, Object> params;

    public ProductListPacket()
    {
        super(ACTION);
        setType( IQ.Type.get );

        // The sender JID is read once, here, so a later change to the user's JID is not reflected
        // in this packet.
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    public ProductListResponse getResponse()
    {
        return response;
    }

    public void setResponse( ProductListResponse response )
    {
        this.response = response;
    }

    public void setParams( Map<String, Object> params )
    {
        this.params = params;
    }

    @Override
    protected String getChildXml()
    {
        if( elements == null )
        {
            elements = new ArrayList<Element>();
        }
        // The list is cleared on every call, so serializing the same packet twice does not repeat
        // elements.
        elements.clear();
        XmlStringBuilder builder = new XmlStringBuilder();

        // With null or empty params the body is an empty string.
        if( params != null && params.size() > 0 )
        {
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                // Each entry becomes <key>value</key>: page_size=10 gives
                // <page_size>10</page_size>. Element order follows the map's iteration order.
                Element ele = new Element()
                {

                    @Override
                    public CharSequence toXML()
                    {
                        return new StringBuilder().append("<").append( entry.getKey() ).append(">")
                                .append( entry.getValue() ).append("</").append( entry.getKey() ).append(">")
                                .toString();
                    }
                };

                elements.add(ele);
            }
            builder.append(elements);
        }
       
        return builder.toString();
    }

}
