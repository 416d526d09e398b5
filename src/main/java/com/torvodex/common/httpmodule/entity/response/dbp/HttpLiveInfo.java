package com.torvodex.common.httpmodule.entity.response.dbp;

import com.google.gson.a.c;

import java.util.ArrayList;

/**
 * Holds one live record's values with no checks. Every field starts null and stays null until a
 * setter or the annotated binding fills it, so each getter may return null. Timestamps, counts and
 * flags are all kept as String: callers parse them themselves and must handle null or non-numeric
 * text.
 */
public class HttpLiveInfo {


	@c(a = "account")
	private String account;


	@c(a = "activityRule")
	private String activityRule;


	@c(a = "advertising")
	private ArrayList<String> advertising;


	@c(a = "ban")
	private String ban;


	@c(a = "cloudFileId")
	private String cloudFileId;



	@c(a = "cloudVodId")
	private String cloudVodId;


	@c(a = "coverImage")
	private String coverImage;


	@c(a = "createTime")
	private String createTime;


	@c(a = "createUser")
	private String createUser;

	@c(a = "documentName")
	private String documentName;


	@c(a = "duration")
	private String duration;


	@c(a = "insertCloudVoIds")
	private ArrayList<String> insertCloudVoIds;

	@c(a = "insertVideoStatus")
	private String insertVideoStatus;


	@c(a = "introduce")
	private String introduce;


	@c(a = "isContentPush")
	private String isContentPush;


	@c(a = "isShowShare")
	private String isShowShare;

	@c(a = "isUpper")
	private String isUpper;

	@c(a = "operation")
	private String operation;

	@c(a = "statusUpdateTime")
	private String statusUpdateTime;

	@c(a = "insertPlayFlag")
	private String insertPlayFlag;

	public String getOperation() {
		return operation;
	}

