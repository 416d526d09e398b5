package com.torvodex.umtv.simplexmpp.protocol.order.provider;

import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderRespParaser;

import java.util.HashMap;
import java.util.Map;

public class OrderParaserManager {

    /**
     * One map shared by every caller; a second addParaser with the same action replaces the
     * earlier parser.
     */
    private static Map<String, OrderRespParaser> parasers = new HashMap<String, OrderRespParaser>();

    /**
     * 添加接口同服务端的解析类
     */
    public static void addParaser(String action, OrderRespParaser paraser) {
        parasers.put(action, paraser);
    }

    /**
     * 通过接口获取指定的解析类
     */
    public static OrderRespParaser getParaser(String action) {
        // Returns null for an action that was never registered.
        return parasers.get(action);
    }
}
