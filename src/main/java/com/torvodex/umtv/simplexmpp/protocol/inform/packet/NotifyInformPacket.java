package com.torvodex.umtv.simplexmpp.protocol.inform.packet;

import com.torvodex.umtv.simplexmpp.protocol.inform.informs.InformItem;

import java.util.ArrayList;

/**
 * School data changed (pushed as an IQ set):
 * <inform xmlns="inform.star" action="notify">
 * <item notifytype="classlistupdate"><param name="schoolid">12</param></item>
 * </inform>
 * notifytype is classlistupdate (param schoolid), classmemberupdate (param classid) or
 * schoollistupdate.
 */
public class NotifyInformPacket extends InformIQ {

    public static final String ACTION = "notify";

    private ArrayList<InformItem> informItems = new ArrayList<>();

    public NotifyInformPacket() {
        super(ACTION);
    }

    public ArrayList<InformItem> getInformItems() {
        return informItems;
    }

}
