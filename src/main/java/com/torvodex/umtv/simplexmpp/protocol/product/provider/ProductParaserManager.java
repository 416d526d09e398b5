package com.torvodex.umtv.simplexmpp.protocol.product.provider;

import com.torvodex.umtv.simplexmpp.protocol.product.paraser.ProductRespParaser;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of response parsers keyed by action. Adding an action again replaces its
 * parser.
 */
public class ProductParaserManager {
    private static Map<String, ProductRespParaser> parasers = new HashMap<String, ProductRespParaser>();

    public static void addParaser(String action, ProductRespParaser paraser) {
        parasers.put(action, paraser);
    }

    /**
     * Returns null for an action that was never registered.
     */
    public static ProductRespParaser getParaser(String action) {
        return parasers.get(action);
    }
}
