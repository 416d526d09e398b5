/*
 * Builds the get IQ that places an order for a quantity of one product with the ecommerce service.
 * The body is derived from product, payTypeId and amount at render time; without a product only
 * empty item and orderinfo wrappers are sent.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.packet;

import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCreateResponse;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class OrderCreatePacket extends OrderIQ {

    //product的全部信息
    private ProductBean product;
    private String payTypeId;
    private OrderCreateResponse response;
    /**
     * Quantity multiplied into both fees and written as the product amount; the no-arg constructor
     * leaves it at 0, which makes both fees zero.
     */
    private int amount;

    public static final String ACTION = "createorder";

    public OrderCreatePacket() {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
    }

    /**
     * Unlike the no-arg constructor, the caller supplies the action name, so this packet can be
     * sent under an action other than createorder.
     */
    public OrderCreatePacket(String action,ProductBean product, String payTypeId,int amount) {
        super(action);
        setType(IQ.Type.get);
        setFrom(XmppManager.getInstance().getUserJid());
        setTo(ServiceDomain.getServiceEcommerce());
        this.amount=amount;
        this.product = product;
        this.payTypeId = payTypeId;
    }

    public int getAmount() {
        return amount;
    }
    public void setAmount(int amount) {
        this.amount = amount;
    }
    public ProductBean getProduct() {
        return product;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }
    public OrderCreateResponse getResponse() {
        return response;
    }

    public void setResponse(OrderCreateResponse response) {
        this.response = response;
    }

    @Override
    protected String getChildXml() {

        XmlStringBuilder sb = new XmlStringBuilder();

        sb.openElement("item");
        sb.openElement("orderinfo");
        //订单交易类数据
        if (product != null) {
            sb.append("<ordertype>01</ordertype>");
            sb.append("<orgid></orgid>");
            sb.append("<paytypeid>" + payTypeId + "</paytypeid>");
            // generalfee uses the promotion price when the flag is 1 and the selling price when it
            // is 0; any other flag value omits generalfee entirely.
            if (product.getPromotionFlag() == 1) {
                // Rounds to cents: price 19.99 and amount 3 give 59.97, times 100 rounds to 5997,
                // and dividing by 100f gives 59.97.
                sb.append("<generalfee>" + Math.round(product.getPromotionPrice() * amount * 100) / 100f + "</generalfee>");
            } else if (product.getPromotionFlag() == 0) {
                sb.append("<generalfee>" + Math.round(product.getSellingPrice() * amount * 100) / 100f + "</generalfee>");
            }
            // totalfee uses the selling price even when a promotion applies, and it is not
            // rounded.
            sb.append("<totalfee>" + product.getSellingPrice() * amount + "</totalfee>");
            sb.append("<comment></comment>");
            sb.openElement("products");
            sb.openElement("product");
            sb.append("<productid>" + product.getId() + "</productid>");
            sb.append("<amount>" + amount + "</amount>");
            // payTypeId 01 maps to paymethodid 02; any other value, including null, maps to 05.
            if ("01".equals(payTypeId)) {
                sb.append("<paymethodid>02</paymethodid>");
            } else {
                sb.append("<paymethodid>05</paymethodid>");
            }
            sb.closeElement("product");
            sb.closeElement("products");
        }
        sb.closeElement("orderinfo");
        sb.closeElement("item");

        return sb.toString();
    }
}
