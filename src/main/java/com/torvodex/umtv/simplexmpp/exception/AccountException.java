/*
 * Checked exception whose getMessage and toString both return a fixed message field.
 */
package com.torvodex.umtv.simplexmpp.exception;

public class AccountException extends Exception{

	private static final long serialVersionUID = 2953248894708288666L;
	
	String message = "has no valid login account ";

	@Override
	public String getMessage() {
		return message;
	}
	
	public String toString(){
		return message;
	}
	

}
