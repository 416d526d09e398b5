/*
 * Token kind codes: 0 for login authorization, 1 for visitor authorization.
 */
package com.torvodex.coreum;

public final class TokenType {
	public static int TOKEN_LOGIN = 0; //登陆授权
	public static int TOKEN_VISITOR = 1; //访客授权
}
