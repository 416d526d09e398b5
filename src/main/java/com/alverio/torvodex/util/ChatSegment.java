package com.alverio.torvodex.util;

/**
 * 消息片段: one piece of a chat text as CommonUtils.splitMessageSegments cuts it: type 0 plain
 * text, 1 an expression, 2 a mention (content is the mentioned jid); index is its place in the
 * message.
 */
public class ChatSegment {
    private String content;
    private int type;
    private int index;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
