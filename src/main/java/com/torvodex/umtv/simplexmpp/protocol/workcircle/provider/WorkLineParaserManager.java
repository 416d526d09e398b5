package com.torvodex.umtv.simplexmpp.protocol.workcircle.provider;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineRespParaser;

import java.util.HashMap;
import java.util.Map;

/**
 * Important：工作圈的管理
 * 
 */
public class WorkLineParaserManager {

	/**
	 * Keyed by the oper attribute and shared by all callers. Adding a parser for an existing type
	 * replaces the old one.
	 */
	private static Map<String, WorkLineRespParaser> parasers=new HashMap<String, WorkLineRespParaser>();
	
	public static void addParaser(String type,WorkLineRespParaser p){
		parasers.put(type, p);
	}
	
	public static WorkLineRespParaser getParaser(String type){
		return parasers.get(type);
	}
	
}
