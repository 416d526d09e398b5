/*
 * Declares an empty public class with no fields or methods.
 */
package com.alverio.torvodex.dao.imp;

public class ServiceMsgDaoImg {}
