/*
 * Static registry mapping an order action string to the parser for its server response; the
 * provider looks the action up here for each incoming order IQ. Five parsers are registered when
 * the class loads, and more can be added later through addParaser.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.provider;

import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCancelPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCountPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderCancelRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderCountRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderCreateRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderDetailRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderListRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.order.paraser.OrderRespParaser;

import java.util.HashMap;
import java.util.Map;

public class OrderParaserManager {

    /**
     * Keyed by action, shared by all callers, and filled first by the static block below.
     */
    private static Map<String, OrderRespParaser> parasers = new HashMap<String, OrderRespParaser>();

    // The parser of each order action, so that OrderPrivider returns its packet class.
    static {
        addParaser(OrderCreatePacket.ACTION, new OrderCreateRespParaser());
        addParaser(OrderCancelPacket.ACTION, new OrderCancelRespParaser());
        addParaser(OrderListPacket.ACTION, new OrderListRespParaser());
        addParaser(OrderDetailPacket.ACTION, new OrderDetailRespParaser());
        addParaser(OrderCountPacket.ACTION, new OrderCountRespParaser());
    }

    /**
     * 添加接口同服务端的解析类
     */
    public static void addParaser(String action, OrderRespParaser paraser) {
        // A second parser for the same action replaces the first, since the map keeps one value
        // per key.
        parasers.put(action, paraser);
    }

    /**
     * 通过接口获取指定的解析类
     */
    public static OrderRespParaser getParaser(String action) {
        // Returns null for an action with no registered parser, which the provider answers with a
        // bare OrderIQ.
        return parasers.get(action);
    }
}
