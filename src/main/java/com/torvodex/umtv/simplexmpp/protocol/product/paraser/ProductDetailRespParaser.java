/*
 * Decodes a queryProductDetail reply into a ProductDetailPacket whose ProductDetailResponse holds
 * one ProductBean. The parser must start at the reply's opening tag, because the action attribute
 * is copied from there first. Events are then pulled until the closing ecommerce tag, and each
 * recognised element fills one bean field. Numeric and date text goes through DataParseUtil, and
 * unrecognised elements are passed over.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductIQ;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductDetailResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductDetailRespParaser extends ProductRespParaser
{

    @Override
    public ProductIQ parase( XmlPullParser xmlPullParser ) throws XmlPullParserException, IOException
    {
        // The id starts empty and is set from the product_id element if one appears.
        ProductDetailPacket packet = new ProductDetailPacket("");

        packet.setAction( xmlPullParser.getAttributeValue("", "action") );

        ProductDetailResponse response = new ProductDetailResponse();
        ProductBean product = new ProductBean();

        boolean isComplete = false;
        while( !isComplete )
        {
            // Each pass reads one event; nextText in the branches below also moves the parser to
            // that element's end tag.
            int type = xmlPullParser.next();
            if( type == XmlPullParser.START_TAG )
            {
                String keyName = xmlPullParser.getName();
                if( "product_id".equals( keyName ) )
                {
                    // The id is stored on both the packet and the bean.
                    String productId = xmlPullParser.nextText();
                    packet.setProductId( productId );
                    product.setId(productId);
                }

                else if( "product_name".equals( keyName ) )
                {
                    product.setName( xmlPullParser.nextText() );
                }
                else if( "product_category".equals( keyName ) )
                {
                    product.setCategory( xmlPullParser.nextText() );
                }
                else if( "cost_price".equals( keyName ) )
                {
                    // cost_price goes through the same lenient parse as the other numeric fields.
                    product.setCostPrice( (float) DataParseUtil.parseDouble( xmlPullParser.nextText() ) );
                }
                else if( "selling_price".equals( keyName ) )
                {
                    product.setSellingPrice( DataParseUtil.parseDouble( xmlPullParser.nextText() ) );
                }
                else if( "gross_profit".equals( keyName ) )
                {
                    // The gross_profit text is read and discarded, so its value never reaches the
                    // bean.
                    xmlPullParser.nextText();
                }
                else if( "promotion".equals( keyName ) )
                {
                    // Only the flag attribute is read and the parser stays on this start tag, so
                    // later passes of the loop visit any child elements of promotion.
                    product.setPromotionFlag( DataParseUtil.parseInt( xmlPullParser.getAttributeValue("", "flag") ) );
                }
                else if( "promotion_price".equals( keyName ) )
                {
                    product.setPromotionPrice( DataParseUtil.parseDouble( xmlPullParser.nextText() ) );
                }
                else if( "promotion_begin_date".equals( keyName ) )
                {
                    // Both promotion dates use the pattern yyyy/MM/dd HH:mm:ss, the same pattern
                    // the list parser uses.
                    product.setPromotionBeginDate( DataParseUtil.parseDate( xmlPullParser.nextText(), "yyyy/MM/dd HH:mm:ss" ) );
                }
                else if( "promotion_end_date".equals( keyName ) )
                {
                    product.setPromotionEndDate( DataParseUtil.parseDate( xmlPullParser.nextText(), "yyyy/MM/dd HH:mm:ss" ) );
                }
                else if( "account_limit_quantity".equals( keyName ) )
                {
                    product.setAccountLimit( DataParseUtil.parseInt( xmlPullParser.nextText() ) );
                }
                else if( "content_abstract".equals( keyName ) )
                {
                    product.setContentAbstract( xmlPullParser.nextText() );
                }
                else if( "content".equals( keyName ) )
                {
                    product.setContent( xmlPullParser.nextText() );
                }
            }

            // Checks the current event rather than type, because a branch above may have moved the
            // parser to an end tag. The bean is attached only once the closing ecommerce tag is
            // reached.
            if( xmlPullParser.getEventType() == XmlPullParser.END_TAG && TextUtils.equals( xmlPullParser.getName(), "ecommerce" ) )
            {
                isComplete = true;
                response.setProduct(product);
            }
        }
        packet.setResponse(response);
        return packet;
    }

}
