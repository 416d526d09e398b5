package com.alverio.torvodex.bean.msgBean;

/**
 * Has no fields or methods, and no message type in MsgBeanMapList maps to it.
 */
public class EmailMsg {
}
