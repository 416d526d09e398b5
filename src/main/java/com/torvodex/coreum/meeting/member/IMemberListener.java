package com.torvodex.coreum.meeting.member;

/**
 * Callbacks from the member module, registered through MemberManager.setMemberListener. onEnter
 * and onLeft fire after the member record is updated, so MemberManager queries made inside them
 * already show the change. onActorChange passes jidLastDemonstrator as a byte, not as a jid
 * string.
 */
public interface IMemberListener {
	
    /**
     * 成员进入会议
     *
     * 向记录成功之后执行该回调,可以通过MemberManager::getEnteredMembers()和MemberManager::getAllMember()和
     * MemberManager::getNickname()接口获得当前成员
     *
     * @param[in] member 表示进入的会议成员对象
     */
	void onEnter(MeetingMember member);
	
    /**
     * 成员离开会议
     *
     * 向记录成功之后执行该回调,可以通过MemberManager::getEnteredMembers()和MemberManager::getAllMember()和
     * MemberManager::getNickname()接口获得当前成员
     *
     * @param[in] strMember 表示离开会议成员的jid
     * @param[in] pMember   表示离开的会议成员对象
     */ 
	void onLeft(String strMember, MeetingMember pMember);
	
    /**
     * 主持人被踢
     *
     * @param[in] strHost 原主持人id
     * @param[in] member  本次踢主持人的原主持人
     */
	
	void onKickout(String strHost, MeetingMember member);
	
    /**
     * 踢主持人失败
     *
     * 主持人 申请踢主持人 后失败后执行该回调
     *
     * @param[in] strHost表示原主持人
     */
	void onKickoutFailure(String strHost);
	
    /**
     * 设置主持人失败
     *
     * 不是主持人 申请设置主持人 后失败后执行该回调
     *
     * @param[in] SetHost表示设置的主持人对象
     */
	void onSetHostFailure(String SetHost);
	
    /**
     * 主持人变更通知
     *
     * @param[in] oldHost 原主持人
     * @param[in] newHost 新主持人
     */

	void onReplace(MeetingMember oldHost, MeetingMember newHost);
	
    /**
     * 演示者变更通知
     *
     * 可以通过MemberManager::getDemonstrator()接口获取最新的演示者jid
     *
     * @param[in] demonstrator          新的演示者jid
     * @param[in] notifyType               变更通知类型
     */
	void onActorChange(String demonstrator, byte jidLastDemonstrator, byte notifyType);
}
