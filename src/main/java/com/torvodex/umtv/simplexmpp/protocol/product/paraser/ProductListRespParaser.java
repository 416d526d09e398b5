/*
 * Decodes a queryProductByArea reply into a ProductListPacket carrying a ProductListResponse.
 * Paging values come from start_index and page_size. Products arrive as one comma-separated header
 * in h and one comma-separated row per r element. When the closing ecommerce tag is seen,
 * parseToMap pairs header names with row fields, and each resulting map becomes a ProductBean
 * appended to the response.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductIQ;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductListPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.response.ProductListResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductListRespParaser extends ProductRespParaser
{

    @Override
    public ProductIQ parase( XmlPullParser xmlPullParser ) throws XmlPullParserException, IOException
    {
        ProductListPacket packet = new ProductListPacket();

        packet.setAction( xmlPullParser.getAttributeValue("", "action") );

        String head = "";
        List<String> rows = new ArrayList<String>();

        ProductListResponse response = new ProductListResponse();

        boolean isComplete = false;
        while( !isComplete )
        {
            int type = xmlPullParser.next();
            if( type == XmlPullParser.START_TAG )
            {
                String keyName = xmlPullParser.getName();
                if( "start_index".equals( keyName ) )
                {
                    // Integer.parseInt is used here, so text that is not a number throws
                    // NumberFormatException out of parase, unlike the fields read through
                    // DataParseUtil.
                    response.setStartIndex( Integer.parseInt( xmlPullParser.nextText() ) );
                }
                // 每页产品数量
                else if( "page_size".equals( keyName ) )
                {
                    response.setPageSize( Integer.parseInt( xmlPullParser.nextText() ) );
                }
                // 表头
                else if( "h".equals( keyName ) )
                {
                    // A later h element replaces an earlier header, while every r element is kept
                    // in document order.
                    head = DataParseUtil.parseString( xmlPullParser.nextText() );
                }
                else if( "r".equals( keyName ) )
                {
                    rows.add( DataParseUtil.parseString( xmlPullParser.nextText() ) );
                }
            }

            // Checks the current event rather than type, because nextText may already have moved
            // the parser to an end tag.
            if( xmlPullParser.getEventType() == XmlPullParser.END_TAG && "ecommerce".equals( xmlPullParser.getName() ) )
            {
                isComplete = true;

                List<Map<String, String>> list = parseToMap(head, rows);
                
                if(list == null)
                {
                    return packet;
                }
                // Products are appended to the list the response already holds, which is then set
                // back on it.
                List<ProductBean> products = response.getProducts();
                // 添加商品明细
               
                for (Map<String, String> map : list)
                {
                    // Columns are looked up by header name: for header product_id,product_name and
                    // row P1,Tea the bean gets id P1 and name Tea. A column missing from the
                    // header gives a null map value, which is passed to DataParseUtil.
                    ProductBean product = new ProductBean();
                    product.setId( DataParseUtil.parseString( map.get("product_id")) );
                    product.setName( DataParseUtil.parseString( map.get("product_name")) );
                    product.setPromotionFlag( DataParseUtil.parseInt( map.get("promotion_flag") ) );
                    product.setPromotionPrice( DataParseUtil.parseDouble( map.get("promotion_price") ) );
                    product.setSellingPrice( DataParseUtil.parseDouble( map.get("selling_price") ) );
                    product.setPromotionBeginDate( DataParseUtil.parseDate( map.get("promotion_begin_date"), "yyyy/MM/dd HH:mm:ss" ) );
                    product.setPromotionEndDate( DataParseUtil.parseDate( map.get("promotion_end_date"), "yyyy/MM/dd HH:mm:ss" ) );
                    product.setCurrentDate( DataParseUtil.parseDate( map.get("current_date"), "yyyy/MM/dd HH:mm:ss" ) );
                    product.setContentAbstract( DataParseUtil.parseString( map.get("content_abstract") ) );
                    product.setContent( DataParseUtil.parseString( map.get("content") ) );
                    product.setStockQuantity( DataParseUtil.parseInt( map.get("stock_quantity") ) );
                    
                    products.add(product);
                }
                response.setProducts(products);
            }
        }
        packet.setResponse(response);
        return packet;
    }

    /**
     * Splits the header and each row with limit -1, so trailing empty fields are kept: a,b, gives
     * three fields, the last one empty. An empty header or no rows returns an empty list, never
     * null. Fields are read by header index, so each row must split into at least as many fields
     * as the header; extra fields are ignored.
     */
    private List<Map<String, String>> parseToMap( String head, List<String> rows )
    {
        List<Map<String, String>> list = new ArrayList<Map<String,String>>();
        if(TextUtils.isEmpty( head ) || rows == null || rows.size() == 0)
        {
            return list;
        }
        
        String[] keys = head.split(",",-1);
        
        for (int i = 0; i < rows.size(); i++)
        {
            String[] datas = rows.get(i).split(",",-1);
            Map<String, String> map = new HashMap<String, String>();
            for (int j = 0; j < keys.length; j++)
            {
                map.put(keys[j], datas[j]);
            }
            
            list.add(map);
        }
        
        return list;
    }

}
