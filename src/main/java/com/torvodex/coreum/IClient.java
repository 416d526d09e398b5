package com.torvodex.coreum;

/**
 * Callback interface passed to UniversalPlatform.initialize; log levels run from 0 (debug) to 4
 * (critical), rising with severity.
 */
public interface IClient {

	public static final int CUMLOG_DEBUG = 0; //!< 调试日志
	public static final int CUMLOG_INFO = 1;  //!< 提示日志
	public static final int CUMLOG_WARN = 2;  //!< 警告日志
	public static final int CUMLOG_ERR = 3;   //!< 错误日志
	public static final int CUMLOG_CRIT = 4;  //!< 严重错误日志
	
	//程序系统返回日志
	public void log(int level, String message);
	
	public void onSystemDropped();
	
	/*
	 参数描述
	0	idle	PC端	网络可用
	1	idle	PC端	无连接
	2	idle	PC有线端	关闭网络
	11	idle	手机端	网络可用
	12	idle	手机端	无连接
	13	idle	手机端	关闭网络
	*/

	public void onNetState(int state);
	
	
	// 0 成功 非零错误
	public int sendXml(String xml);
	
	public String getUserPhone(String idContact);
}
