/*
 * Checked exception carrying an optional message and cause; its four constructors pass them
 * straight to Exception.
 */
package com.torvodex.umtv.simplexmpp.exception;

public class SerializeException extends Exception {
	private static final long serialVersionUID = 3266081774837346961L;

	public SerializeException() {
        super();
    }
	
	 public SerializeException(String message, Throwable cause) {  
        super(message, cause);  
    }
	
	 public SerializeException(String message) {  
        super(message);  
    }
	 
	 public SerializeException(Throwable cause) {
		 super(cause);
	 }
	 

}
