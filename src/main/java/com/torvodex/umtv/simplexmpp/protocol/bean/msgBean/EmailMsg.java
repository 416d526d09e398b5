/*
 * An empty class with no fields, methods or XStream annotations.
 */
package com.torvodex.umtv.simplexmpp.protocol.bean.msgBean;

public class EmailMsg {
}
