/*
 * Modify flags are the strings "0", "1" and "2", not ints.
 */
package com.torvodex.coreum.meeting;

public class ModifyFlag {
	public final static String CUM_MODIFY_FLAG_ADD = "0";
	public final static String CUM_MODIFY_FLAG_MODIFY = "1";
	public final static String CUM_MODIFY_FLAG_DELETE = "2";
}
