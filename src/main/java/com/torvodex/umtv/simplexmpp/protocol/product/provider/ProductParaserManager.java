/*
 * Keeps a static map from a product action string to the parser that reads replies for that
 * action, filled with the list and detail parsers when the class loads. addParaser replaces any
 * parser already stored for the same action. getParaser returns null for an action with no entry.
 */
package com.torvodex.umtv.simplexmpp.protocol.product.provider;

import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.packet.ProductListPacket;
import com.torvodex.umtv.simplexmpp.protocol.product.paraser.ProductDetailRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.product.paraser.ProductListRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.product.paraser.ProductRespParaser;

import java.util.HashMap;
import java.util.Map;

public class ProductParaserManager {
    private static Map<String, ProductRespParaser> parasers = new HashMap<String, ProductRespParaser>();

    // The parser of each product action, so that ProductPrivider returns its packet class.
    static {
        addParaser(ProductListPacket.ACTION, new ProductListRespParaser());
        addParaser(ProductDetailPacket.ACTION, new ProductDetailRespParaser());
    }

    public static void addParaser(String action, ProductRespParaser paraser) {
        parasers.put(action, paraser);
    }

    public static ProductRespParaser getParaser(String action) {
        return parasers.get(action);
    }
}
