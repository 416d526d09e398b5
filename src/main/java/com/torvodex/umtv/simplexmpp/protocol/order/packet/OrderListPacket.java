/*
 * Builds the get IQ that requests a page of orders from the ecommerce service. The caller
 * constructs an Item with option, page, page size and p, adds QryCondition filters, and attaches
 * it with setItem; getChildXml then renders the Item's attributes and a qrycondition block with
 * one child element per filter.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderListResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * 查询订单列表
 */
public class OrderListPacket extends OrderIQ {

    public static final String ACTION = "qryorderlist";

    //设置item的全部信息
    private Item item;

    private OrderListResponse response;

    public OrderListPacket() {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    public OrderListResponse getResponse() {
        return response;
    }

    public void setResponse(OrderListResponse response) {
        this.response = response;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    protected String getChildXml() {
        // Without an Item no body is sent, so no paging attributes or filters reach the service.
        return item != null ? item.toXML().toString() : "";
    }

    public static class Item {

        /**
         * opt, page, pageCount and p are fixed at construction; there are no setters, so changing
         * them needs a new Item.
         */
        private String opt;
        private int page;
        private int pageCount;
        private String p;

        /**
         * Reachable only through addCondition; there is no getter and no way to remove entries.
         */
        private List<QryCondition> conditions = new ArrayList<QryCondition>();

        public Item(String opt, int page, int pageCount, String p) {
            this.opt = opt;
            this.page = page;
            this.pageCount = pageCount;
            this.p = p;
        }

        public String getOpt() {
            return opt;
        }

        public int getPage() {
            return page;
        }

        public int getPageCount() {
            return pageCount;
        }

        public String getP() {
            return p;
        }

        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder();
            xml.halfOpenElement("item");
            // Each attribute is optional: strings need non-whitespace text and numbers must be
            // positive. For example Item("all", 0, 10, "") writes opt all and pagecount 10 but
            // omits page and p.
            if (opt != null && opt.trim().length() > 0) {
                xml.attribute("opt", opt);
            }
            if (page > 0) {
                xml.attribute("page", page);
            }
            if (pageCount > 0) {
                xml.attribute("pagecount", pageCount);
            }
            if (p != null && p.trim().length() > 0) {
                xml.attribute("p", p);
            }
            xml.rightAngleBracket();

            xml.openElement("qrycondition");
            if (conditions != null || conditions.size() > 0) {
                Iterator<QryCondition> iterator = conditions.iterator();
                while (iterator.hasNext()) {
                    QryCondition condition = iterator.next();
                    // Same element shape as in OrderCountPacket: object is the element name, oper
                    // its attribute, condition its text.
                    xml.halfOpenElement(condition.getObject());
                    xml.attribute("oper", condition.getOper());
                    xml.rightAngleBracket();
                    xml.append(condition.getCondition());
                    xml.closeElement(condition.getObject());
                }
            }
            xml.closeElement("qrycondition");

            xml.closeElement("item");

            return xml;
        }

        /**
         * Keeps insertion order and duplicates.
         */
        public void addCondition(QryCondition condition) {
            if (conditions == null) {
                conditions = new ArrayList<QryCondition>();
            }
            conditions.add(condition);
        }
    }

    /**
     * Separate from OrderCountPacket.QryCondition though identical in shape, so instances of one
     * cannot be added to the other's Item.
     */
    public static class QryCondition {

        //qrycondition   condition
        private String object;
        private String oper;
        private String condition;

        public QryCondition(String object, String oper, String condition) {
            this.object = object;
            this.oper = oper;
            this.condition = condition;
        }

        public String getObject() {
            return object;
        }

        public String getOper() {
            return oper;
        }

        public String getCondition() {
            return condition;
        }
    }
}
