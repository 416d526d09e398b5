/*
 * Gives each server component its address by putting a fixed label in front of the current XMPP
 * domain. Nothing is cached: every getter rereads XmppModuleManager's config, so the result
 * follows whatever domain that config holds at the moment of the call.
 */
package com.torvodex.umtv.simplexmpp;

/**
 * 服务地址: the component addresses the IQs are sent to, each a sub-domain of the XMPP domain of
 * the settings (XmppModuleConfig domain, e.g. "y" gives "sec.y", "relnotice.y").
 */
public class ServiceDomain {

    /**
     * Builds label + "." + domain; before XmppModuleManager.initial has stored a config the domain
     * is "", so sub("sec") then yields "sec." with a trailing dot.
     */
    private static String sub(String name) {
        return name + "." + getServiceName();
    }

    /** The XMPP domain itself. */
    public static String getServiceName() {
        // The config is null until XmppModuleManager.initial runs; after that getDomain() is used
        // as is, so a null domain turns sub("sec") into "sec.null" by string concatenation.
        XmppModuleConfig config = XmppModuleManager.getInstance().getXmppModuleConfig();
        return config == null ? "" : config.getDomain();
    }

    public static String getServiceSesstion() {
        return sub("session");
    }

    /** 小秘书 (helper) */
    public static String getServiceSec() {
        return sub("sec");
    }

    /** The multi-user-chat service the group rooms live on. */
    public static String getServiceGroupName() {
        return sub("conference");
    }

    /** 可靠通知中心 */
    public static String getServiceNoticeCenter() {
        return sub("relnotice");
    }

    public static String getServiceHistory() {
        return sub("history");
    }

    public static String getServicePublish() {
        return sub("publish");
    }

    public static String getServiceSystem() {
        return sub("system");
    }

    /**
     * The label "service" is distinct from "system" (getServiceSystem) and "sysconfig"
     * (getServiceSystemConfig), so these three getters address three different components.
     */
    public static String getServiceServiceConfig() {
        return sub("service");
    }

    public static String getServiceCommand() {
        return sub("command");
    }

    public static String getServiceUpdate() {
        return sub("update");
    }

    public static String getServiceCollection() {
        return sub("collection");
    }

    /** Organisation and profile requests. */
    public static String getServiceGroup() {
        return sub("group");
    }

    public static String getServiceWorkline() {
        return sub("workline");
    }

    public static String getServiceEcommerce() {
        return sub("ecommerce");
    }

    public static String getServiceEpay() {
        return sub("epay");
    }

    public static String getServiceContact() {
        return sub("contact");
    }

    public static String getServiceMedia() {
        return sub("media");
    }

    public static String getServiceToken() {
        return sub("token");
    }

    public static String getPresenceName() {
        return sub("presence");
    }

    public static String getServiceSystemConfig() {
        return sub("sysconfig");
    }

    public static String getServiceHttp() {
        return sub("http");
    }

    public static String getServiceRecord() {
        return sub("record");
    }
}
