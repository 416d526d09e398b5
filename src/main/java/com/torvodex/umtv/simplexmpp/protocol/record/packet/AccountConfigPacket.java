package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认付费账户配置: set chooses the account (type, id) calls and SMS are paid from and whether
 * SMS go out from the phone itself (islocal 1); get asks for the current choice.
 * <iq type='set' to='record service'>
 * <ecommerce xmlns="account.star" action="account-config">
 * <item type="1" value="accountId" islocal="0"/>
 * </ecommerce>
 * </iq>
 * The reply carries one item (type, value attributes; status, desp, code, text children).
 */
public class AccountConfigPacket extends RecordIQ {

    public static final String ACTION = "account-config";

    private List<Item> items = new ArrayList<>();

    public AccountConfigPacket(IQ.Type type, List<Item> items) {
        super(ACTION);
        setType(type);
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * A new item for the parser to fill.
     */
    public Item getItem() {
        return new Item();
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        for (Item item : items) {
            xml.halfOpenElement("item");
            xml.optAttribute("type", item.getType());
            xml.optAttribute("value", item.getValue());
            xml.optAttribute("islocal", item.getIslocal());
            xml.closeEmptyElement();
        }
        return xml.toString();
    }

    public static class Item {

        private String type;
        private String value;
        private String islocal;
        private int status;
        private String desp;
        private String code;
        private String text;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getIslocal() {
            return islocal;
        }

        public void setIslocal(String islocal) {
            this.islocal = islocal;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDesp() {
            return desp;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
