package com.torvodex.umtv.simplexmpp.protocol.product.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * Base IQ for ecommerce requests. Subclasses supply the body through getChildXml, and action
 * becomes an attribute.
 */
public class ProductIQ extends IQ implements ExtensionElement
{
   
    public static final String ELEMENT = "ecommerce";

    public static final String NAME_SPACE = "product.star";
    
    public String action;

    public ProductIQ(String action)
    {
        super( ELEMENT, NAME_SPACE );
        this.action = action;
    }
    
    public void setAction(String action)
    {
        this.action = action;
    }
    
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder( IQChildElementXmlStringBuilder xml )
    {
        // The action attribute is left out when it is null or empty.
        if( !TextUtils.isEmpty( this.action ) )
        {
            xml.attribute( "action", action );
        }
        // Attributes must all be written before the tag is closed here.
        xml.rightAngleBracket();
        xml.append(getChildXml());
        return xml;
    }

    /**
     * The default body is empty.
     */
    protected String getChildXml(){
        return "";
    }
    
    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    @Override
    public String getNamespace()
    {
        return NAME_SPACE;
    }

}
