/*
 * Queries and changes member status through native calls. Query results are not returned; they
 * reach the OnQueryMemberStatusResult passed in.
 */
package com.torvodex.coreum.meeting.member;

import com.torvodex.coreum.meeting.MemberStatus;
import com.torvodex.coreum.meeting.OnResult;

import java.util.HashMap;
import java.util.Vector;

public class MemberStatusManager {
	
    /**
     * 查询单个成员的状态
     */

	public static void queryStatus(String strMember, OnQueryMemberStatusResult onQueryResult){
		// Wraps the single id in a one-element Vector so that both overloads share one native
		// entry point. A null strMember is still added, because Vector accepts null.
		Vector<String> listMember = new Vector<String>();
		listMember.add(strMember);
		
		queryStatus(listMember, onQueryResult);
	}
	
    /**
     * 由onQueryResult返回查询结果
     *
     * @param[in] listMember        通过vector容器提供成员列表
     * @param[in] onQueryResult     具体查询结果通过该回调执行
     */
	public native static void queryStatus(Vector<String> listMember, OnQueryMemberStatusResult onQueryResult);

	public native static void changeStatus(String status, OnResult onChangeResult,int nickEc, byte headImg);
	
	/**
	 * onSuccess gets a map keyed by member string; onFailure gets an int code and a message.
	 */
	public interface OnQueryMemberStatusResult{
		void onSuccess(HashMap<String, MemberStatus> memberList);
		void onFailure(int nSignature, String errorMessage);
	}
	
}