	public String getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public void setStatusUpdateTime(String statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getInsertPlayFlag() {
		return insertPlayFlag;
	}

	public void setInsertPlayFlag(String insertPlayFlag) {
		this.insertPlayFlag = insertPlayFlag;
	}

	/**
	 * These fields are declared after some accessors. Field order in Java has no effect on those
	 * accessors, so moving them is harmless.
	 */
	@c(a = "lastSendNoticTime")
	private String lastSendNoticTime;

	@c(a = "liveEndTime")
	private String liveEndTime;


	@c(a = "liveId")
	private String liveId;

	@c(a = "liveStartTime")
	private String liveStartTime;

	@c(a = "liveUrl")
	private String liveUrl;


	@c(a = "parentId")
	private String parentId;

	@c(a = "pilotFlag")
	private String pilotFlag;

	@c(a = "playTimes")
	private String playTimes;

	@c(a = "praiseNumber")
	private String praiseNumber;

	@c(a = "quality")
	private String quality;

	@c(a = "relationCloudVodId")
	private String relationCloudVodId;



	@c(a = "relationVideoStatus")
	private String relationVideoStatus;

	@c(a = "schoolId")
	private String schoolId;

	@c(a = "schoolName")
	private String schoolName;


	@c(a = "selfTypeIdOne")
	private String selfTypeIdOne;
	@c(a = "selfTypeIdThree")
	private String selfTypeIdThree;
	@c(a = "selfTypeIdTwo")
	private String selfTypeIdTwo;


	@c(a = "sendNum")
	private String sendNum;

	@c(a = "seriesLives")
	private ArrayList<String> seriesLives;

	@c(a = "shareEndTime")
	private String shareEndTime;


	@c(a = "shareId")
	private String shareId;


	@c(a = "sourceFrom")
	private String sourceFrom;

	@c(a = "speakerId")
	private String speakerId;


	@c(a = "speakerName")
	private String speakerName;

	@c(a = "subjectId")
	private String subjectId;

	@c(a = "subscribeNum")
	private String subscribeNum;

	@c(a = "tagType")
	private String tagType;


	@c(a = "title")
	private String title;


	@c(a = "typeOne")
	private String typeOne;

	@c(a = "typeThree")
	private String typeThree;

	@c(a = "typeTwo")
	private String typeTwo;

	@c(a = "update")
	private String update;


	@c(a = "updateTime")
	private String updateTime;


	@c(a = "videoStatus")
	private String videoStatus;


	@c(a = "videoType")
	private String videoType;


	@c(a = "viewAuthority")
	private String viewAuthority;


	@c(a = "menus")
	private ArrayList<HttpliveMenusInfo> menus;

	@c(a = "umLiveUrl")
	private String umLiveUrl;



	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getActivityRule() {
		return activityRule;
	}

	public void setActivityRule(String activityRule) {
		this.activityRule = activityRule;
	}

	/**
	 * Returns the held list itself, not a copy, so changes to the returned list change this
	 * object. It is null when never set, which callers must tell apart from an empty list.
	 */
	public ArrayList<String> getAdvertising() {
		return advertising;
	}

	/**
	 * Keeps the caller's reference, so later changes the caller makes to that list show up here.
	 */
	public void setAdvertising(ArrayList<String> advertising) {
		this.advertising = advertising;
	}

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public String getCloudFileId() {
		return cloudFileId;
	}

	public void setCloudFileId(String cloudFileId) {
		this.cloudFileId = cloudFileId;
	}

	public String getCloudVodId() {
		return cloudVodId;
	}

	public void setCloudVodId(String cloudVodId) {
		this.cloudVodId = cloudVodId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Returns the held list itself, not a copy, and null when never set.
	 */
	public ArrayList<String> getInsertCloudVoIds() {
		return insertCloudVoIds;
	}

	/**
	 * Keeps the caller's reference rather than copying the list.
	 */
	public void setInsertCloudVoIds(ArrayList<String> insertCloudVoIds) {
		this.insertCloudVoIds = insertCloudVoIds;
	}

	public String getInsertVideoStatus() {
		return insertVideoStatus;
	}

	public void setInsertVideoStatus(String insertVideoStatus) {
		this.insertVideoStatus = insertVideoStatus;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * The flag is a String, not a boolean. Compare its text, and treat null as not set, since no
	 * default is assigned.
	 */
	public String getIsContentPush() {
		return isContentPush;
	}

	public void setIsContentPush(String isContentPush) {
		this.isContentPush = isContentPush;
	}

	public String getIsShowShare() {
		return isShowShare;
	}

	public void setIsShowShare(String isShowShare) {
		this.isShowShare = isShowShare;
	}

	public String getIsUpper() {
		return isUpper;
	}

	public void setIsUpper(String isUpper) {
		this.isUpper = isUpper;
	}

	public String getLastSendNoticTime() {
		return lastSendNoticTime;
	}

	public void setLastSendNoticTime(String lastSendNoticTime) {
		this.lastSendNoticTime = lastSendNoticTime;
	}

	public String getLiveEndTime() {
		return liveEndTime;
	}

	public void setLiveEndTime(String liveEndTime) {
		this.liveEndTime = liveEndTime;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLiveStartTime() {
		return liveStartTime;
	}

	public void setLiveStartTime(String liveStartTime) {
		this.liveStartTime = liveStartTime;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPilotFlag() {
		return pilotFlag;
	}

	public void setPilotFlag(String pilotFlag) {
		this.pilotFlag = pilotFlag;
	}

	/**
	 * The count is text. Convert it before any arithmetic, for example "12" to 12, and guard
	 * against null or non-numeric input first.
	 */
	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	/**
	 * The count is text, so it needs the same parse and null check as the play count.
	 */
	public String getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(String praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getRelationCloudVodId() {
		return relationCloudVodId;
	}

	public void setRelationCloudVodId(String relationCloudVodId) {
		this.relationCloudVodId = relationCloudVodId;
	}

	public String getRelationVideoStatus() {
		return relationVideoStatus;
	}

	public void setRelationVideoStatus(String relationVideoStatus) {
		this.relationVideoStatus = relationVideoStatus;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSelfTypeIdOne() {
		return selfTypeIdOne;
	}

	public void setSelfTypeIdOne(String selfTypeIdOne) {
		this.selfTypeIdOne = selfTypeIdOne;
	}

	public String getSelfTypeIdThree() {
		return selfTypeIdThree;
	}

	public void setSelfTypeIdThree(String selfTypeIdThree) {
		this.selfTypeIdThree = selfTypeIdThree;
	}

	public String getSelfTypeIdTwo() {
		return selfTypeIdTwo;
	}

	public void setSelfTypeIdTwo(String selfTypeIdTwo) {
		this.selfTypeIdTwo = selfTypeIdTwo;
	}

	public String getSendNum() {
		return sendNum;
	}

	public void setSendNum(String sendNum) {
		this.sendNum = sendNum;
	}

	/**
	 * Returns the held list itself, not a copy, and null when never set.
	 */
	public ArrayList<String> getSeriesLives() {
		return seriesLives;
	}

	/**
	 * Keeps the caller's reference rather than copying the list.
	 */
	public void setSeriesLives(ArrayList<String> seriesLives) {
		this.seriesLives = seriesLives;
	}

	public String getShareEndTime() {
		return shareEndTime;
	}

	public void setShareEndTime(String shareEndTime) {
		this.shareEndTime = shareEndTime;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public String getSpeakerId() {
		return speakerId;
	}

	public void setSpeakerId(String speakerId) {
		this.speakerId = speakerId;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubscribeNum() {
		return subscribeNum;
	}

	public void setSubscribeNum(String subscribeNum) {
		this.subscribeNum = subscribeNum;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeOne() {
		return typeOne;
	}

	public void setTypeOne(String typeOne) {
		this.typeOne = typeOne;
	}

	public String getTypeThree() {
		return typeThree;
	}

	public void setTypeThree(String typeThree) {
		this.typeThree = typeThree;
	}

	public String getTypeTwo() {
		return typeTwo;
	}

	public void setTypeTwo(String typeTwo) {
		this.typeTwo = typeTwo;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getViewAuthority() {
		return viewAuthority;
	}

	public void setViewAuthority(String viewAuthority) {
		this.viewAuthority = viewAuthority;
	}

	/**
	 * Returns the held list of HttpliveMenusInfo itself, not a copy. Editing it edits this
	 * record's menus, and it is null when never set.
	 */
	public ArrayList<HttpliveMenusInfo> getMenus() {
		return menus;
	}

	/**
	 * Keeps the caller's reference rather than copying the list.
	 */
	public void setMenus(ArrayList<HttpliveMenusInfo> menus) {
		this.menus = menus;
	}

	public String getUmLiveUrl() {
		return umLiveUrl;
	}

	public void setUmLiveUrl(String umLiveUrl) {
		this.umLiveUrl = umLiveUrl;
	}
}
