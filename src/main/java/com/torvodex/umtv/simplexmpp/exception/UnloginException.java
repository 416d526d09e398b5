/*
 * Checked exception with the same fixed message as AccountException, returned by getMessage and
 * toString.
 */
package com.torvodex.umtv.simplexmpp.exception;

public class UnloginException extends Exception{

	private static final long serialVersionUID = 2554214227905211850L;
	
	String message = "has no valid login account ";

	@Override
	public String getMessage() {
		return message;
	}
	
	public String toString(){
		return message;
	}
	

}
