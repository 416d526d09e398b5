/*
 * Builds an IQ get stanza that asks the server for system configuration values, using the
 * systemConfig element in the systemConfig.star namespace. Both constructors set the addresses and
 * fill p with a comma-separated list of config keys, either the caller's own keys or a default set
 * of fourteen. When serialized, p becomes an attribute, and any entries in configValues become
 * item children carrying name and value attributes.
 */
package com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;

/**
 * Title: SystemConfigPacket
 * <p>
 * Description: 系统配置
 */
public class SystemConfigPacket extends IQ implements ExtensionElement {

    public static final String P_SERVICE_TIME = "$time";
    public static final String ELEMENT = "systemConfig";
    public static final String NAME_SPACE = "systemConfig.star";

    /**
     * P_CONFERENCEMAXMEMBER and CONFERENCEMAXMEMBER hold the same string, so either constant names
     * the same key.
     */
    public static final String P_CONFERENCEMAXMEMBER = "conferenceMaxMember";// 会议室成员上限
    public static final String P_ORDER_TIMEOUT = "order-timeout";//预约超时时间
    public static final String P_STOCK_BACKTIME = "stock-backtime";

    public static final String P_EGGS_URL = "eggs-url";
    public static final String P_MOBILE_MOOSHOME = "mobilemooshome";
    public static final String P_ATMAX_COUNT = "atmax-count";

    public static final String SHARE_CONTENT = "registerInvitation-content";
    public static final String SHARE_PIC = "registerInvitation-pic";
    public static final String SHARE_TITLE = "registerInvitation-title";
    public static final String SHARE_URL = "registerInvitation-url";

    /**
     * 分享邀请内容
     */
    public static final String SHARE_INVITATION_CONTENT = "shareInvitation-content";
    /**
     * 分享邀请图片
     */
    public static final String SHARE_INVITATION_PIC = "shareInvitation-pic";
    /**
     * 分享邀请标题
     */
    public static final String SHARE_INVITATION_TITLE = "shareInvitation-title";
    /**
     * 分享邀请URL
     */
    public static final String SHARE_INVITATION_URL = "shareInvitation-url";

    /**
     * 会议室成员上限
     */
    public static final String CONFERENCEMAXMEMBER = "conferenceMaxMember";

    public ArrayList<String> list_p;
    /**
     * Maps each key to the value written out as an item child; a null or empty map means no
     * children are written.
     */
    private HashMap<String, String> configValues;
    /**
     * Comma-separated key list sent as the p attribute. It starts as '' so the varargs constructor
     * can append to it directly.
     */
    public String p = "";

    /**
     * A call with only two arguments binds to this constructor rather than the varargs one. The
     * profile id goes into to and the device number into from.
     */
    public SystemConfigPacket(String fromProfileID, String fromDeviceNo) {
        super(ELEMENT, NAME_SPACE);
        setTo(fromProfileID);
        setFrom(fromDeviceNo);
        setType(Type.get);
        // This default request of fourteen keys is identical to the list the varargs constructor
        // uses when it is given no keys.
        p = CONFERENCEMAXMEMBER + ","
                + P_ORDER_TIMEOUT + ","
                + P_STOCK_BACKTIME + ","
                + P_EGGS_URL + ","
                + SHARE_TITLE + ","
                + SHARE_CONTENT + ","
                + SHARE_PIC + ","
                + SHARE_URL + ","
                + SHARE_INVITATION_TITLE + ","
                + SHARE_INVITATION_CONTENT + ","
                + SHARE_INVITATION_PIC + ","
                + SHARE_INVITATION_URL + ","
                + P_MOBILE_MOOSHOME + ","
                + P_ATMAX_COUNT;
    }


    public SystemConfigPacket(String fromProfileID, String fromDeviceNo, String... keys) {
        super(ELEMENT, NAME_SPACE);
        setTo(fromProfileID);
        setFrom(fromDeviceNo);
        setType(Type.get);
        // Null or zero keys fall back to the default list. Otherwise the keys are joined with
        // commas and no trailing comma, so ("a","b","c") gives "a,b,c", and duplicates are kept as
        // given.
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                if (i == 0) {
                    p += keys[0];
                } else {
                    p += ("," + keys[i]);
                }
            }
        } else {
            p = CONFERENCEMAXMEMBER + ","
                    + P_ORDER_TIMEOUT + ","
                    + P_STOCK_BACKTIME + ","
                    + P_EGGS_URL + ","
                    + SHARE_TITLE + ","
                    + SHARE_CONTENT + ","
                    + SHARE_PIC + ","
                    + SHARE_URL + ","
                    + SHARE_INVITATION_TITLE + ","
                    + SHARE_INVITATION_CONTENT + ","
                    + SHARE_INVITATION_PIC + ","
                    + SHARE_INVITATION_URL + ","
                    + P_MOBILE_MOOSHOME + ","
                    + P_ATMAX_COUNT;
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // An empty p leaves out the attribute entirely rather than sending p="".
        if (!TextUtils.isEmpty(p)) {
            xml.attribute("p", p);
        }
        // Closes the opening tag, so attributes must be written before this call and item children
        // after it.
        xml.rightAngleBracket();
        if (configValues != null && configValues.size() > 0) {
            // Items follow HashMap iteration order, not insertion order, and each value passes
            // through DataParseUtil.parseString before it is written.
            for (String key : configValues.keySet()) {
                xml.halfOpenElement("item");
                xml.attribute("name", key);
                xml.attribute("value", DataParseUtil.parseString(configValues.get(key)));
                xml.closeEmptyElement();
            }
        }
        return xml;
    }


    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    public HashMap<String, String> getConfigValues() {
        return configValues;
    }

    public void setConfigValues(HashMap<String, String> configValues) {
        this.configValues = configValues;
    }

}
