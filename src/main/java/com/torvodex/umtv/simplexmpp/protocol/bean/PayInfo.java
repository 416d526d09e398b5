package com.torvodex.umtv.simplexmpp.protocol.bean;

import android.text.TextUtils;
import android.util.Xml;

import com.alverio.torvodex.util.CommonUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Payment info written as a payinfo XML element. The aliases fix the element names used in the
 * XML.
 */
@XStreamAlias("payinfo")
public class PayInfo {

    /**
     * 订单id
     */
    @XStreamAlias("orderid")
    private String orderId;
    /**
     * 支付类型id
     */
    @XStreamAlias("paytypeid")
    private String payTypeId;
    /**
     * 支付方式id
     */
    @XStreamAlias("paymethodid")
    private String payMethodId;
    /**
     * 支付结果接收地址
     */
    @XStreamAlias("returnUrl")
    private String returnUrl;
    /**
     * 仅第三方支付类型有的属性
     */
    @XStreamAlias("prepareid")
    private String prepareId;
    /**
     * 仅第三方支付类型有的属性,已转义
     */
    @XStreamAlias("postdata")
    private String postData;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getPayMethodId() {
        return payMethodId;
    }

    public void setPayMethodId(String payMethodId) {
        this.payMethodId = payMethodId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getPrepareId() {
        return prepareId;
    }

    public void setPrepareId(String prepareId) {
        this.prepareId = prepareId;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String toXml() {
        XStream stream = new XStream();
        stream.autodetectAnnotations(true);
        if (CommonUtils.isBlank(orderId)) {
            stream.omitField(PayInfo.class, "orderid");
        }
        if (CommonUtils.isBlank(payTypeId)) {
            stream.omitField(PayInfo.class, "paytypeid");
        }
        if (CommonUtils.isBlank(payMethodId)) {
            stream.omitField(PayInfo.class, "paymethodid");
        }
        if (CommonUtils.isBlank(returnUrl)) {
            stream.omitField(PayInfo.class, "returnUrl");
        }
        if (CommonUtils.isBlank(prepareId)) {
            stream.omitField(PayInfo.class, "prepareid");
        }
        if (CommonUtils.isBlank(postData)) {
            stream.omitField(PayInfo.class, "postdata");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // CompactWriter writes the whole document on one line with no indentation.
        stream.marshal(this, new CompactWriter(new OutputStreamWriter(os)));
        // Every double quote in the output becomes a single quote, including any inside text
        // values.
        return os.toString().replaceAll("\"", "'");
    }

    /**
     * Reads postData as flat XML under an xml root. For example,
     * "&lt;xml&gt;&lt;a&gt;1&lt;/a&gt;&lt;/xml&gt;" gives {a=1}. Returns null when postData is
     * empty or no xml start tag is read. Parse errors are printed, and the map built so far is
     * returned.
     */
    public Map<String, String> parsePostData() {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(postData)) {
            // postData is held escaped, so &lt; and &gt; must be restored before the parser can
            // see any tags.
            String data = postData.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
                int eventType;
                boolean end = false;
                while (!end) {
                    eventType = parser.next(); //获取事件类型
                    if (eventType == XmlPullParser.START_TAG) {
                        //获取解析器当前指向的元素的名称
                        if (TextUtils.equals(parser.getName(), "xml")) {
                            map = new HashMap<String, String>();
                        } else {
                            // Each child element becomes one map entry, and a repeated name
                            // overwrites the earlier value. The map exists only after the xml
                            // start tag has been read.
                            map.put(parser.getName(), parser.nextText());
                        }
                    }
                    // nextText leaves the parser on the child's END_TAG, so the current event is
                    // read again instead of eventType. The loop stops at the closing xml tag or at
                    // the end of the document.
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        end = true;
                    }
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        if (TextUtils.equals(parser.getName(), "xml")) {
                            end = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
