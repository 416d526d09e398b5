/*
 * Holds the result of a chat-list sync. Its SynData carries the deleted items, the new or updated
 * items, a sync type string for which PART, FULL and ALERT name values, and the last anchor
 * string.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat.response;

import com.torvodex.umtv.simplexmpp.protocol.chat.SynItem;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的Response处理
 */
public class ChatListEntityResponse extends BaseResponse {
    public SynData synData;

    public SynData getSynData() {
        return synData;
    }

    public void setSynData(SynData synData) {
        this.synData = synData;
    }

    public static class SynData {
        public static final String PART = "partScale";
        public static final String FULL = "fullScale";
        public static final String ALERT = "synAlert";

        private List<SynItem> synDelDatas = new ArrayList<>();
        private List<SynItem> synNewUpDatas = new ArrayList<>();
        private String synType;
        private String lastAnchor;

        public List<SynItem> getSynDelDatas() {
            return synDelDatas;
        }

        /**
         * Appends rather than replaces: two calls with lists of 2 and 3 items leave 5, and a null
         * argument throws NullPointerException from addAll.
         */
        public void setSynDelDatas(List<SynItem> synDelDatas) {
            this.synDelDatas.addAll(synDelDatas);
        }

        public List<SynItem> getSynNewUpDatas() {
            return synNewUpDatas;
        }

        /**
         * Unlike setSynDelDatas, this replaces the list reference, so later changes to the
         * caller's list show here and a null argument is stored as given.
         */
        public void setSynNewUpDatas(List<SynItem> synNewUpDatas) {
            this.synNewUpDatas = synNewUpDatas;
        }

        public String getSynType() {
            return synType;
        }

        public void setSynType(String synType) {
            this.synType = synType;
        }

        public String getLastAnchor() {
            return lastAnchor;
        }

        public void setLastAnchor(String lastAnchor) {
            this.lastAnchor = lastAnchor;
        }

    }
}
