/*
 * Stand-in company server (stubs/server): not part of the app. The shop, all
 * <ecommerce action=".."> in product.star (products seeded in data.txt), order.star (orders
 * the user creates, kept in the store), pay.star and invoice.star. This server has no payment
 * channel: every order stays unpaid (paystatus 1; 2 would be paid, 9 is cancelled) and a pay request is refused, as a billing
 * stand-in must answer.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Commerce {
    static final String OK = "0000000", NO_PAY_CHANNEL = "0130001", NO_SUCH = "0130002";
    static final String[] PRODUCT_COLUMNS = {"product_id", "product_name", "selling_price", "promotion_flag", "promotion_price",
            "promotion_begin_date", "promotion_end_date", "current_date", "stock_quantity", "content_abstract", "content"};
    private final Store store;
    /** Hours an unpaid order is held, as the app reads it (server.properties sysconfig.order-timeout). */
    private final String orderTimeout;

    Commerce(Store store, java.util.Properties settings) {
        this.store = store;
        this.orderTimeout = settings.getProperty("sysconfig.order-timeout", "24");
    }

    private static Xml reply(Xml req, String code) {
        return new Xml("ecommerce").attr("xmlns", req.ns()).attr("action", req.attr("action"))
                .attr("text", OK.equals(code) ? "OK" : "FAIL").attr("code", code);
    }

    private Map<String, String> product(String id) {
        for (Map<String, String> p : store.records("product")) {
            if (p.get("product_id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private Map<String, String> order(String me, String id) {
        for (Map<String, String> o : store.records("orders")) {
            if (o.get("orderid").equals(id) && o.get("profileId").equals(me)) {
                return o;
            }
        }
        return null;
    }

    /** The date form the app reads, yyyy/MM/dd HH:mm:ss. */
    private static String date() {
        return new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date());
    }

    /** The reply element, or null when the request is not known here. */
    Xml answer(String me, Xml req) {
        String action = req.attr("action") == null ? "" : req.attr("action");
        synchronized (store) {
            switch (req.ns() + " " + action) {
                case "product.star queryProductByArea": {
                    String area = req.childText("display_area");
                    int start = (int) IqHandlers.parseLong(req.childText("start_index"));
                    int size = req.childText("page_size") == null ? 20 : (int) IqHandlers.parseLong(req.childText("page_size"));
                    Xml out = reply(req, OK);
                    out.child("start_index").text(start);
                    out.child("page_size").text(size);
                    Xml item = out.child("item");
                    item.child("h").text(String.join(",", PRODUCT_COLUMNS));
                    int i = 0;
                    for (Map<String, String> p : store.records("product")) {
                        if (area != null && !area.equals(p.get("display_area"))) {
                            continue;
                        }
                        if (i++ < start || i > start + size) {
                            continue;
                        }
                        List<String> vals = new ArrayList<>();
                        for (String col : PRODUCT_COLUMNS) {
                            String v = col.equals("current_date") ? date() : p.getOrDefault(col, "");
                            vals.add(v.replace(",", " "));
                        }
                        item.child("r").text(String.join(",", vals));
                    }
                    return out;
                }
                case "product.star queryProductDetail":
                case "product.star viewProduct": {
                    Map<String, String> p = product(req.childText("product_id"));
                    if (p == null) {
                        return reply(req, NO_SUCH);
                    }
                    if (action.equals("viewProduct")) {
                        p.put("views", String.valueOf(IqHandlers.parseLong(p.get("views")) + 1));
                    }
                    Xml out = reply(req, OK);
                    for (String col : new String[] {"product_id", "product_name", "product_category", "selling_price",
                            "promotion_price", "promotion_begin_date", "promotion_end_date", "account_limit_quantity", "content_abstract", "content"}) {
                        out.child(col).text(p.get(col));
                    }
                    out.child("promotion").attr("flag", p.get("promotion_flag"));
                    return out;
                }
                case "order.star createorder":
                    return createOrder(me, req);
                case "order.star cancelorder": {
                    Map<String, String> o = order(me, text(req, "orderid"));
                    if (o == null) {
                        return reply(req, NO_SUCH);
                    }
                    o.put("orderstatus", "2");
                    o.put("paystatus", "9");
                    Xml out = reply(req, OK);
                    out.child("item").child("orderinfo").child("orderid").text(o.get("orderid"));
                    return out;
                }
                case "order.star qryorderlist":
                case "order.star qryorderdetail":
                case "order.star qryordercount":
                    return orders(me, req, action);
                case "pay.star callpay": {
                    // no payment channel here: refused, and the order stays unpaid
                    return Conference.error(NO_PAY_CHANNEL, "no payment channel");
                }
                case "invoice.star qryinvoicemap":
                case "invoice.star editinvoicemap":
                case "invoice.star createinvoice":
                case "invoice.star qryinvoicelist":
                case "invoice.star cancelinvoice":
                    return invoice(me, req, action);
                default:
                    return null;
            }
        }
    }

    /** The text of the first element of that name anywhere under the request. */
    private static String text(Xml x, String name) {
        for (Xml c : x.children) {
            if (c.name.equals(name)) {
                return c.text.toString();
            }
            String t = text(c, name);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private Xml createOrder(String me, Xml req) {
        Map<String, String> p = product(text(req, "productid"));
        int amount = (int) IqHandlers.parseLong(text(req, "amount"));
        if (p == null || amount <= 0) {
            return reply(req, NO_SUCH);
        }
        int stock = (int) IqHandlers.parseLong(p.get("stock_quantity"));
        if (amount > stock) {
            return reply(req, "0130003").attr("text", "out of stock");
        }
        p.put("stock_quantity", String.valueOf(stock - amount));
        double price = Double.parseDouble("1".equals(p.get("promotion_flag")) ? p.get("promotion_price") : p.get("selling_price"));
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderid", store.newId());
        o.put("profileId", me);
        o.put("ordername", p.get("product_name"));
        o.put("orderdetail", p.get("content_abstract"));
        o.put("ordertype", "01");
        o.put("orderstatus", "1");
        o.put("paytypeid", text(req, "paytypeid") == null ? "" : text(req, "paytypeid"));
        o.put("paymethodid", text(req, "paymethodid") == null ? "" : text(req, "paymethodid"));
        o.put("totalfee", String.valueOf(Math.round(Double.parseDouble(p.get("selling_price")) * amount * 100) / 100.0));
        o.put("generalfee", String.valueOf(Math.round(price * amount * 100) / 100.0));
        o.put("createdate", XmppServer.now());
        o.put("paystatus", "1");
        o.put("productid", p.get("product_id"));
        o.put("productname", p.get("product_name"));
        o.put("price", String.valueOf(price));
        o.put("amount", String.valueOf(amount));
        o.put("comment", text(req, "comment") == null ? "" : text(req, "comment"));
        store.records("orders").add(o);
        Xml out = reply(req, OK);
        Xml info = out.child("item").child("orderinfo");
        info.child("orderid").text(o.get("orderid"));
        info.child("paystatus").text(o.get("paystatus"));
        info.child("createtime").text(o.get("createdate"));
        return out;
    }

    /** Whether an order meets each condition of the query (paystatus, orderstatus ... with = or !=). */
    private static boolean matches(Map<String, String> o, Xml item) {
        Xml cond = item == null ? null : item.find("qrycondition");
        if (cond == null) {
            return true;
        }
        for (Xml c : cond.children) {
            String v = o.get(c.name);
            if (v == null) {
                continue;
            }
            boolean eq = v.equals(c.text.toString().trim());
            if ("!=".equals(c.attr("oper")) || "<>".equals(c.attr("oper")) ? eq : !eq) {
                return false;
            }
        }
        return true;
    }

    private Xml orders(String me, Xml req, String action) {
        Xml item = req.find("item");
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> o : store.records("orders")) {
            if (o.get("profileId").equals(me) && matches(o, item)) {
                mine.add(0, o);
            }
        }
        Xml out = reply(req, OK);
        Xml outItem = out.child("item");
        if (action.equals("qryordercount")) {
            outItem.child("ordercount").text(mine.size());
            return out;
        }
        if (action.equals("qryorderdetail")) {
            Map<String, String> o = order(me, text(req, "orderid"));
            if (o == null) {
                return reply(req, NO_SUCH);
            }
            Xml info = outItem.child("orderinfo");
            for (String k : new String[] {"orderid", "ordername", "orderdetail", "ordertype", "orderstatus", "paytypeid",
                    "totalfee", "generalfee", "createdate", "paystatus"}) {
                info.child(k).text(o.get(k));
            }
            info.child("ordercontent").text(o.get("comment"));
            info.child("paydate");
            info.child("ordertimeout").text(orderTimeout);
            Xml prod = info.child("product");
            prod.child("productid").text(o.get("productid"));
            prod.child("productname").text(o.get("productname"));
            prod.child("price").text(o.get("price"));
            prod.child("amount").text(o.get("amount"));
            info.child("currentdate").text(XmppServer.now());
            return out;
        }
        int page = item == null ? 1 : Math.max(1, (int) IqHandlers.parseLong(item.attr("page")));
        int count = item == null || item.attr("pagecount") == null ? 20 : Math.max(1, (int) IqHandlers.parseLong(item.attr("pagecount")));
        outItem.attr("etag", XmppServer.now()).attr("maxId", mine.isEmpty() ? "0" : mine.get(0).get("orderid"));
        Xml list = outItem.child("orderlist");
        for (Map<String, String> o : mine.subList(Math.min(mine.size(), (page - 1) * count), Math.min(mine.size(), page * count))) {
            Xml info = list.child("orderinfo");
            for (String k : new String[] {"orderid", "ordername", "orderdetail", "totalfee", "paystatus", "paytypeid", "generalfee",
                    "createdate"}) {
                info.child(k).text(o.get(k));
            }
            info.child("etag").text(o.get("createdate"));
            info.child("currentdate").text(XmppServer.now());
            info.child("orderEntrys").child("productinfo").attr("productid", o.get("productid"))
                    .attr("productname", o.get("productname")).attr("amount", o.get("amount"));
        }
        return out;
    }

    /** Invoices: the user's title and address (the invoice map), invoices asked for paid orders, their list, and withdrawing one. */
    private Xml invoice(String me, Xml req, String action) {
        Xml item = req.find("item") == null ? new Xml("item") : req.find("item");
        Map<String, String> map = null;
        for (Map<String, String> m : store.records("invoice-maps")) {
            if (m.get("profileId").equals(me)) {
                map = m;
            }
        }
        Xml out = reply(req, OK);
        switch (action) {
            case "qryinvoicemap":
            case "editinvoicemap": {
                if (action.equals("editinvoicemap")) {
                    if (map == null) {
                        map = new LinkedHashMap<>();
                        map.put("profileId", me);
                        map.put("invoicesetid", store.newId());
                        map.put("addressid", store.newId());
                        store.records("invoice-maps").add(map);
                    }
                    for (String k : new String[] {"title", "recipients", "phone", "area", "address"}) {
                        if (item.childText(k) != null) {
                            map.put(k, item.childText(k));
                        }
                    }
                }
                Xml o = out.child("item");
                if (map != null) {
                    o.attr("invoicesetid", map.get("invoicesetid")).attr("addressid", map.get("addressid"));
                    for (String k : new String[] {"title", "recipients", "phone", "area", "address"}) {
                        o.child(k).text(map.getOrDefault(k, ""));
                    }
                }
                return out;
            }
            case "createinvoice": {
                // only paid orders are invoiced, and with no payment channel none is
                for (Xml id : item.all("orderid")) {
                    Map<String, String> o = order(me, id.text.toString());
                    if (o == null || !"2".equals(o.get("paystatus"))) {
                        return Conference.error("0180121", "order not paid");
                    }
                }
                if (map == null) {
                    return Conference.error("0180131", "no invoice title");
                }
                Map<String, String> inv = new LinkedHashMap<>(map);
                inv.put("id", store.newId());
                inv.put("typeid", item.attr("invoicetypeid"));
                inv.put("money", item.attr("money"));
                inv.put("createdate", XmppServer.now());
                inv.put("status", "1");
                store.records("invoices").add(inv);
                out.child("item").attr("invoiceid", inv.get("id"));
                return out;
            }
            case "cancelinvoice": {
                // only an invoice still claimed (status 1) can be withdrawn; it becomes cancelled (4)
                for (Map<String, String> inv : store.records("invoices")) {
                    if (inv.get("id").equals(item.attr("invoiceid")) && inv.get("profileId").equals(me) && "1".equals(inv.get("status"))) {
                        inv.put("status", "4");
                        return out;
                    }
                }
                return Conference.error("0180132", "invoice can no longer be cancelled");
            }
            default: {
                Xml o = out.child("item").attr("etag", XmppServer.now());
                String max = "0";
                for (Map<String, String> inv : store.records("invoices")) {
                    if (!inv.get("profileId").equals(me)) {
                        continue;
                    }
                    max = inv.get("id");
                    Xml x = o.child("invoice").attr("id", inv.get("id")).attr("title", inv.get("title")).attr("typeid", inv.get("typeid"))
                            .attr("money", inv.get("money")).attr("recipients", inv.get("recipients")).attr("phone", inv.get("phone"))
                            .attr("area", inv.get("area")).attr("address", inv.get("address")).attr("createdate", inv.get("createdate"))
                            .attr("status", inv.get("status")).attr("logcompany", "").attr("trackingno", "");
                    x.text("");
                }
                o.attr("maxid", max);
                return out;
            }
        }
    }
}
