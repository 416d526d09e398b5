/*
 * Builds the get request for the balance of the default paying account and holds the item read
 * from the reply. The constructor fixes the IQ type to get and takes both addresses from the
 * caller. Nothing here sets the item, so it stays null on a new request until setItem is called.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询短信账户余额 (the default paying account's SMS and call balance):
 * <iq type='get' from='me@...' to='record service'>
 * <ecommerce xmlns="account.star" action="query-sms-balance"/>
 * </iq>
 * The reply carries <item account-type=".." account-id=".." sms="n" call="n"/>.
 */
public class QuerySmsBalancePacket extends RecordIQ {

    /**
     * Handed to RecordIQ's constructor; it is the action value query-sms-balance shown in the
     * request above.
     */
    public static final String ACTION = "query-sms-balance";

    private Item item;

    public QuerySmsBalancePacket(String from, String to) {
        super(ACTION);
        setType(IQ.Type.get);
        setFrom(from);
        setTo(to);
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public static class Item {

        /**
         * The underscore names mirror the reply attributes account-type and account-id.
         */
        private String account_type;
        private String account_id;
        /**
         * sms and call are plain ints, so an item that was never filled reads 0 for both.
         */
        private int sms;
        private int call;

        public String getAccount_type() {
            return account_type;
        }

        public void setAccount_type(String account_type) {
            this.account_type = account_type;
        }

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public int getSms() {
            return sms;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }

        public int getCall() {
            return call;
        }

        public void setCall(int call) {
            this.call = call;
        }
    }
}
