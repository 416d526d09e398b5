/*
 * Exposes member queries and host and demonstrator actions as native static calls, so the class
 * keeps no Java state of its own. The three Vector methods return nothing and instead fill a
 * Vector the caller creates and passes in. setHost and kickout report failure only through the
 * listener given to setMemberListener, so that listener must be registered before either call if
 * failures are to be seen.
 */
package com.torvodex.coreum.meeting.member;

import com.torvodex.coreum.meeting.OnResult;

import java.util.Vector;

public class MemberManager {
	
    /**
     * 返回本地用户是否为主持人
     */
	public native static boolean isHost();
    
    /**
     * 返回主持人id
     */
	public native static String getHost();
    
    /**
     * 返回演示者id
     */
	public native static String getDemonstrator();
    
    /**
     * 返回具体成员昵称
     *
     * @param[in] strMember 表示具体成员id
     */
	public native static String getNickname(String strMember);
    
    /**
     * 返回本地用户是否为演示
     */
	public native static boolean isDemonstrator();

    /**
     * 返回已进入会议成员
     */
	public native static void getEnteredMembers(Vector<MeetingMember> vMembers);
    
    /**
     * 返回未进入会议成员
     */
	public native static void getNotEnteredMembers(Vector<MeetingMember> listMembers);
    
    /**
     * 返回所有成员(包含未进入)
     */
	public native static void getAllMember(Vector<MeetingMember> listMembers);
    
    /**
     * 设置主持人，失败时通过IMemberListener::onSetHostFailure通知
     */
	public native static void setHost(String strHost);
    
    /**
     * 踢主持人，失败时通过IMemberListener::onKickoutFailure通知
     */
	public native static void kickout(String strHost);
    
    /**
     * 申请演示者
     */
	public native static void applyDemonstrator(OnResult result);
    
    /**
     * 设置成员监听器
     */
	public native static void setMemberListener(IMemberListener memberListener);
}
