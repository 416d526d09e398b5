/*
 * Names an element by its creator's owner id plus a short local id.
 */
package com.torvodex.coreum.meeting.DocumentDemo;

public class ElementID {
    public short idElement = 0;// 本地id
    public String owner;// 创建者ID

    @Override
    public String toString() {
        return "{" + owner + "," + idElement + "}";
    }
}
