/*
 * Integer codes for the kinds of account: contact, group, department, phone and meeting, numbered
 * 0 to 4.
 */
package com.torvodex.coreum;

public final class AccountType {
	public static final int CUM_ACCOUT_PERSON    = 0; //!< 联系人
	public static final int CUM_ACCOUT_MUCROOM   = 1; //!< 群组
	public static final int CUM_ACCOUT_DEPARTMENT= 2; //!< 部门
	public static final int CUM_ACCOUT_PHONE     = 3; //!< 电话
	public static final int CUM_ACCOUT_MEETING   = 4; //!< 会议
}
